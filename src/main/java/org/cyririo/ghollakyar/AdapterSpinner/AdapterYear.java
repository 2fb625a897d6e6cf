/*
 * Shows year strings in a spinner and saves a chosen int in Master.PREFERENCES under a key
 * supplied by the caller, so several year spinners can keep separate values. setSelectedValue
 * records the value and calls notifyDataSetChanged, which refreshes observers and then writes it.
 * Any other refresh also writes the current selectedValue, which is 0 until it is first set.
 */
package org.cyririo.ghollakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;

public class AdapterYear extends ArrayAdapter {

    private ArrayList<String> spinnerItems;
    /**
     * Taken from Master.PREFERENCES rather than the context passed in.
     */
    SharedPreferences preferences;
    /**
     * The key is supplied by the caller, and every refresh writes selectedValue under it.
     */
    private String preferenceKey_YearSpinner;
    /**
     * Starts at 0, so a refresh before any selection saves 0 under the caller's key.
     */
    private int selectedValue;

    public AdapterYear(Context context, int resource, ArrayList<String> items, String preferencesKey) {
        super(context, resource, items);
        this.preferences = Master.PREFERENCES;
        this.spinnerItems = items;
        this.preferenceKey_YearSpinner = preferencesKey;
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = Master.LAYOUT_INFLATER;
        View view = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView itemTitle = view.findViewById(R.id.txt_spinner_item_itemTitle);
        itemTitle.setTypeface(Master.MAIN_FONT_LIGHT);
        // The shown text is the raw string. The saved int comes only from setSelectedValue and is
        // not parsed from this text.
        itemTitle.setText(spinnerItems.get(position));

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
        // Saves on every refresh, so the key always holds the latest selectedValue.
        preferences.edit().putInt(this.preferenceKey_YearSpinner, selectedValue).apply();

        // Reads the fixed key "LastYearSelected" with default 0, which matches the value just
        // written only when the caller's key is that same string.
        Log.i("LastYearSelected", String.valueOf(preferences.getInt("LastYearSelected", 0)));
        Log.i("SavedYear", "Key: " + this.preferenceKey_YearSpinner + " | Value: " + selectedValue);
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
        // This runs before the write below and falls back to the new value, as text, when
        // "selectedYear" is absent.
        Log.i("spinner22", preferences.getString("selectedYear", String.valueOf(selectedValue)));

        // This redraws the spinner and persists selectedValue under the caller's key.
        notifyDataSetChanged();
    }

}
