/*
 * Shows one row per StreetEshterakReportViewModel, giving its type name, a count and a summed
 * amount. Each holder inflates its row once and caches the labels, so binding only sets text. The
 * count and the amount are turned into strings and passed through Lib helpers before display. The
 * list is held by reference and must not be null, because getItemCount calls size on it.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.StreetEshterakReportViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterStreetEshterakReport extends RecyclerView.Adapter<AdapterStreetEshterakReport.ViewHolder> {

    //region variables
    private ArrayList<StreetEshterakReportViewModel> ItemsList = new ArrayList<>();
    //endregion


    public AdapterStreetEshterakReport(ArrayList<StreetEshterakReportViewModel> list) {
        ItemsList = list;
    }


    public void setItems(ArrayList<StreetEshterakReportViewModel> list) {
        // This swaps only the reference. The RecyclerView is not notified here.
        this.ItemsList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_street_eshterak_report, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final StreetEshterakReportViewModel item = ItemsList.get(position);

        holder.TxtGhabzTypeName.setText(item.GhabzTypeName);
        // The count is turned into a string with String.valueOf before Lib.persianNumber, which is
        // called with a string here.
        holder.TxtCount.setText(Lib.persianNumber(String.valueOf(item.EshterakCount)));
        // The order is fixed: Lib.formatAmount runs on the plain number string first,
        // Lib.persianNumber runs on its result, and then a space and a fixed literal suffix are
        // appended.
        holder.TxtSumAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(item.SumAmount))) + " ریال");

    }

    @Override
    public int getItemCount() {
        return ItemsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtGhabzTypeName, TxtCount, TxtSumAmount;

        public ViewHolder(View itemView) {
            super(itemView);

            this.MainLayout = itemView.findViewById(R.id.layout_lItem_main);

            this.TxtGhabzTypeName = itemView.findViewById(R.id.txt_lItem_ghabzTypeName);
            this.TxtCount = itemView.findViewById(R.id.txt_lItem_eshterakCount);
            this.TxtSumAmount = itemView.findViewById(R.id.txt_lItem_sumAmount);

        }
    }
}
