/*
 * Lists Catalog entries with each name, its creation date, and whether a file of the same name
 * appears among the local file names passed in. Entries that are not PDF get a note appended and
 * the taive colour. The download status comes from a linear search of the local names for each
 * row.
 */
package geso.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapterDialog extends BaseAdapter {
    private Context context;
    private ArrayList<Catalog> data;
    /**
     * Holds the local file names. Each row compares its getTenfile value against them with equals,
     * so a match must be exact, including case.
     */
    private List<String> arr_exist_file;
    private LayoutInflater inflater;

    public class ViewHolder {
        TextView date_net;
        TextView date_sql;
        TextView name;
    }

    public int getCount() {
        return this.data.size();
    }

    public CustomListAdapterDialog(Context ctx, ArrayList<Catalog> data, List<String> catalog_name_local) {
        this.context = ctx;
        this.data = data;
        this.arr_exist_file = catalog_name_local;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.customlvdialog, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.date_net = (TextView) convertView.findViewById(R.id.date_net);
            viewHolder.date_sql = (TextView) convertView.findViewById(R.id.date_sql);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Catalog m = this.data.get(position);
        if (m.ispdf()) {
            viewHolder.name.setText(m.getTen_catalog());
        } else {
            TextView textView = viewHolder.name;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(m.getTen_catalog());
            stringBuilder.append(" (File lỗi định dạng, không phải PDF)");
            textView.setText(stringBuilder.toString());
            viewHolder.name.setTextColor(this.context.getResources().getColor(R.color.taive));
        }
        TextView textView2 = viewHolder.date_net;
        StringBuilder stringBuilder2 = new StringBuilder();
        // The date is shown exactly as getDateModife returns it, after a label, with no
        // reformatting.
        stringBuilder2.append("Ngày tạo: ");
        stringBuilder2.append(m.getDateModife());
        textView2.setText(stringBuilder2.toString());
        List<String> list = this.arr_exist_file;
        // With no local names at all, every row is marked "Chưa tải về" without searching.
        if (list == null || list.size() <= 0) {
            viewHolder.date_sql.setText("Chưa tải về");
        } else {
            // Each mismatch writes "Chưa tải về", and the first match writes "Đã tải về" and
            // stops, so the last write decides the text. With names ["a.pdf", "b.pdf"] and file
            // "b.pdf", index 0 writes the first text and index 1 overwrites it with the second.
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 < this.arr_exist_file.size()) {
                    if (m.getTenfile().equals(this.arr_exist_file.get(i2))) {
                        viewHolder.date_sql.setText("Đã tải về");
                        viewHolder.date_sql.setTextColor(this.context.getResources().getColor(R.color.taive));
                        break;
                    }
                    viewHolder.date_sql.setText("Chưa tải về");
                    i = i2 + 1;
                } else {
                    break;
                }
            }
        }
        return convertView;
    }
}
