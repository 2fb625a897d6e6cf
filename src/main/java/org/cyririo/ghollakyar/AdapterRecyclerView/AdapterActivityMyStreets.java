/*
 * Binds each StreetViewModel in the supplied list to a list_item_a_my_streets row, showing the
 * street name, the street id passed through Lib.persianNumber, and a badge whose text and style
 * follow item.Active. RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * TextViews in a ViewHolder, then onBindViewHolder to fill that holder from StreetList at the
 * given position, with getItemCount bounding the positions. The list is held by reference and can
 * be swapped with setItems.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.StreetViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterActivityMyStreets extends RecyclerView.Adapter<AdapterActivityMyStreets.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to that list show up
     * on the next bind.
     */
    private ArrayList<StreetViewModel> StreetList = new ArrayList<>();

    public AdapterActivityMyStreets(ArrayList<StreetViewModel> list) {
        StreetList = list;
    }

    /**
     * Only replaces the reference and does not notify RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method before the new rows appear.
     */
    public void setItems(ArrayList<StreetViewModel> list) {
        StreetList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View hView = inflater.inflate(R.layout.list_item_a_my_streets, parent, false);

        return new ViewHolder(hView);
    }

    @Override
    public void onBindViewHolder(AdapterActivityMyStreets.ViewHolder holder, int position) {
        StreetViewModel item = StreetList.get(position);

        // A name equal to the first literal is shown unchanged. Any other name gets the prefix
        // word and a space unless it already starts with that word, so the prefix never appears
        // twice. StreetName must not be null, because equals is called on it.
        if (!item.StreetName.equals("متفرقه")) {
            if (!item.StreetName.startsWith("خیابان")) {
                holder.TxtStreetName.setText("خیابان " + item.StreetName);
            } else {
                holder.TxtStreetName.setText(item.StreetName);
            }
        } else {
            holder.TxtStreetName.setText(item.StreetName);
        }
        holder.TxtStreetId.setText(Lib.persianNumber(String.valueOf(item.StreetId)));

        // Both branches set the text, the background and the colour, so a recycled row never keeps
        // the badge style of the street it showed before.
        if (item.Active) {
            holder.TxtStreetState.setText("فعال");
            holder.TxtStreetState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
            holder.TxtStreetState.setTextColor(Color.rgb(94, 91, 9));
        } else {
            holder.TxtStreetState.setText("غیر فعال");
            holder.TxtStreetState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
            holder.TxtStreetState.setTextColor(Color.rgb(129, 37, 16));
        }
    }

    @Override
    public int getItemCount() {
        return StreetList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView TxtStreetName, TxtStreetState, TxtStreetId;
        Button BtnEshterakReport;

        public ViewHolder(View itemView) {
            super(itemView);
            TxtStreetName = itemView.findViewById(R.id.txt_lItem_streetName);
            TxtStreetState = itemView.findViewById(R.id.txt_lItem_streetState);
            TxtStreetId = itemView.findViewById(R.id.txt_lItem_streetId);
        }
    }
}
