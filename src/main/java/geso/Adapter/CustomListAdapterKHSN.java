/*
 * Fills customlvkhsn rows with each KHSN entry's getName and getNgaysinh values. The row's two
 * text views are kept in a ViewHolder stored in the view tag, so recycled rows skip the lookups.
 */
package geso.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.KHSN;

import java.util.ArrayList;

public class CustomListAdapterKHSN extends BaseAdapter {
    private Context context;
    private ArrayList<KHSN> data;
    private LayoutInflater inflater;

    public class ViewHolder {
        TextView date_kh;
        TextView name_kh;
    }

    public int getCount() {
        return this.data.size();
    }

    public CustomListAdapterKHSN(Context ctx, ArrayList<KHSN> data) {
        this.context = ctx;
        this.data = data;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    /**
     * Returns the boxed position rather than the KHSN entry, and getItemId returns the same
     * position as a long.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated with no parent root only when the ListView offers no view to
        // reuse. Otherwise the holder is read back from the tag set here.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.customlvkhsn, null);
            viewHolder = new ViewHolder();
            viewHolder.name_kh = (TextView) convertView.findViewById(R.id.name_kh);
            viewHolder.date_kh = (TextView) convertView.findViewById(R.id.date_kh);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        KHSN m = this.data.get(position);
        viewHolder.name_kh.setText(m.getName());
        viewHolder.date_kh.setText(m.getNgaysinh());
        return convertView;
    }
}
