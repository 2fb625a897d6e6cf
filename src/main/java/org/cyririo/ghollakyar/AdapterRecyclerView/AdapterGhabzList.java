/*
 * Binds each GhabzListVeiwModel to a list_item_a_myghabz row, showing its state, a fixed prefix
 * before the type name, the month type, Ehdakonandeh, the amount, a contact number and the
 * address. onCreateViewHolder inflates the row, and its ViewHolder looks up every view once.
 * onBindViewHolder then fills those views from GhabzList at the given position and colours the
 * state label by EshterakGhabzStateId. Every shown field is set on each bind, because RecyclerView
 * reuses holders across positions.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhabzListVeiwModel;
import org.cyririo.ghollakyar.R;

public class AdapterGhabzList extends RecyclerView.Adapter<AdapterGhabzList.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes to that list are
     * seen on the next bind.
     */
    private ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    public Context context;

    public AdapterGhabzList(ArrayList<GhabzListVeiwModel> list) {
        GhabzList = list;
    }

    /**
     * Only swaps the reference and does not notify RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method for the new rows to show.
     */
    public void setItems(ArrayList<GhabzListVeiwModel> list) {
        GhabzList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View hView = inflater.inflate(R.layout.list_item_a_myghabz, parent, false);

        return new ViewHolder(hView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GhabzListVeiwModel item = GhabzList.get(position);

        holder.TxtGhabzStateName.setText(item.GhabzStateName);
        holder.TxtGhabzTypeName.setText("قبض " + item.GhabzTypeName);
        holder.TxtMonthTypeName.setText(item.MonthTypeName);
        holder.TxtEhdakonandeh.setText(item.Ehdakonandeh);
        // Amount is turned into text with String.valueOf, formatted by Lib.formatAmount, and only
        // then passed to Lib.persianNumber.
        holder.TxtAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(item.Amount))));

        // When both Mobile and Tell are present they are joined with ", ". Either one alone is
        // shown by itself. With neither, the text is cleared so a recycled row shows nothing
        // stale. The literal text "null" counts as no Tell.
        if (item.Mobile != null && !item.Mobile.isEmpty()) {
            if (item.Tell != null && !item.Tell.isEmpty() && !item.Tell.equals("null")) {
                holder.TxtMobile.setText(Lib.persianNumber(item.Mobile) + ", " + Lib.persianNumber(item.Tell));
            } else
                holder.TxtMobile.setText(Lib.persianNumber(item.Mobile));
        } else {
            if (item.Tell != null && !item.Tell.isEmpty() && !item.Tell.equals("null")) {
                holder.TxtMobile.setText(Lib.persianNumber(item.Tell));
            } else
                holder.TxtMobile.setText("");
        }
        // A null or empty Address clears the text, so the row does not keep the address of the
        // item it showed before.
        if (item.Address != null && !item.Address.isEmpty()) {
            holder.TxtAddress.setText(Lib.persianNumber(item.Address));
        } else {
            holder.TxtAddress.setText("");
        }

        // State 4 gets the same background and colour pair that AdapterActivityMyStreets uses for
        // an active street, and state 5 gets the inactive pair. Any other id gets
        // custom_background_15 with rgb(129, 36, 16), one step off the inactive colour.
        if (item.EshterakGhabzStateId == 4) {
            holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
            holder.TxtGhabzStateName.setTextColor(Color.rgb(94, 91, 9));
        } else if (item.EshterakGhabzStateId == 5) {
            holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
            holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 37, 16));
        } else {
            holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
            holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 36, 16));
        }

        // Both pay layouts are hidden on every bind. INVISIBLE, unlike GONE, still keeps their
        // space in the row, so the row height stays the same.
        holder.LayoutPayGhabz.setVisibility(View.INVISIBLE);
        holder.LayoutGroupPay.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return GhabzList.size();
    }

    /**
     * Looks up each view once, when the row is inflated, so onBindViewHolder only sets values and
     * never searches the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtGhabzStateName, TxtGhabzTypeName, TxtMonthTypeName, TxtEhdakonandeh, TxtAmount, TxtMobile, TxtAddress;
        LinearLayout LayoutGhabzDetail, LayoutPayGhabz, LayoutGroupPay;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_list_item_a_myGhabz_main);
            TxtGhabzStateName = itemView.findViewById(R.id.txt_ghabzStateName);
            TxtGhabzTypeName = itemView.findViewById(R.id.txt_ghabzTypeName);
            TxtMonthTypeName = itemView.findViewById(R.id.txt_monthType);
            TxtEhdakonandeh = itemView.findViewById(R.id.txt_ehdakonandeh);
            TxtAmount = itemView.findViewById(R.id.txt_ghabzAmount);
            TxtMobile = itemView.findViewById(R.id.txt_mobile);
            TxtAddress = itemView.findViewById(R.id.txt_address);

            LayoutGhabzDetail = itemView.findViewById(R.id.layout_lItem_ghabzDetail);
            LayoutPayGhabz = itemView.findViewById(R.id.layout_lItem_pay);
            LayoutGroupPay = itemView.findViewById(R.id.group_Pay);
        }
    }
}
