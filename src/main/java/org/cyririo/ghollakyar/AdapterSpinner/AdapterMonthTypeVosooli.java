/*
 * Displays month types by MonthTypeName in plain spinner rows and keeps a selected id that is
 * written to default SharedPreferences under "VselectedItemId" whenever the adapter refreshes.
 * setSelectedItemId stores the id and calls notifyDataSetChanged, which notifies observers and
 * then saves. The separate key keeps this selection apart from the "selectedItemId" key written by
 * AdapterGhabzType and the other adapters in this package.
 */
package org.cyririo.ghollakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.MonthTypeViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterMonthTypeVosooli extends ArrayAdapter {

    private ArrayList<MonthTypeViewModel> items;
    /**
     * Static and reassigned by each constructor from the context's default preferences.
     */
    private static SharedPreferences preferences;
    /**
     * Starts at -1, which is what gets saved if the adapter refreshes before any selection.
     */
    private int selectedItemId = -1;
    public static boolean isSpinnerOpened;

    public AdapterMonthTypeVosooli(Context context, int resource, ArrayList<MonthTypeViewModel> arr) {
        super(context, resource, arr);
        items = arr;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = Master.LAYOUT_INFLATER;
        View view = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView itemTitle = view.findViewById(R.id.txt_spinner_item_itemTitle);
        itemTitle.setTypeface(Master.MAIN_FONT_LIGHT);
        // This reads from items rather than getItem, so a position beyond the list throws.
        itemTitle.setText(items.get(position).MonthTypeName);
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


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs on every refresh, so the key always holds this instance's current id afterwards.
        preferences.edit().putInt("VselectedItemId", selectedItemId).apply();
        Log.i("spinner11", String.valueOf(preferences.getInt("VselectedItemId", selectedItemId)));
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
        // Logs the previously saved id, with the new value as the fallback, because saving happens
        // only in the call below.
        Log.i("spinner22", String.valueOf(preferences.getInt("VselectedItemId", selectedItemId)));
        // This redraws the spinner and persists the id.
        notifyDataSetChanged();
    }
}
