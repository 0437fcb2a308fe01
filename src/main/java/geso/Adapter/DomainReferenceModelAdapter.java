/*
 * Shows a list of strings as spinner rows, reusing recycled row views through a holder kept in
 * each view's tag. The closed view and the drop-down list both go through one shared method, and
 * only drop-down rows get alternating background colours.
 */
package geso.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;

import java.util.ArrayList;

public class DomainReferenceModelAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private ArrayList<String> objects;
    private int oddRowColor = Color.parseColor("#E7E3D1"); // odd #E7E3D1
    private int evenRowColor = Color.parseColor("#F8F6E9");// even #F8F6E9
    public DomainReferenceModelAdapter(Context context, int textViewResourceId,
                                       ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getViewInternal(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent)
    {
        return getViewInternal(position, convertView, parent, true);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean isDropDownView){
        ViewHolder holder;
        // Only a new view is inflated and given a holder. A recycled view already carries its
        // holder in the tag, so the lookup below works on both paths.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.rowitem, null);
            holder = new ViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

            convertView.setTag(holder);
        }

        if (isDropDownView) {
            // Even positions (0, 2, 4…) get evenRowColor and odd positions (1, 3…) get
            // oddRowColor. A recycled row is repainted on every call, so it never keeps its old
            // colour.
            int colorPos = position % 2;
            convertView.setBackgroundColor(colorPos == 0 ? evenRowColor : oddRowColor);
        }

        holder = (ViewHolder) convertView.getTag();

        // objects is the same list handed to the superclass, so the positions the spinner asks for
        // index straight into it.
        String rowItem = objects.get(position);

        holder.nameTextView.setText(rowItem);
        return convertView;
    }


    static class ViewHolder {
        public TextView nameTextView;
    }
}
