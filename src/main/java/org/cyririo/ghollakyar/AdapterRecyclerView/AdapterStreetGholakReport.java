/*
 * Lists box counts grouped by type in a report. Each row shows the type name and its count
 * converted by Lib.persianNumber. A row whose GholakTypeId is -1 gets its own background and green
 * text, while every other row uses a red-brown name and a blue count. The list comes from the
 * constructor or setItems.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.StreetGholakReportViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterStreetGholakReport extends RecyclerView.Adapter<AdapterStreetGholakReport.ViewHolder> {
    /**
     * Read by position in onBindViewHolder and sized by getItemCount; both setters store the
     * caller's reference.
     */
    private ArrayList<StreetGholakReportViewModel> ItemsList = new ArrayList<>();
    public AdapterStreetGholakReport(ArrayList<StreetGholakReportViewModel> itemsList) {
        ItemsList = itemsList;
    }
    public void setItems(ArrayList<StreetGholakReportViewModel> items){
        // Only the reference is swapped here; no notify call is made.
        this.ItemsList = items;
    }
    @NonNull
    @Override
    public AdapterStreetGholakReport.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_street_gholak_report, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterStreetGholakReport.ViewHolder holder, final int position) {
        final StreetGholakReportViewModel item = ItemsList.get(position);
        holder.TxtGholakTypeName.setText(item.GholakTypeName);
        holder.TxtCount.setText(Lib.persianNumber(String.valueOf(item.GholakCount)));

        // GholakTypeId -1 selects the bg_street_report_total background and green text for both
        // fields. Both branches set the background and both text colours because recycled holders
        // would otherwise keep the other style.
        if (item.GholakTypeId == -1) {
            holder.MainLayout.setBackgroundResource(R.drawable.bg_street_report_total);
            holder.TxtGholakTypeName.setTextColor(Color.rgb(27, 94, 32));
            holder.TxtCount.setTextColor(Color.rgb(27, 94, 32));
        } else {
            holder.MainLayout.setBackgroundResource(R.drawable.custom_background_18);
            holder.TxtGholakTypeName.setTextColor(Color.rgb(110, 18, 21));
            holder.TxtCount.setTextColor(Color.rgb(8, 63, 108));
        }
    }
    @Override
    public int getItemCount() {
        return ItemsList.size();
    }

    /**
     * Holds the row container and the two text views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout
                MainLayout;
        TextView
                TxtGholakTypeName,
                TxtCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            TxtGholakTypeName = itemView.findViewById(R.id.txt_lItem_gholakTypeName);
            TxtCount = itemView.findViewById(R.id.txt_lItem_gholakCount);
        }
    }
}
