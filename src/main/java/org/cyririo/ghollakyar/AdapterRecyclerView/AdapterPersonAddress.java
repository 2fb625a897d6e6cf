/*
 * Lists AddressListViewModel entries in list_item_person_address rows, each showing an address
 * name and its address, and on a tap writes the chosen address into TahvilGhollakActivity.
 * onBindViewHolder fills the texts and sets a row click listener that acts only when Source is 4.
 * That listener stores and shows the address, changes the select button's text and dismisses
 * BtsSelectAddress.BtsDialog. It completes the address choice that AdapterPerson clears when it
 * picks a person for Source 3.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.cyririo.ghollakyar.BottomSheet.BtsSelectAddress;
import org.cyririo.ghollakyar.Model.AddressListViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterPersonAddress extends RecyclerView.Adapter<AdapterPersonAddress.ViewHolder> {

    private ArrayList<AddressListViewModel> AddressList = new ArrayList<>();
    /**
     * Static, so each new adapter overwrites the value that every existing instance's click
     * listeners read. Only the value 4 has any effect in onClick.
     */
    public static int Source = 0;

    public AdapterPersonAddress(ArrayList<AddressListViewModel> list, int source) {
        AddressList = list;
        Source = source;
    }

    /**
     * Only swaps the reference and does not notify RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method for the change to show.
     */
    public void setItems(ArrayList<AddressListViewModel> list) {
        AddressList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View hView = inflater.inflate(R.layout.list_item_person_address, parent, false);

        return new ViewHolder(hView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressListViewModel item = AddressList.get(position);

        holder.TxtAddressName.setText(item.AddressName);
        holder.TxtAddress.setText(item.Address);

        // A rebound row gets a fresh listener that captures its current item, so a tap always uses
        // the address the row shows.
        holder.MainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Source) {
                    case 4: {               //TahvilGhollakActivity
                        TahvilGhollakActivity.Address = item.Address;
                        TahvilGhollakActivity.TxtAddress.setText(item.Address);
                        TahvilGhollakActivity.BtnSelectAddress.setText("تغییر آدرس");
                        BtsSelectAddress.BtsDialog.dismiss();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return AddressList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtAddressName, TxtAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            TxtAddressName = itemView.findViewById(R.id.txt_lItem_addressName);
            TxtAddress = itemView.findViewById(R.id.txt_lItem_address);
        }
    }
}
