/*
 * Binds a list of bill-like records into RecyclerView rows, each showing text fields and six
 * action buttons whose enabled state follows GholakGhabzStateId. The caller supplies the list and
 * an OnActionListener, and each button click forwards the bound item with an action string such as
 * "print" or "count". onCreateViewHolder inflates a row and applies one cached background
 * drawable. onBindViewHolder fills every view the layout provides, with fallbacks for missing
 * values. It then chooses the button permissions and wires the clicks.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.GholakGhabzListViewModel;
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;

public class AdapterGholakGhabzList extends RecyclerView.Adapter<AdapterGholakGhabzList.ViewHolder> {
    /**
     * Holds the caller's list by reference; both the constructor and setItems replace it without
     * copying.
     */
    private ArrayList<GholakGhabzListViewModel> ItemsList = new ArrayList<>();
    private OnActionListener actionListener;
    /**
     * Built lazily from the stored "background" image. The same drawable instance is then set on every
     * row created afterwards.
     */
    private BitmapDrawable listBackground;

    public interface OnActionListener {
        void onGhabzAction(GholakGhabzListViewModel item, String action);
    }

    public AdapterGholakGhabzList(ArrayList<GholakGhabzListViewModel> data) {
        ItemsList = data;
    }

    /**
     * Only swaps the list reference. No notify call is made here, so the rows already shown keep their
     * old data until the adapter is refreshed.
     */
    public void setItems(ArrayList<GholakGhabzListViewModel> data) {
        ItemsList = data;
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    /**
     * Caches the drawable only when a bitmap was found. If none is stored, the lookup runs again on
     * each new row, and that row keeps its layout background.
     */
    private BitmapDrawable getListBackground(Context context) {
        if (listBackground == null) {
            Bitmap bmp = PicDownloader.getImageFromSharedPreferences(context, "background");
            if (bmp != null) {
                listBackground = new BitmapDrawable(context.getResources(), bmp);
                listBackground.setGravity(Gravity.CENTER);
                listBackground.setFilterBitmap(false);
            }
        }
        return listBackground;
    }

    @Override
    public AdapterGholakGhabzList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself and only needs the parent for
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gholak_ghabz, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        BitmapDrawable bd = getListBackground(parent.getContext());
        if (bd != null && viewHolder.ItemListLayout != null)
            viewHolder.ItemListLayout.setBackground(bd);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterGholakGhabzList.ViewHolder holder, final int position) {
        final GholakGhabzListViewModel item = ItemsList.get(position);

        // Most views are null-checked so the layout may omit them. TxtGhabzState and the six buttons are
        // used unchecked, so the layout must provide them.
        if (holder.TxtCompanyName != null) holder.TxtCompanyName.setVisibility(View.GONE);
        if (holder.TxtGhabzType != null) holder.TxtGhabzType.setVisibility(View.GONE);
        holder.TxtGhabzState.setText(safe(item.GholakGhabzStateName));
        applyStateStyle(holder.TxtGhabzState, item.GholakGhabzStateId);

        // Radif wins when positive, otherwise GhabzRadif is used. For example, Radif 0 and GhabzRadif 12
        // give 12, and when both are 0 the header is hidden.
        long displayRadif = item.Radif > 0 ? item.Radif : item.GhabzRadif;

        if (holder.TxtRadifHeader != null) {
            if (displayRadif > 0) {
                holder.TxtRadifHeader.setText("ردیف: " + Lib.persianNumber(String.valueOf(displayRadif)));
                holder.TxtRadifHeader.setVisibility(View.VISIBLE);
            } else {
                holder.TxtRadifHeader.setVisibility(View.GONE);
            }
        }

        if (holder.TxtRadif != null) {
            // Adds a third fallback to GholakGhabzId, so this field shows a number even when both row values
            // are 0.
            long radifValue = item.Radif > 0 ? item.Radif : (item.GhabzRadif > 0 ? item.GhabzRadif : item.GholakGhabzId);
            holder.TxtRadif.setText(Lib.persianNumber(String.valueOf(radifValue)));
        }

        if (holder.TxtGhollakNo != null)
            holder.TxtGhollakNo.setText(Lib.persianNumber(String.valueOf(item.GholakNo)));

        if (holder.TxtGhollakTakhlieTypeName != null)
            holder.TxtGhollakTakhlieTypeName.setText(safe(item.GholakTypeName != null && !item.GholakTypeName.isEmpty() ? item.GholakTypeName : item.GholakTakhliehTypeName));

        if (holder.TxtGhollakSerial != null)
            holder.TxtGhollakSerial.setText(Lib.persianNumber(String.valueOf(item.GholakId)));

        if (holder.TxtGhabzStateRow != null)
            holder.TxtGhabzStateRow.setText(safe(item.GholakGhabzStateName));

        if (holder.TxtGhabzDate != null) {
            String dateValue = item.Date;
            // Here only the exact lowercase "null" is rejected. A blank or missing Date falls back to
            // TakhliehDate, and if that is also empty the field shows "-".
            if (dateValue == null || dateValue.trim().isEmpty() || dateValue.equals("null")) {
                dateValue = item.TakhliehDate;
            }
            if (dateValue == null || dateValue.trim().isEmpty() || dateValue.equals("null")) {
                dateValue = "-";
            }
            holder.TxtGhabzDate.setText(Lib.persianNumber(dateValue));
        }

        if (holder.TxtMonthTypeName != null)
            holder.TxtMonthTypeName.setText(safe(item.MonthTypeName));

        if (holder.TxtYear != null)
            holder.TxtYear.setText(Lib.persianNumber(String.valueOf(item.Year)));

        if (holder.TxtEhdakonandeh != null)
            holder.TxtEhdakonandeh.setText(safe(item.PersonFullName));

        if (holder.TxtAmount != null)
            holder.TxtAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(item.Amount))) + " ریال");

        if (holder.TxtMobile != null) {
            // Unlike safe, an absent mobile leaves the field empty rather than "-". A whitespace-only value is
            // not caught by isEmpty and is shown as is.
            if (item.Mobile == null || item.Mobile.isEmpty() || item.Mobile.equals("null"))
                holder.TxtMobile.setText("");
            else
                holder.TxtMobile.setText(Lib.persianNumber(item.Mobile));
        }

        if (holder.TxtAddress != null) {
            if (item.Address == null || item.Address.isEmpty() || item.Address.equals("null"))
                holder.TxtAddress.setText("");
            else
                holder.TxtAddress.setText(Lib.persianNumber(item.Address));
        }

        if (holder.TxtNumRadif != null) {
            // Uses the item's own GhabzRadif when positive, otherwise the 1-based list position. For example,
            // position 0 shows 1.
            int sequenceRadif = item.GhabzRadif > 0 ? item.GhabzRadif : position + 1;
            holder.TxtNumRadif.setText(Lib.persianNumber(String.valueOf(sequenceRadif)));
        }

        // These defaults are all reassigned in every switch branch, except canFuture in default, which
        // stays false unless the state is 1 or 2.
        boolean canPrint = false;
        boolean canDischarge = true;
        boolean canFuture = false;
        boolean canCount = true;
        boolean canCancel = true;
        boolean canWithdraw = true;

        // For example, state 4 falls to default: discharge, count, cancel and withdraw are enabled, while
        // print and future are not.
        switch (item.GholakGhabzStateId) {
            case 5:
            case 6:
                canPrint = false;
                canDischarge = false;
                canFuture = false;
                canCount = false;
                canCancel = false;
                canWithdraw = false;
                break;

            case 3:
                canPrint = true;
                canDischarge = false;
                canFuture = false;
                canCount = true;
                canCancel = false;
                canWithdraw = false;
                break;

            case 7:
                canPrint = true;
                canDischarge = false;
                canFuture = false;
                canCount = false;
                canCancel = false;
                canWithdraw = false;
                break;

            default:
                canPrint = false;
                canDischarge = true;
                if (item.GholakGhabzStateId == 1 || item.GholakGhabzStateId == 2) canFuture = true;
                canCount = true;
                canCancel = true;
                canWithdraw = true;
                break;
        }

        setButtonEnabled(holder.BtnPrint, canPrint);
        // print stays clickable; only its look reflects the state
        holder.BtnPrint.setEnabled(true);
        holder.BtnPrint.setAlpha(canPrint ? 1f : 0.45f);
        // Every button state is set on each bind, so a recycled row never keeps the previous item's
        // enabled state or alpha.
        setButtonEnabled(holder.BtnDischarge, canDischarge);
        setButtonEnabled(holder.BtnFuture, canFuture);
        setButtonEnabled(holder.BtnCount, canCount);
        setButtonEnabled(holder.BtnCancel, canCancel);
        setButtonEnabled(holder.BtnWithdraw, canWithdraw);

        // Final copies are needed because the flags are reassigned above, so the anonymous listeners
        // cannot capture them directly.
        final boolean fCanDischarge = canDischarge, fCanFuture = canFuture, fCanCount = canCount, fCanCancel = canCancel, fCanWithdraw = canWithdraw;

        // Unlike the other buttons, this listener checks no flag, so a tap forwards "print" for any state.
        // A listener is assigned on every bind, replacing the one bound to the previous item.
        holder.BtnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onGhabzAction(item, "print");
            }
        });

        holder.BtnDischarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the bound permission as well as the listener. actionListener is read at click time, so
                // a listener set after binding still receives clicks.
                if (fCanDischarge && actionListener != null)
                    actionListener.onGhabzAction(item, "discharge");
            }
        });

        holder.BtnFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fCanFuture && actionListener != null)
                    actionListener.onGhabzAction(item, "future");
            }
        });

        holder.BtnCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fCanCount && actionListener != null)
                    actionListener.onGhabzAction(item, "count");
            }
        });

        holder.BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fCanCancel && actionListener != null)
                    actionListener.onGhabzAction(item, "cancel");
            }
        });

        holder.BtnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fCanWithdraw && actionListener != null)
                    actionListener.onGhabzAction(item, "withdraw");
            }
        });
    }

    /**
     * Disabled buttons are drawn at 0.35 alpha, slightly fainter than the 0.45 used for the print
     * button.
     */
    private void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.35f);
    }

    /**
     * State 2 shares the style of 3 and 7 even though its buttons follow the default branch above.
     * Unlisted states use the third style.
     */
    private void applyStateStyle(TextView textView, int gholakGhabzStateId) {
        switch (gholakGhabzStateId) {
            case 5: case 6:
                textView.setBackgroundResource(R.drawable.custom_background_16);
                textView.setTextColor(Color.rgb(129, 37, 16));
                break;
            case 3: case 2: case 7:
                textView.setBackgroundResource(R.drawable.custom_background_13);
                textView.setTextColor(Color.rgb(94, 91, 9));
                break;
            default:
                textView.setBackgroundResource(R.drawable.custom_background_15);
                textView.setTextColor(Color.rgb(129, 36, 16));
                break;
        }
    }

    /**
     * Returns "-" for null, for "null" in any case, or for blank input, and otherwise the trimmed
     * text. For example, " abc " becomes "abc".
     */
    private static String safe(String value) {
        if (value == null || value.equalsIgnoreCase("null") || value.trim().isEmpty()) return "-";
        return value.trim();
    }

    @Override
    public int getItemCount() {
        return ItemsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        LinearLayout ItemListLayout;
        TextView TxtCompanyName;
        TextView TxtGhabzType;
        TextView TxtRadifHeader;
        TextView TxtGhabzState;
        TextView TxtGhabzStateRow;
        TextView TxtGhabzDate;
        TextView TxtGhollakSerial;
        TextView TxtGhollakNo;
        TextView TxtGhollakTakhlieTypeName;
        TextView TxtRadif;
        TextView TxtMonthTypeName;
        TextView TxtYear;
        TextView TxtEhdakonandeh;
        TextView TxtAmount;
        TextView TxtMobile;
        TextView TxtAddress;
        TextView TxtNumRadif;
        Button BtnPrint;
        Button BtnDischarge;
        Button BtnFuture;
        Button BtnCount;
        Button BtnCancel;
        Button BtnWithdraw;

        /**
         * Looks up every view once per holder, so binding avoids repeated findViewById calls. Lookups that
         * find nothing yield null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            ItemListLayout = itemView.findViewById(R.id.list_layout);
            TxtCompanyName = itemView.findViewById(R.id.comapny_name);
            TxtGhabzType = itemView.findViewById(R.id.txt_lItem_ghabzTypeName);
            TxtRadifHeader = itemView.findViewById(R.id.txt_lItem_radifHeader);
            TxtGhabzState = itemView.findViewById(R.id.txt_lItem_gholakGhabzState);
            TxtGhabzStateRow = itemView.findViewById(R.id.txt_lItem_ghabzStateRow);
            TxtGhabzDate = itemView.findViewById(R.id.txt_lItem_ghabzDate);
            TxtGhollakSerial = itemView.findViewById(R.id.txt_lItem_ghollakSerial);
            TxtGhollakNo = itemView.findViewById(R.id.txt_lItem_ghollakNo);
            TxtGhollakTakhlieTypeName = itemView.findViewById(R.id.txt_lItem_ghollakTakhlieTypeName);
            TxtRadif = itemView.findViewById(R.id.txt_lItem_radif);
            TxtMonthTypeName = itemView.findViewById(R.id.txt_lItem_monthTypeName);
            TxtYear = itemView.findViewById(R.id.txt_lItem_year);
            TxtEhdakonandeh = itemView.findViewById(R.id.txt_lItem_ehdakonandeh);
            TxtAmount = itemView.findViewById(R.id.txt_lItem_amount);
            TxtMobile = itemView.findViewById(R.id.txt_lItem_mobile);
            TxtAddress = itemView.findViewById(R.id.txt_lItem_address);
            TxtNumRadif = itemView.findViewById(R.id.txt_lItem_num_radif);
            BtnPrint = itemView.findViewById(R.id.btn_lItem_print);
            BtnDischarge = itemView.findViewById(R.id.btn_lItem_discharge);
            BtnFuture = itemView.findViewById(R.id.btn_lItem_future);
            BtnCount = itemView.findViewById(R.id.btn_lItem_count);
            BtnCancel = itemView.findViewById(R.id.btn_lItem_cancel);
            BtnWithdraw = itemView.findViewById(R.id.btn_lItem_withdraw);
        }
    }
}
