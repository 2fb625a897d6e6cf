/*
 * Lists a person's mobile numbers in a spinner, showing each number followed by its name in
 * parentheses when a usable name exists. Both the collapsed view and the drop-down rows are built
 * in getCustomView, which inflates spinner_item and passes the row's root layout to
 * Lib.setLightFont.
 */
package org.cyririo.ghollakyar.AdapterSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.PersonMobileViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterPersonMobiles extends ArrayAdapter {

    private ArrayList<PersonMobileViewModel> items;

    public AdapterPersonMobiles(Context context, int resource, ArrayList<PersonMobileViewModel> arr) {
        super(context, resource, arr);
        items = arr;
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = Master.LAYOUT_INFLATER;
        View view = inflater.inflate(R.layout.spinner_item, parent, false);
        ViewGroup mainView = view.findViewById(R.id.layout_spinnerItem_main);
        // The font helper is given the container layout, not the title TextView alone.
        Lib.setLightFont(mainView);

        PersonMobileViewModel model = items.get(position);
        TextView itemTitle = view.findViewById(R.id.txt_spinner_item_itemTitle);

        // The number is always shown and the name is appended only when it passes the check below.
        String txt = model.Mobile;

        // Null, empty and the literal text "null" are all skipped. Example: Mobile "123" with
        // MobileName "Work" shows "123 (Work)", while MobileName "null" shows just "123".
        if(model.MobileName != null && !model.MobileName.isEmpty() && !model.MobileName.equals("null")){
            txt = txt + " (" + model.MobileName + ")";
        }

        itemTitle.setText(txt);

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
