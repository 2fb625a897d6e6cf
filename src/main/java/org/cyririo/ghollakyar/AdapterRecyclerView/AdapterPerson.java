/*
 * Lists PersonListViewModel entries in list_item_person rows and, on a tap, hands the chosen
 * person to the screen selected by the Source given to the constructor. onBindViewHolder fills the
 * id, the full name and twelve detail fields, showing "-" for empty or literal "null" values, and
 * sets a click listener on the row. Source 1 or 2 writes the person into static members of
 * GhabzEditActivity. Source 3 writes the person into TahvilGhollakActivity and resets its address
 * so it can be picked again through AdapterPersonAddress. Both paths dismiss
 * BtsSearchPerson.Dialog.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.ghollakyar.Activity.GhabzEditActivity;
import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Model.PersonListViewModel;
import org.cyririo.ghollakyar.R;

public class AdapterPerson extends RecyclerView.Adapter<AdapterPerson.ViewHolder> {

    private ArrayList<PersonListViewModel> PersonList = new ArrayList<>();
    /**
     * Chooses what the click listener does: 1 and 2 go to GhabzEditActivity, 3 goes to
     * TahvilGhollakActivity, and any other value makes a tap do nothing. setItems leaves it
     * unchanged, so it stays fixed for the adapter's lifetime.
     */
    private int Source = 0;

    public AdapterPerson(ArrayList<PersonListViewModel> list, int source) {
        PersonList = list;
        Source = source;
    }

    /**
     * Only swaps the reference and does not notify RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method for the new list to show.
     */
    public void setItems(ArrayList<PersonListViewModel> list) {
        PersonList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View hView = inflater.inflate(R.layout.list_item_person, parent, false);

        return new ViewHolder(hView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PersonListViewModel item = PersonList.get(position);

        holder.TxtPersonId.setText(Lib.persianNumber(String.valueOf(item.PersonId)));

        // Adds a separating space only when neither part already supplies one, so Name "X " and
        // Family "Y" give "X Y" rather than a double space. Name and Family must not be null.
        if (!item.Name.endsWith(" ") && !item.Family.startsWith(" "))
            holder.TxtPersonFullName.setText(item.Name + " " + item.Family);
        else
            holder.TxtPersonFullName.setText(item.Name + item.Family);

        // Each of these twelve fields is shown as given unless it is empty or the literal text
        // "null", in which case it shows "-". Every branch sets text, so a recycled row never
        // keeps old values. The model must supply non-null strings, because isEmpty is called on
        // each field.
        if (!item.NationalCode.isEmpty() && !item.NationalCode.equals("null")) { holder.TxtNationalCode.setText(item.NationalCode);} else { holder.TxtNationalCode.setText("-"); }
        if (!item.FatherName.isEmpty() && !item.FatherName.equals("null")) { holder.TxtFatherName.setText(item.FatherName);} else { holder.TxtFatherName.setText("-"); }

        if (!item.Job.isEmpty() && !item.Job.equals("null")) { holder.TxtJob.setText(item.Job);                   } else { holder.TxtJob.setText("-"); }
        if (!item.Tell.isEmpty() && !item.Tell.equals("null")) { holder.TxtTell.setText(item.Tell);               } else { holder.TxtTell.setText("-"); }
        if (!item.Mobile.isEmpty() && !item.Mobile.equals("null")) { holder.TxtMobile.setText(item.Mobile);               } else { holder.TxtMobile.setText("-"); }
        if (!item.Mobile2.isEmpty() && !item.Mobile2.equals("null")) { holder.TxtMobile2.setText(item.Mobile2);               } else { holder.TxtMobile2.setText("-"); }
        if (!item.HomeTell.isEmpty() && !item.HomeTell.equals("null")) { holder.TxtHomeTell.setText(item.HomeTell);               } else { holder.TxtHomeTell.setText("-"); }
        if (!item.OfficeTell.isEmpty() && !item.OfficeTell.equals("null")) { holder.TxtOfficeTell.setText(item.OfficeTell);               } else { holder.TxtOfficeTell.setText("-"); }
        if (!item.Fax.isEmpty() && !item.Fax.equals("null")) { holder.TxtFax.setText(item.Fax);               }           else { holder.TxtFax.setText("-"); }
        if (!item.Address.isEmpty() && !item.Address.equals("null")) { holder.TxtAddress.setText(item.Address);               } else { holder.TxtAddress.setText("-"); }
        if (!item.HomeAddr.isEmpty() && !item.HomeAddr.equals("null")) { holder.TxtHomeAddr.setText(item.HomeAddr);               } else { holder.TxtHomeAddr.setText("-"); }
        if (!item.OfficeAddr.isEmpty() && !item.OfficeAddr.equals("null")) { holder.TxtOfficeAddr.setText(item.OfficeAddr);               } else { holder.TxtOfficeAddr.setText("-"); }

        // A new listener is set on every bind and replaces the one left from the row's previous
        // item, so the final item captured here is always the item now shown.
        holder.MainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Source) {
                    // Case 1 has no body and falls through, so Source 1 and Source 2 behave the
                    // same.
                    case 1:                 //GhabzEditActivity
                    case 2: {
                        // These are static members of GhabzEditActivity, written directly instead
                        // of being returned through an intent or a callback.
                        GhabzEditActivity.PersonId = item.PersonId;
                        GhabzEditActivity.PersonFullName = item.Name + " " + item.Family;
                        GhabzEditActivity.TxtPersonFullName.setText(item.Name + " " + item.Family);
                        // The search sheet is dismissed only after the selection is stored, so the
                        // screen already holds the new person when the sheet closes.
                        BtsSearchPerson.Dialog.dismiss();
                        break;
                    }
                    case 3: {               //TahvilGhollakActivity
                        TahvilGhollakActivity.PersonId = item.PersonId;
                        TahvilGhollakActivity.TxtPersonFullName.setText(item.Name + " " + item.Family);
                        TahvilGhollakActivity.EdtTahvilGirande.setText(item.Name + " " + item.Family);
                        // Clearing Address and resetting the label and button text makes the user
                        // pick an address for the newly chosen person; AdapterPersonAddress with
                        // Source 4 fills these in again.
                        TahvilGhollakActivity.Address = "";
                        TahvilGhollakActivity.TxtAddress.setText("آدرس انتخاب نشده است. جهت انتخاب آدرس، روی کلید زیر کلیک کنید");
                        TahvilGhollakActivity.BtnSelectAddress.setText("انتخاب آدرس");
                        BtsSearchPerson.Dialog.dismiss();
                        // Runs after PersonId has been assigned above, so anything this call reads
                        // from that field sees the person just chosen.
                        TahvilGhollakActivity.Get_Person_Mobiles_From_Server();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return PersonList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtPersonId, TxtPersonFullName, TxtNationalCode, TxtFatherName, TxtJob, TxtTell, TxtMobile, TxtMobile2, TxtHomeTell, TxtOfficeTell, TxtFax, TxtAddress, TxtHomeAddr, TxtOfficeAddr;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            TxtPersonId = itemView.findViewById(R.id.txt_lItem_personId);
            TxtPersonFullName = itemView.findViewById(R.id.txt_lItem_personFullName);
            TxtNationalCode = itemView.findViewById(R.id.txt_lItem_nationalCode);
            TxtFatherName = itemView.findViewById(R.id.txt_lItem_fatherName);
            TxtJob = itemView.findViewById(R.id.txt_lItem_job);
            TxtTell = itemView.findViewById(R.id.txt_lItem_tell);
            TxtMobile = itemView.findViewById(R.id.txt_lItem_mobile);
            TxtMobile2 = itemView.findViewById(R.id.txt_lItem_mobile2);
            TxtHomeTell = itemView.findViewById(R.id.txt_lItem_homeTell);
            TxtOfficeTell = itemView.findViewById(R.id.txt_lItem_officeTell);
            TxtFax = itemView.findViewById(R.id.txt_lItem_fax);
            TxtAddress = itemView.findViewById(R.id.txt_lItem_address);
            TxtHomeAddr = itemView.findViewById(R.id.txt_lItem_homeAddr);
            TxtOfficeAddr = itemView.findViewById(R.id.txt_lItem_officeAddr);
        }
    }
}
