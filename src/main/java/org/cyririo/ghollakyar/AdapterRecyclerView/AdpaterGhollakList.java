/*
 * Shows one row per GhollakListViewModel in a RecyclerView. The holder looks up the labels once
 * when it is created, and onBindViewHolder writes the item's type, state, id, number, date,
 * receiver and street name straight into them. Mobile and address are cleared when null or empty,
 * and a non-empty address goes through Lib.persianNumber. The list is held by reference and must
 * not be null, because getItemCount calls size on it.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.GhollakListViewModel;
import org.cyririo.ghollakyar.R;

public class AdpaterGhollakList extends RecyclerView.Adapter<AdpaterGhollakList.ViewHolder> {

    //region variables
    private ArrayList<GhollakListViewModel> GhollakList = new ArrayList<>();
    public Context context;
    //endregion

    public AdpaterGhollakList(ArrayList<GhollakListViewModel> list) {
        // The caller's list itself is stored, so the caller's later edits appear on the next bind.
        GhollakList = list;
    }

    public void setItems(ArrayList<GhollakListViewModel> list) {
        // This only replaces the reference. Nothing here tells the RecyclerView to redraw.
        this.GhollakList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_ghollak_takhlie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GhollakListViewModel item = GhollakList.get(position);

        holder.TxtGhollakType.setText(item.GhollakTakhlieType);
        holder.TxtGholakState.setText(item.GhollakState);
        holder.TxtGhollakId.setText(String.valueOf(item.GhollakId));
        // GhollakNo goes into the serial label and GhollakId into the id label. Both are turned
        // into text with String.valueOf.
        holder.TxtGhollakSerial.setText(String.valueOf(item.GhollakNo));
        holder.TxtRegDate.setText(item.GhollakRegDate);
        holder.TxtGhollakReceiver.setText(item.GhollakReceiver);
        holder.TxtStreetName.setText(item.StreetName);

        if (item.Mobile != null && !item.Mobile.isEmpty()) {
            holder.TxtMobile.setText(item.Mobile);
        } else {
            // The label is cleared explicitly so a recycled row does not keep the previous item's
            // mobile. Unlike the request list, this row shows no telephone.
            holder.TxtMobile.setText("");
        }
        if (item.Address != null && !item.Address.isEmpty()) {
            // Only a non-empty address is passed to Lib.persianNumber.
            holder.TxtAddress.setText(Lib.persianNumber(item.Address));
        } else {
            holder.TxtAddress.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return GhollakList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtGhollakType, TxtGholakState, TxtGhollakId, TxtGhollakSerial, TxtRegDate,
                TxtGhollakReceiver, TxtStreetName, TxtMobile, TxtAddress;

        public ViewHolder(View itemView) {
            super(itemView);

            // The row root is looked up here but is never written by this adapter.
            this.MainLayout = itemView.findViewById(R.id.layout_list_item_a_myGhabz_main);
            this.TxtGhollakType = itemView.findViewById(R.id.txt_ghollakTypeName);
            this.TxtGholakState = itemView.findViewById(R.id.txt_ghollakStateName);
            this.TxtGhollakId = itemView.findViewById(R.id.txt_ghollakId);
            this.TxtGhollakSerial = itemView.findViewById(R.id.txt_ghollakSerial);
            this.TxtRegDate = itemView.findViewById(R.id.txt_regDate);
            this.TxtGhollakReceiver = itemView.findViewById(R.id.txt_receiver);
            this.TxtStreetName = itemView.findViewById(R.id.txt_lItem_streetName);
            this.TxtMobile = itemView.findViewById(R.id.txt_mobile);
            this.TxtAddress = itemView.findViewById(R.id.txt_address);
        }
    }
}
