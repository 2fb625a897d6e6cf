/*
 * Binds each GhabzListTakhlieViewModel to a list_item_my_ghabz_takhlie row, showing the state,
 * ghollak id, takhlie type, radif, month, year, name, amount, mobile and address. The flow matches
 * the other adapters: onCreateViewHolder inflates the row and caches its views, onBindViewHolder
 * copies the item at the position into them, and getItemCount reports the size of the list, which
 * is held by reference. Unlike AdapterGhabzList, the id and amount are shown as plain
 * String.valueOf text, and only the address goes through Lib.persianNumber.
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
import org.cyririo.ghollakyar.Model.GhabzListTakhlieViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterGhabzListTakhlie extends RecyclerView.Adapter<AdapterGhabzListTakhlie.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the caller's changes to it are seen on the
     * next bind.
     */
    private ArrayList<GhabzListTakhlieViewModel> GhabzList = new ArrayList<>();
    public Context context;

    public AdapterGhabzListTakhlie(ArrayList<GhabzListTakhlieViewModel> list) {
        GhabzList = list;
    }

    /**
     * Only swaps the reference and does not notify RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method afterwards.
     */
    public void setItems(ArrayList<GhabzListTakhlieViewModel> list) {
        GhabzList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View hView = inflater.inflate(R.layout.list_item_my_ghabz_takhlie, parent, false);

        return new ViewHolder(hView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GhabzListTakhlieViewModel item = GhabzList.get(position);

        holder.TxtGhabzState.setText(item.GhollakGhabzStateName);
        holder.TxtGhollakSerial.setText(String.valueOf(item.GhollakId));
        holder.TxtGhollakTakhlieTypeName.setText(item.GhollakTakhliehTypeName);
        holder.TxtRadif.setText(item.Radif);
        holder.TxtMonthTypeName.setText(item.MonthTypeName);
        holder.TxtYear.setText(item.Year);
        // Name and Family are joined with a space, as AdapterPerson does.
        holder.TxtEhdakonandeh.setText(item.Name + " " + item.Family);
        // Shown raw, with neither Lib.formatAmount nor Lib.persianNumber, so this amount looks
        // different from the one in AdapterGhabzList.
        holder.TxtAmount.setText(String.valueOf(item.Amount));

        // Mobile is shown as given, while Address goes through Lib.persianNumber. Each is cleared
        // when null or empty, so a recycled row shows nothing stale.
        if (item.Mobile != null && !item.Mobile.isEmpty()) {
            holder.TxtMobile.setText(item.Mobile);
        } else {
            holder.TxtMobile.setText("");
        }
        if (item.Address != null && !item.Address.isEmpty()) {
            holder.TxtAddress.setText(Lib.persianNumber(item.Address));
        } else {
            holder.TxtAddress.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return GhabzList.size();
    }

    /**
     * Each findViewById runs once, when the row is inflated, rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtGhabzType, TxtGhabzState, TxtGhollakSerial, TxtGhollakNo, TxtGhollakTakhlieTypeName, TxtRadif, TxtMonthTypeName, TxtYear,
                TxtEhdakonandeh, TxtGhabzId, TxtAmount, TxtMobile, TxtAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_list_item_a_myGhabz_main);
            TxtGhabzType = itemView.findViewById(R.id.txt_ghollakTypeName);
            TxtGhabzState = itemView.findViewById(R.id.txt_ghabzStateName);
            TxtGhollakSerial = itemView.findViewById(R.id.txt_ghollakId);
            TxtGhollakNo = itemView.findViewById(R.id.edt_ghollakNo);
            TxtGhollakTakhlieTypeName = itemView.findViewById(R.id.txt_ghollakTakhlieTypeName);
            TxtRadif = itemView.findViewById(R.id.txt_radif);
            TxtMonthTypeName = itemView.findViewById(R.id.txt_monthType);
            TxtYear = itemView.findViewById(R.id.txt_year);
            TxtEhdakonandeh = itemView.findViewById(R.id.txt_ehdakonandeh);
            TxtAmount = itemView.findViewById(R.id.txt_ghabzAmount);
            TxtMobile = itemView.findViewById(R.id.txt_mobile);
            TxtAddress = itemView.findViewById(R.id.txt_address);
        }
    }
}
