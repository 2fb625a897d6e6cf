/*
 * Binds a list of GholakReceiverViewModel items into cards. Each card shows the number, serial,
 * type, emptying type and registration date, and switches between an active style and an inactive
 * style based on the Hazf flag. Clicking the card, or its optional button, hands the bound item to
 * the listener given at construction. setItems swaps in a new list and rebinds every row.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.GholakReceiverViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterReceiverGholaks extends RecyclerView.Adapter<AdapterReceiverGholaks.ViewHolder> {

    /**
     * Read by position in onBindViewHolder and sized by getItemCount. The constructor and setItems
     * store the caller's list reference, so the starting empty list is replaced at once.
     */
    private ArrayList<GholakReceiverViewModel> itemsList = new ArrayList<>();
    /**
     * May be null; clicks then do nothing, because of the check inside clickAction.
     */
    private OnGholakClickListener listener;

    public interface OnGholakClickListener{
        void onOpenGholakClick(GholakReceiverViewModel gholakReceiverViewModel);
    }

    public AdapterReceiverGholaks(ArrayList<GholakReceiverViewModel> itemsList,OnGholakClickListener listener) {
        this.itemsList = itemsList;
        this.listener = listener;
    }

    public void setItems(ArrayList<GholakReceiverViewModel> items) {
        this.itemsList = items;
        // Without this call RecyclerView keeps showing rows bound from the old list.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdapterReceiverGholaks.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_receiver_gholak, parent, false);
        return new AdapterReceiverGholaks.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterReceiverGholaks.ViewHolder holder, int position) {
        GholakReceiverViewModel item = itemsList.get(position);

        // The title number is GholakNo when it is positive and otherwise falls back to GholakId.
        // For example, GholakNo 0 and GholakId 57 put 57, converted by Lib.persianNumber, into the
        // title.
        String gholakNoStr;
        if (item.GholakNo > 0)
            gholakNoStr = Lib.persianNumber(String.valueOf(item.GholakNo));
        else
            gholakNoStr = Lib.persianNumber(String.valueOf(item.GholakId));
        // The prefix carries its own leading space, so a missing type name (null, empty or the
        // text "null" in any case) leaves exactly one space before the number.
        String typePrefix = (item.GholakTypeName != null && !item.GholakTypeName.isEmpty()
                && !item.GholakTypeName.equalsIgnoreCase("null"))
                ? " " + item.GholakTypeName : "";

        holder.TxtGholakTitle.setText("قلک" + typePrefix + " " + gholakNoStr);
        // Unlike the title, the number and serial fields show "-" when their value is not positive
        // instead of falling back.
        holder.TxtGholakNo.setText(item.GholakNo > 0 ? Lib.persianNumber(String.valueOf(item.GholakNo)) : "-");
        holder.TxtGholakSerial.setText(item.GholakId > 0 ? Lib.persianNumber(String.valueOf(item.GholakId)) : "-");
        holder.TxtGholakType.setText(safe(item.GholakTypeName));
        holder.TxtTakhlieType.setText(safe(item.GholakTakhliehTypeName));
        holder.TxtSabtDate.setText(Lib.persianNumber(safe(item.SabtDate)));

        // Each branch sets the same background, label, label background and title colour, and
        // shows or hides the Hazf date row. Holders are recycled, so any property left unset would
        // keep the previous row's look.
        if (item.Hazf) {
            holder.MainLayout.setBackgroundResource(R.drawable.card_gholak_receiver_inactive);
            holder.TxtState.setText("غیرفعال");
            holder.TxtState.setBackgroundResource(R.drawable.custom_background_16);
            // Opaque ARGB colours: the inactive title is red, the active title green.
            holder.TxtGholakTitle.setTextColor(0xFFC62828);
            holder.LayoutHazfDate.setVisibility(View.VISIBLE);
            holder.TxtHazfDate.setText(Lib.persianNumber(safe(item.HazfDate)));

        } else {
            holder.MainLayout.setBackgroundResource(R.drawable.card_gholak_receiver_active);
            holder.TxtState.setText("فعال");
            holder.TxtState.setBackgroundResource(R.drawable.custom_background_13);
            holder.TxtGholakTitle.setTextColor(0xFF1B5E20);

            // Hiding the whole row keeps the stale TxtHazfDate text from an earlier bind out of
            // sight.
            holder.LayoutHazfDate.setVisibility(View.GONE);
        }
        // This captures the item of this bind. A fresh listener is set on every bind, so a
        // recycled holder always reports its current item, not an earlier one.
        View.OnClickListener clickAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenGholakClick(item);
                }
            }
        };

        // The layout may lack this button, in which case findViewById returned null.
        if (holder.BtnOpenGholak != null) {
            holder.BtnOpenGholak.setOnClickListener(clickAction);
        }

        holder.MainLayout.setOnClickListener(clickAction);
    }

    /**
     * Returns "-" for null, for "null" in any case, or for blank text; otherwise returns the
     * trimmed value, so "  A " becomes "A".
     */
    private static String safe(String value) {
        if (value == null || value.equalsIgnoreCase("null") || value.trim().isEmpty())
            return "-";
        return value.trim();
    }
    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Looks up each row view once per inflated layout so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout, LayoutHazfDate;
        TextView
                TxtState,
                TxtGholakTitle,
                TxtGholakNo,
                TxtGholakSerial,
                TxtGholakType,
                TxtTakhlieType,
                TxtSabtDate,
                TxtHazfDate;
        Button BtnOpenGholak;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            LayoutHazfDate = itemView.findViewById(R.id.layout_lItem_hazfDate);
            TxtState = itemView.findViewById(R.id.txt_lItem_state);
            TxtGholakTitle = itemView.findViewById(R.id.txt_lItem_gholakTitle);
            TxtGholakNo = itemView.findViewById(R.id.txt_lItem_gholakNo);
            TxtGholakSerial = itemView.findViewById(R.id.txt_lItem_gholakSerial);
            TxtGholakType = itemView.findViewById(R.id.txt_lItem_gholakType);
            TxtTakhlieType = itemView.findViewById(R.id.txt_lItem_takhlieType);
            TxtSabtDate = itemView.findViewById(R.id.txt_lItem_sabtDate);
            TxtHazfDate = itemView.findViewById(R.id.txt_lItem_hazfDate);
            BtnOpenGholak = itemView.findViewById(R.id.btn_lItem_openGholak);
        }
    }
}
