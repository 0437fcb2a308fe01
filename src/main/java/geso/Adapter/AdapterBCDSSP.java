/*
 * Binds data_BCDSSP report rows into the row_item_bc layout, showing a code, a padded name, a
 * formatted sales figure and a points value. The list given to the constructor goes to
 * ArrayAdapter, so getItem and the row count read from it. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package geso.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.Model;
import geso.model.data_BCDSSP;

import java.util.ArrayList;

public class AdapterBCDSSP extends ArrayAdapter<data_BCDSSP> implements View.OnClickListener {
    private static AdapterBCDSSP adapter;
    ArrayList<data_BCDSSP> dataModels;
    private ArrayList<data_BCDSSP> dataSet;
    private int lastPosition = -1;
    Context mContext;

    private static class ViewHolder {
        TextView diem;
        TextView doanhso;
        LinearLayout ln;
        TextView txtma;
        TextView txtten;
    }

    public AdapterBCDSSP(ArrayList<data_BCDSSP> data, Context context) {
        super(context, R.layout.row_item_bc, data);
        this.dataSet = data;
        this.mContext = context;
    }

    public void onClick(View v) {
        data_BCDSSP dataModel = getItem((Integer) v.getTag());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        data_BCDSSP dataModel = getItem(position);
        View result;
        // A null convertView means there is no row to reuse, so the layout is inflated without
        // attaching it to parent and its holder is saved in the tag. The else branch relies on
        // that tag being a ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            result = LayoutInflater.from(getContext()).inflate(R.layout.row_item_bc, parent, false);
            viewHolder.txtma = (TextView) result.findViewById(R.id.tv_ma);
            viewHolder.txtten = (TextView) result.findViewById(R.id.tv_ten);
            viewHolder.doanhso = (TextView) result.findViewById(R.id.tv_doanhso);
            viewHolder.ln = (LinearLayout) result.findViewById(R.id.ln);
            viewHolder.diem = (TextView) result.findViewById(R.id.tv_diem);
            result.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        this.lastPosition = position;
        viewHolder.txtma.setText(dataModel.getMa());
        TextView textView = viewHolder.txtten;
        StringBuilder stringBuilder = new StringBuilder();
        // The name is wrapped in line breaks, so "ABC" is shown as "\nABC\n" with an empty line
        // above and below it.
        stringBuilder.append("\n");
        stringBuilder.append(dataModel.getTen());
        stringBuilder.append("\n");
        textView.setText(stringBuilder.toString());
        // getDs is turned into text and parsed back to a double before df2so formats it, so 1500
        // becomes 1500.0 first. Text that is not a number throws NumberFormatException.
        viewHolder.doanhso.setText(Model.df2so.format(Double.parseDouble("" + dataModel.getDs())));
        viewHolder.diem.setText(dataModel.getDiem());
        return result;
    }
}
