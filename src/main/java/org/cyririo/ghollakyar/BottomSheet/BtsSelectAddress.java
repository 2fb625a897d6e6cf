/*
 * Builds the sheet and, in the same call, posts the stored PersonId to the person-addresses
 * address. The progress bar is hidden when either the answer or an error arrives. On success each
 * JSON object becomes an AddressListViewModel, and the list goes with Source to
 * AdapterPersonAddress. SetPersonId must be called before the dialog is created, because the
 * request body is built here.
 */
package org.cyririo.ghollakyar.BottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterPersonAddress;
import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.AddressListViewModel;
import org.cyririo.ghollakyar.R;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the addresses of the person set by SetPersonId; AdapterPersonAddress writes the tapped one
 * into the screen named by Source and dismisses BtsDialog.
 */
public class BtsSelectAddress extends BottomSheetDialogFragment {

    /**
     * Replaced on every onCreateDialog, so it refers to the most recently built sheet.
     */
    public static BottomSheetDialog BtsDialog;
    /**
     * Read when the answer arrives, not when the sheet opens, so a change in between reaches the
     * adapter.
     */
    public static int Source = 0;
    /**
     * Stays 0 when SetPersonId is not called first, and 0 is then sent as personId.
     */
    private long PersonId = 0;

    public void SetPersonId(long personId) {
        PersonId = personId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottomsheet_select_address, null);
        BtsDialog.setContentView(view);

        ProgressBar prgLoading = view.findViewById(R.id.prgBar_bts_loading);
        RecyclerView recyclerAddresses = view.findViewById(R.id.recyclerView_bts_addresses);
        recyclerAddresses.setLayoutManager(new LinearLayoutManager(getContext()));

        JsonArrayRequest request = ApiRequests.jsonArrayPost(Master.GET_PersonAddresses_URL(),
                ApiRequests.body().num("personId", PersonId).build(),
                response -> {
                    prgLoading.setVisibility(View.GONE);
                    ArrayList<AddressListViewModel> list = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject item = response.optJSONObject(i);
                        // A missing AddressName or Address key becomes an empty string instead of
                        // failing.
                        list.add(new AddressListViewModel(item.optString("AddressName", ""), item.optString("Address", "")));
                    }
                    recyclerAddresses.setAdapter(new AdapterPersonAddress(list, Source));
                },
                error -> {
                    // On failure no adapter is set, so the list stays empty under the toast.
                    prgLoading.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "خطا در دریافت آدرس ها", Toast.LENGTH_SHORT).show();
                });
        // Waits up to 60 seconds and never resends, so a failure reaches the error callback once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
        return BtsDialog;
    }
}
