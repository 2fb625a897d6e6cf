/*
 * Supplies spinner rows for PreNameViewModel entries, showing each entry's PreNameText in Master's
 * light font. Both the collapsed view and the drop-down rows go through getCustomView and look the
 * same. ArrayAdapter provides the row count from the same list that items references.
 */
package org.cyririo.ghollakyar.AdapterSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.PreNameViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterPreName extends ArrayAdapter {

    /**
     * This shares its list instance with the superclass, so changes appear once observers are
     * notified.
     */
    private ArrayList<PreNameViewModel> items;

    public AdapterPreName(Context context, int resource, ArrayList<PreNameViewModel> arr) {
        super(context, resource, arr);
        items = arr;
    }


    /**
     * Every call inflates a new spinner_item row without reusing convertView. An invalid position
     * throws from items.get.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = Master.LAYOUT_INFLATER;
        View view = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView itemTitle = view.findViewById(R.id.txt_spinner_item_itemTitle);
        itemTitle.setTypeface(Master.MAIN_FONT_LIGHT);

        // A null entry in the list would throw at this line.
        itemTitle.setText(items.get(position).PreNameText);

        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
