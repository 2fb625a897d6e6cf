/*
 * Shows request records in RecyclerView rows, one row per RequestListViewModel, from a list the
 * adapter holds by reference. onCreateViewHolder inflates the row layout, and the ViewHolder looks
 * up each label once, so onBindViewHolder only writes text into cached views. Binding copies most
 * fields straight to their labels, joins mobile and telephone into one label, and passes address
 * and comment through Lib.persianNumber. The list given to the constructor or setItems must not be
 * null, because getItemCount calls size on it.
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
import org.cyririo.ghollakyar.Model.RequestListViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterRequestsList extends RecyclerView.Adapter<AdapterRequestsList.ViewHolder> {

    //region variables
    private ArrayList<RequestListViewModel> RequestList = new ArrayList<>();
    public Context context;
    //endregion

    public AdapterRequestsList(ArrayList<RequestListViewModel> list) {
        // The adapter keeps the caller's list itself, not a copy, so later changes the caller
        // makes to it appear on the next bind.
        RequestList = list;
    }

    public void setItems(ArrayList<RequestListViewModel> list) {
        // This only swaps the reference. Nothing here notifies the RecyclerView, so the rows on
        // screen change only after the adapter is told its data changed.
        this.RequestList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_request_takhlie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // RecyclerView supplies a position from 0 to getItemCount() - 1 of the current list.
        final RequestListViewModel item = RequestList.get(position);

        holder.TxtGhollakRequestType.setText(item.GhollakRequestType);
        holder.TxtGholakRequestState.setText(item.GhollakRequestState);
        holder.TxtGhollakId.setText(String.valueOf(item.GhollakId));
        holder.TxtGhollakType.setText(item.GhollakType);
        holder.TxtRegDate.setText(item.GhollakRegDate);
        holder.TxtGhollakReceiver.setText(item.GhollakReceiver);
        if (item.Mobile != null && !item.Mobile.isEmpty()) {
            holder.TxtMobile.setText(item.Mobile);
        } else {
            // Every branch sets the text because holders are recycled. A reused row would
            // otherwise keep the previous item's number, and the telephone would be appended to
            // that stale text.
            holder.TxtMobile.setText("");
        }
        // Telephone is appended after the mobile number
        if (item.Telephone != null && !item.Telephone.isEmpty()) {
            // For example, Mobile "0912" and Telephone "021" show "0912,021". With no mobile, the
            // label reads ",021".
            holder.TxtMobile.append("," + item.Telephone);
        }
        if (item.Address != null && !item.Address.isEmpty()) {
            // Only a non-null, non-empty address is passed to Lib.persianNumber. Otherwise the
            // label is cleared.
            holder.TxtAddress.setText(Lib.persianNumber(item.Address));
        } else {
            holder.TxtAddress.setText("");
        }

        if (item.Comment != null && !item.Comment.isEmpty()) {
            holder.TxtComment.setText(Lib.persianNumber(item.Comment));
        } else {
            holder.TxtComment.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return RequestList.size();
    }

    /**
     * The holder caches the row's views when it is created so that binding needs no lookups.
     * MainLayout is found here, but this adapter never writes to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtGhollakRequestType, TxtGholakRequestState, TxtGhollakId, TxtGhollakType, TxtRegDate,
                TxtGhollakReceiver, TxtMobile, TxtAddress, TxtComment;

        public ViewHolder(View itemView) {
            super(itemView);

            this.MainLayout = itemView.findViewById(R.id.layout_list_item_a_myRequests_main);
            this.TxtGhollakRequestType = itemView.findViewById(R.id.txt_ghollakRequestName);
            this.TxtGholakRequestState = itemView.findViewById(R.id.txt_requestStateName);
            this.TxtGhollakId = itemView.findViewById(R.id.txt_ghollakId);
            this.TxtGhollakType = itemView.findViewById(R.id.txt_ghollakTypeName);
            this.TxtRegDate = itemView.findViewById(R.id.txt_regDate);
            this.TxtGhollakReceiver = itemView.findViewById(R.id.txt_receiver);
            this.TxtMobile = itemView.findViewById(R.id.txt_mobile);
            this.TxtAddress = itemView.findViewById(R.id.txt_address);
            this.TxtComment = itemView.findViewById(R.id.txt_comment);

        }
    }
}
