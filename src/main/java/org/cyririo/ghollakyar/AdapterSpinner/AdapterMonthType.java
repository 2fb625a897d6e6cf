/*
 * Shows month types in a spinner whose rows can carry a checkbox, with each month's checked state
 * kept in default SharedPreferences under "monthType_" plus its MonthTypeId. Rows read their state
 * from preferences every time they are built, and toggling a checkbox writes the state back. The
 * first row acts as "Select All": it writes the same state for every item and then dismisses the
 * month-type spinner in MyGhabzActivity's filter bottom sheet. The static isSpinnerOpened flag,
 * set through setSpinnerOpened, decides whether checkboxes are shown, so it must be set before
 * rows are drawn.
 */
package org.cyririo.ghollakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Activity.MyGhabzActivity;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.MonthTypeViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterMonthType extends ArrayAdapter {

    private ArrayList<MonthTypeViewModel> items;
    private SharedPreferences preferences;
    /**
     * Static, so one flag governs the checkbox visibility of every AdapterMonthType instance.
     */
    public static boolean isSpinnerOpened;
    public static void setSpinnerOpened(boolean spinnerOpened) {
        isSpinnerOpened = spinnerOpened;
    }

    public AdapterMonthType(Context context, int resource, ArrayList<MonthTypeViewModel> arr) {
        super(context, resource, arr);
        items = arr;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = Master.LAYOUT_INFLATER;
        View view = inflater.inflate(R.layout.spinner_item_checkbox, parent, false);

        CheckBox monthTypeCheck = view.findViewById(R.id.checkBox);
        TextView itemTitle = view.findViewById(R.id.textView);
        itemTitle.setTypeface(Master.MAIN_FONT_LIGHT);
        itemTitle.setText(items.get(position).MonthTypeName);

        // The flag check below overrides this, so the final visibility comes from isSpinnerOpened.
        monthTypeCheck.setVisibility(View.VISIBLE);

        // The saved state is applied before the listener is attached, so restoring it does not
        // write back to preferences.
        monthTypeCheck.setChecked(isItemChecked(position));

        // Each toggle writes this row's key. Only preferences change here, so other visible rows
        // show the new state once they are rebuilt.
        monthTypeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateCheckedState(position, isChecked);
            if (position == 0) { // Check if it's the first item ("Select All")
                // For position 0 the loop rewrites every key, including position 0's own, with the
                // same value.
                updateAllItemsChecked(isChecked);
                // Closes the month-type spinner in the filter bottom sheet once Select All has
                // been applied.
                MyGhabzActivity.FilterGhabzBottomSheet.BtsMonthTypeSpinner.dismiss();
                MyGhabzActivity.FilterGhabzBottomSheet.BtsMonthTypeSpinner.onFinishTemporaryDetach();
            }
        });

        // When the spinner is not open, the checkbox is hidden, so the collapsed view shows only
        // the month name.
        if(isSpinnerOpened) {
            monthTypeCheck.setVisibility(View.VISIBLE);
        } else {
            monthTypeCheck.setVisibility(View.GONE);
        }

        return view;
    }

    // Method to update checked state of all items when "Select All" is clicked
    private void updateAllItemsChecked(boolean isChecked) {
        // Example: with items whose ids are 5, 6 and 7 and isChecked true, the keys monthType_5,
        // monthType_6 and monthType_7 all become true.
        for (int i = 0; i < items.size(); i++) {
            updateCheckedState(i, isChecked);
        }
    }

    // Method to retrieve checked state from SharedPreferences
    private boolean isItemChecked(int position) {
        String key = "monthType_" + items.get(position).MonthTypeId;
        // A missing key reads as false, so months that were never toggled start unchecked.
        return preferences.getBoolean(key, false);
    }

    // Method to update checked state in SharedPreferences
    private void updateCheckedState(int position, boolean isChecked) {
        String key = "monthType_" + items.get(position).MonthTypeId;
        // apply updates the in-memory preferences at once and writes to disk later, so a row
        // rebuilt right afterwards already sees the new value.
        preferences.edit().putBoolean(key, isChecked).apply();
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
