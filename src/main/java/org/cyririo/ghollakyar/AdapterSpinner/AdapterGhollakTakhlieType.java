/*
 * Renders GhollakTakhlieTypeViewModel entries by their GhollakTakhlieTypeName and keeps a selected
 * id that is saved in default SharedPreferences under "selectedItemId". setSelectedItemId stores
 * the id on the instance, then calls notifyDataSetChanged, which notifies observers first and
 * writes the id afterwards. Rows read their data through getItem. The static items and preferences
 * fields are replaced by every constructor call, so all instances see the last values assigned.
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
import org.cyririo.ghollakyar.Model.GhollakTakhlieTypeViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterGhollakTakhlieType extends ArrayAdapter {

    /**
     * This static field is shared by all instances, and each constructor replaces it with its own
     * arr.
     */
    public static ArrayList<GhollakTakhlieTypeViewModel> items = new ArrayList<>();
    /**
     * Static and set from the context's default preferences in each constructor.
     */
    private static SharedPreferences preferences;
    /**
     * The value is -1 until setSelectedItemId runs, and it is written as-is whenever the adapter
     * refreshes.
     */
    private int selectedItemId = -1;

    public AdapterGhollakTakhlieType(Context context, int resource, ArrayList<GhollakTakhlieTypeViewModel> arr) {
        super(context, resource, arr);
        items = arr;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = Master.LAYOUT_INFLATER;
        View view = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView itemTitle = view.findViewById(R.id.txt_spinner_item_itemTitle);
        itemTitle.setTypeface(Master.MAIN_FONT_LIGHT);

        // If getItem returns null, the title is left unset and the row still renders.
        GhollakTakhlieTypeViewModel spinnerData = (GhollakTakhlieTypeViewModel) getItem(position);
        if (spinnerData != null) {
            itemTitle.setText(spinnerData.GhollakTakhlieTypeName);
        }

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
        // This write happens on every refresh, not only after a selection, so the key always ends
        // up holding this instance's current id.
        preferences.edit().putInt("selectedItemId", selectedItemId).apply();
        Log.i("spinner11", String.valueOf(preferences.getInt("selectedItemId", selectedItemId)));
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
        // The value logged is the one already stored, since saving happens afterwards. The
        // argument is the default when the key is absent.
        Log.i("spinner22", String.valueOf(preferences.getInt("selectedItemId", selectedItemId)));
        // This causes the redraw and the write of selectedItemId.
        notifyDataSetChanged();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }
}
