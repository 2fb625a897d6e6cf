/*
 * Lists streets in a street picker and, when a row is tapped, writes the chosen street into the
 * screen that opened the picker. The source number given to the constructor selects that screen.
 * onBindViewHolder builds the displayed name and attaches a click listener. The listener stores
 * the street id, and for most sources the raw name, in static fields of that screen or of its
 * filter sheet, copies the row's label text into a static TextView there, and then dismisses the
 * shared BtsSearchStreet.BtsDialog. Those statics must already hold live objects before a tap, and
 * a source with no matching case makes taps do nothing.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Activity.GhabzReportActivity;
import org.cyririo.ghollakyar.Activity.GhollakListActivity;
import org.cyririo.ghollakyar.Activity.MyGhabzActivity;
import org.cyririo.ghollakyar.Activity.MyRequestsActivity;
import org.cyririo.ghollakyar.Activity.RequestReportActivity;
import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.Model.StreetViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterStreet extends RecyclerView.Adapter<AdapterStreet.ViewHolder> {

    //region variables
    private ArrayList<StreetViewModel> StreetList = new ArrayList<>();
    /**
     * The source is fixed for the adapter's lifetime and is read only inside the click listener.
     */
    private int source = 0;
    //endregion


    //note: source 7 means Tahvil ghollak activity
    //      source 8 means Filter myghabz bottom sheet
    //      source 12 means Filter Request Report Bottom sheet
    public AdapterStreet(ArrayList<StreetViewModel> list, int source) {
        // The caller's list is kept by reference, and it must not be null because getItemCount
        // calls size on it.
        StreetList = list;
        this.source = source;
    }


    public void setItems(ArrayList<StreetViewModel> list) {
        // This replaces only the reference. No change notification is sent from here.
        this.StreetList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_street, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final StreetViewModel street = StreetList.get(position);

        // A name equal to the first literal is shown as given. Any other name gets the prefix word
        // and a space unless it already starts with that word. For example, "X" becomes the
        // prefix, a space and "X", while a name already starting with the prefix is left
        // unchanged. A null StreetName makes equals throw.
        if(!street.StreetName.equals("متفرقه")){
            if (!street.StreetName.startsWith("خیابان")) {
                holder.TxtStreetName.setText("خیابان " + street.StreetName);
            } else {
                holder.TxtStreetName.setText(street.StreetName);
            }
        }else {
            holder.TxtStreetName.setText(street.StreetName);
        }

        holder.TxtStreetId.setText(String.valueOf(street.StreetId));

        // A new listener is attached on every bind and replaces the one from the row's previous
        // item. The captured street and holder therefore always match what the row shows.
        holder.MainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the values 7 to 12 have a case. Any other source leaves the tap writing
                // nothing and the dialog still open.
                switch (source) {

                    case 7:
                        // The target screen's static fields must already hold live views when the
                        // picker is open, or the click fails. Each label takes the row's own text.
                        TahvilGhollakActivity.StreetId = street.StreetId;
                        TahvilGhollakActivity.TxtStreetName.setText(holder.TxtStreetName.getText());
                        // This case stores no street name field; only the id and the label change.
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 8:
                        // The id is stored as a string and the name field gets the raw StreetName.
                        // The label on the next lines gets the displayed text instead, which may
                        // carry the added prefix.
                        MyGhabzActivity.FilterGhabzBottomSheet.BtsFilteredStreetId = String.valueOf(street.StreetId);
                        MyGhabzActivity.FilterGhabzBottomSheet.BtsFilteredStreetName = street.StreetName;
                        MyGhabzActivity.FilterGhabzBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 9:
                        // Sources 9 through 12 repeat the source 8 steps, each against its own
                        // screen's static filter sheet.
                        MyRequestsActivity.FilterGhollakBottomSheet.BtsFilteredStreetId = String.valueOf(street.StreetId);
                        MyRequestsActivity.FilterGhollakBottomSheet.BtsFilteredStreetName = street.StreetName;
                        MyRequestsActivity.FilterGhollakBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 10:
                        GhollakListActivity.FilterGhollakBottomSheet.BtsFilteredStreetId = String.valueOf(street.StreetId);
                        GhollakListActivity.FilterGhollakBottomSheet.BtsFilteredStreetName = street.StreetName;
                        GhollakListActivity.FilterGhollakBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 11:
                        GhabzReportActivity.FilterGhabzReportBottomSheet.BtsFilteredStreetId = String.valueOf(street.StreetId);
                        GhabzReportActivity.FilterGhabzReportBottomSheet.BtsFilteredStreetName = street.StreetName;
                        GhabzReportActivity.FilterGhabzReportBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 12:
                        RequestReportActivity.FilterRequestReportBottomSheet.BtsFilteredStreetId = String.valueOf(street.StreetId);
                        RequestReportActivity.FilterRequestReportBottomSheet.BtsFilteredStreetName = street.StreetName;
                        RequestReportActivity.FilterRequestReportBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return StreetList.size();
    }

    /**
     * MainLayout is the tap target, and TxtStreetId shows the numeric id beside the name.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtStreetName, TxtStreetId;

        public ViewHolder(View itemView) {
            super(itemView);

            this.MainLayout = itemView.findViewById(R.id.layout_lItem_main);

            this.TxtStreetName = itemView.findViewById(R.id.txt_lItem_streetName);
            this.TxtStreetId = itemView.findViewById(R.id.txt_lItem_streetId);

        }
    }
}
