/*
 * Lists DataRs entries with a name, a detail line and a check box, taken from each item's
 * diengiai, chitiet and checked fields. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package geso.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.DataRs;

import java.util.List;

/**
 * Because the superclass type is raw, getItem is overridden to return DataRs. Both the count and
 * the items come straight from dataSet.
 */
public class CustomAdapterTLDB extends ArrayAdapter {
    Context mContext;
    private List<DataRs> dataSet;

    private static class ViewHolder {
        public CheckBox checkBox;
        public TextView txtName;
        public TextView txtNameChitiet;
    }

    public CustomAdapterTLDB(List<DataRs> data, Context context) {
        super(context, R.layout.row_itemtldb, data);
        this.dataSet = data;
        this.mContext = context;
    }

    public int getCount() {
        return this.dataSet.size();
    }

    public DataRs getItem(int position) {
        return this.dataSet.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_itemtldb, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.txtNameChitiet = (TextView) convertView.findViewById(R.id.txtNameChitiet);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DataRs item = getItem(position);
        viewHolder.txtName.setText(item.diengiai);
        viewHolder.txtNameChitiet.setText(item.chitiet);
        // The checked state is set on every bind, because a recycled row would otherwise keep the
        // box state of the item it showed before.
        viewHolder.checkBox.setChecked(item.checked);
        return convertView;
    }
}
