/*
 * Shows Ctkhuyenmai promotion entries in a RecyclerView, one row each, with a description, a
 * bullet marker and a read-only quantity field. The adapter works on the caller's list directly:
 * onMove reorders it in place and swipe removes from it. Each change is followed by its matching
 * notify call so the view stays in step with the list.
 */
package geso.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import geso.best.pdaichnhannew.R;
import geso.model.Ctkhuyenmai;

import java.util.Collections;
import java.util.List;

public class CustomAdapterRowKm extends RecyclerView.Adapter<CustomAdapterRowKm.ViewHolder> {
    private List<Ctkhuyenmai> listdata;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public EditText EditText_soluong;
        public TextView textView;
        public TextView textViewSTT;
        public LinearLayout rowLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.name);
            this.textViewSTT = (TextView) itemView.findViewById(R.id.textViewSTT);
            this.EditText_soluong = (EditText) itemView.findViewById(R.id.editTextTextSLs);
            this.rowLayout = (LinearLayout) itemView.findViewById(R.id.relativeLayout);
        }
    }

    public CustomAdapterRowKm(List<Ctkhuyenmai> listdata) {
        this.listdata = listdata;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rowlayout_row_km, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        Ctkhuyenmai ctkhuyenmai = this.listdata.get(position);
        holder.textView.setText(this.listdata.get(position).getDienGiai());
        ctkhuyenmai.getSTT();
        // The marker is the same bullet glyph for every row, so rows carry no number on screen.
        holder.textViewSTT.setText("◉");
        holder.EditText_soluong.setText(this.listdata.get(position).soxuat);
        // The box is disabled on every bind, so it only displays soxuat and cannot be edited.
        holder.EditText_soluong.setEnabled(false);
    }

    /**
     * A null list counts as empty instead of failing.
     */
    public int getItemCount() {
        if (this.listdata != null) {
            return this.listdata.size();
        }
        return 0;
    }

    /**
     * Moves one item by swapping it step by step with its neighbour, which shifts the items in
     * between by one place. Moving from 1 to 3 swaps (1,2) and then (2,3), so the item ends at 3
     * and the old items at 2 and 3 move to 1 and 2.
     */
    public void onMove(int fromPosition, int toPosition) {
        int i;
        if (fromPosition < toPosition) {
            for (i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.listdata, i, i + 1);
            }
        } else {
            for (i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.listdata, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public void swipe(int position, int direction) {
        // Removes the item from listdata before notifying, so the adapter's count and the displayed
        // rows agree after a swipe.
        this.listdata.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Exchanges two entries of the given list in a single step and makes no notify call, unlike
     * onMove.
     */
    void Myswap(int fromPosition, int toPosition, List<Ctkhuyenmai> listdata) {
        Ctkhuyenmai b = listdata.get(toPosition);
        listdata.set(toPosition, listdata.get(fromPosition));
        listdata.set(fromPosition, b);
    }
}
