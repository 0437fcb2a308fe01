/*
 * Only shows the ghichu layout. There is no data loading, state or input handling.
 */
package geso.activity;

import android.app.Activity;
import android.os.Bundle;

import geso.best.pdaichnhannew.R;

/** Chú giải: the main screen's icons with their meaning. */
public class GhiChuActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghichu);
	}
}
