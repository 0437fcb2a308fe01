/*
 * Hosts QuestionDetailFragment and passes it the item id from the launching intent, under the same
 * key, as the fragment's argument.
 */
package geso.pdaopv;

import android.app.Activity;
import android.os.Bundle;

import geso.best.pdaichnhannew.R;

/** Shows one start-of-day question on its own screen when the list has no room beside it. */
public class QuestionDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		// On recreation the fragment manager restores the fragment it already has, so adding a new
		// one here would show the question twice.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(QuestionDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(QuestionDetailFragment.ARG_ITEM_ID));
			QuestionDetailFragment fragment = new QuestionDetailFragment();
			fragment.setArguments(arguments);
			getFragmentManager().beginTransaction().add(R.id.question_detail_container, fragment).commit();
		}
	}
}
