/*
 * Passes ItemTouchHelper gestures on to an ItemTouchListenner. Vertical drags report the source
 * and target positions through onMove; horizontal swipes report the position and direction through
 * swipe.
 */
package geso.activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Lets a list's rows be dragged up and down to reorder, and swiped sideways to drop. */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
	private final ItemTouchListenner listener;

	public SimpleItemTouchHelperCallback(ItemTouchListenner listener) {
		this.listener = listener;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
				ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
			RecyclerView.ViewHolder target) {
		listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
		// Returning true tells ItemTouchHelper that the move was accepted, so dragging continues
		// from the new position.
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		listener.swipe(viewHolder.getAdapterPosition(), direction);
	}
}
