/*
 * Shows a list of receiver records, one card per item. Each card shows identifiers, contact and
 * date fields, with an active or inactive look chosen by item.Hazf. An optional details button
 * reports the bound item to the OnReceiverClickListener.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.GholakReceiverViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterGholakReceivers extends RecyclerView.Adapter<AdapterGholakReceivers.ViewHolder> {

    /**
     * Holds the caller's list by reference. setItems swaps it without any notify call.
     */
    private ArrayList<GholakReceiverViewModel> ItemsList = new ArrayList<>();
    private OnReceiverClickListener listener;

    public interface OnReceiverClickListener {
        void onReceiverDetailsClick(GholakReceiverViewModel receiver);
    }

    public AdapterGholakReceivers(ArrayList<GholakReceiverViewModel> data) {
        ItemsList = data;
    }

    public void setOnReceiverClickListener(OnReceiverClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<GholakReceiverViewModel> data) {
        ItemsList = data;
    }

    @Override
    public AdapterGholakReceivers.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gholak_receiver, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterGholakReceivers.ViewHolder holder, final int position) {
        // No view here is null-checked except BtnDetails, so the layout must provide every other view.
        final GholakReceiverViewModel item = ItemsList.get(position);

        holder.TxtName.setText(safe(item.TahvilGirandeh));
        // Non-positive ids show "-". For example, PersonId 0 gives "-" and 42 gives its digits through
        // Lib.persianNumber.
        holder.TxtPersonId.setText(item.PersonId > 0 ? Lib.persianNumber(String.valueOf(item.PersonId)) : "-");
        holder.TxtGholakSerial.setText(item.GholakId > 0 ? Lib.persianNumber(String.valueOf(item.GholakId)) : "-");
        // safe runs first, so a missing value becomes "-" before the text goes through Lib.persianNumber.
        holder.TxtMobile.setText(Lib.persianNumber(safe(item.Mobile)));
        holder.TxtStreet.setText(safe(item.StreetName));
        holder.TxtAddress.setText(Lib.persianNumber(safe(item.Address)));
        holder.TxtTakhlieType.setText(safe(item.GholakTakhliehTypeName));
        holder.TxtRegDate.setText(Lib.persianNumber(safe(item.SabtDate)));

        // Both branches set the card background, state label, name color and date-row visibility. This way
        // a recycled card never keeps the previous item's look. TxtHazfDate is only filled here, since the
        // other branch hides its row.
        if (item.Hazf) {
            holder.MainLayout.setBackgroundResource(R.drawable.card_gholak_receiver_inactive);
            holder.TxtState.setText("غیرفعال");
            holder.TxtState.setBackgroundResource(R.drawable.custom_background_16);
            // The colors are opaque ARGB values: the top byte FF is full alpha.
            holder.TxtName.setTextColor(0xFFC62828);
            holder.LayoutHazfDate.setVisibility(View.VISIBLE);
            holder.TxtHazfDate.setText(Lib.persianNumber(safe(item.HazfDate)));
        } else {
            holder.MainLayout.setBackgroundResource(R.drawable.card_gholak_receiver_active);
            holder.TxtState.setText("فعال");
            holder.TxtState.setBackgroundResource(R.drawable.custom_background_13);
            holder.TxtName.setTextColor(0xFF2E7D32);
            holder.LayoutHazfDate.setVisibility(View.GONE);
        }

        // The details button is optional in the layout. The listener field is read at click time, so
        // setOnReceiverClickListener can be called after binding.
        if (holder.BtnDetails != null) {
            holder.BtnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onReceiverDetailsClick(item);
                }
            });
        }
    }

    /**
     * Same rule as the other adapter's helper: null, "null" in any case, or blank input gives "-", and
     * anything else comes back trimmed.
     */
    private static String safe(String value) {
        if (value == null || value.equalsIgnoreCase("null") || value.trim().isEmpty()) return "-";
        return value.trim();
    }

    @Override
    public int getItemCount() {
        return ItemsList.size();
    }

    /**
     * Each lookup runs once when the holder is created, and the views are reused across every later
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        LinearLayout LayoutHazfDate;
        TextView TxtState;
        TextView TxtName;
        TextView TxtPersonId;
        TextView TxtGholakSerial;
        TextView TxtMobile;
        TextView TxtStreet;
        TextView TxtAddress;
        TextView TxtTakhlieType;
        TextView TxtRegDate;
        TextView TxtHazfDate;
        Button BtnDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            LayoutHazfDate = itemView.findViewById(R.id.layout_lItem_hazfDate);
            TxtState = itemView.findViewById(R.id.txt_lItem_receiverState);
            TxtName = itemView.findViewById(R.id.txt_lItem_receiverName);
            TxtPersonId = itemView.findViewById(R.id.txt_lItem_receiverPersonId);
            TxtGholakSerial = itemView.findViewById(R.id.txt_lItem_receiverGholakSerial);
            TxtMobile = itemView.findViewById(R.id.txt_lItem_receiverMobile);
            TxtStreet = itemView.findViewById(R.id.txt_lItem_receiverStreet);
            TxtAddress = itemView.findViewById(R.id.txt_lItem_receiverAddress);
            TxtTakhlieType = itemView.findViewById(R.id.txt_lItem_receiverTakhlieType);
            TxtRegDate = itemView.findViewById(R.id.txt_lItem_receiverRegDate);
            TxtHazfDate = itemView.findViewById(R.id.txt_lItem_receiverHazfDate);
            BtnDetails = itemView.findViewById(R.id.btn_lItem_receiverDetails);
        }
    }
}
