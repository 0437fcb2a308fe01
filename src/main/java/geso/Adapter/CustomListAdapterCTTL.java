/*
 * Writes four values of each CTTL entry (getTenct, getMuc, getDStu, getDSden) into the four text
 * views of the customlvtl layout, reusing rows through a ViewHolder kept in the view tag.
 */
package geso.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.CTTL;

import java.util.ArrayList;

public class CustomListAdapterCTTL extends BaseAdapter {
    private Context context;
    private ArrayList<CTTL> data;
    private LayoutInflater inflater;

    public class ViewHolder {
        TextView tex1;
        TextView tex2;
        TextView tex3;
        TextView tex4;
    }

    public int getCount() {
        return this.data.size();
    }

    public CustomListAdapterCTTL(Context ctx, ArrayList<CTTL> data) {
        this.context = ctx;
        this.data = data;
        // "layout_inflater" is the system service name for LayoutInflater, so the cast holds. The
        // inflater is fetched once and reused for every row.
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    /**
     * Returns the boxed position rather than the CTTL entry, so a caller that wants the entry must
     * index the data list itself. getItemId likewise returns the position.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null root leaves the layout's root layout attributes unapplied.
            convertView = this.inflater.inflate(R.layout.customlvtl, null);
            viewHolder = new ViewHolder();
            viewHolder.tex1 = (TextView) convertView.findViewById(R.id.tex1);
            viewHolder.tex2 = (TextView) convertView.findViewById(R.id.tex2);
            viewHolder.tex3 = (TextView) convertView.findViewById(R.id.tex3);
            viewHolder.tex4 = (TextView) convertView.findViewById(R.id.tex4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CTTL m = this.data.get(position);
        viewHolder.tex1.setText(m.getTenct());
        viewHolder.tex2.setText(m.getMuc());
        viewHolder.tex3.setText(m.getDStu());
        viewHolder.tex4.setText(m.getDSden());
        return convertView;
    }
}
