/*
 * Lists the agent's streets with a GET to Master.GET_Street_Takhlie_URL. The query carries the
 * stored MAMOR_ID, the trimmed filter text and an empty filterActive. The request runs once when
 * the sheet is created and again on each search tap. Each element becomes a StreetViewModel, and
 * the list goes into an AdapterStreet with source. Failures show a toast and keep the previous
 * list.
 */
package org.cyririo.ghollakyar.BottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterStreet;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.StreetViewModel;
import org.cyririo.ghollakyar.R;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Street picker. Lists the agent's streets whose name holds the typed text; AdapterStreet writes
 * the tapped street into the screen named by source and dismisses BtsDialog.
 */
public class BtsSearchStreet extends BottomSheetDialogFragment {

    /**
     * This field is static so that code outside this fragment can reach the sheet. Every
     * onCreateDialog replaces it with the newest sheet.
     */
    public static BottomSheetDialog BtsDialog;
    public int source = 0;

    private EditText EdtStreetName;
    private ProgressBar PrgLoading;
    private RecyclerView RecyclerStreets;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottomsheet_search_street, null);
        BtsDialog.setContentView(view);

        EdtStreetName = view.findViewById(R.id.edt_bts_streetName);
        Button btnSearch = view.findViewById(R.id.btn_bts_search);
        PrgLoading = view.findViewById(R.id.prgBar_bts_loading);
        RecyclerStreets = view.findViewById(R.id.recyclerView_bts_streets);
        RecyclerStreets.setLayoutManager(new LinearLayoutManager(getContext()));
        PrgLoading.setVisibility(View.GONE);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search_Streets();
            }
        });
        // The first search runs as soon as the sheet is built, while the filter field is still
        // empty.
        Search_Streets();
        return BtsDialog;
    }

    private void Search_Streets() {
        PrgLoading.setVisibility(View.VISIBLE);
        // The filter text is appended after trimming, exactly as typed, and "-1" is sent when no
        // agent id was stored.
        String url = Master.GET_Street_Takhlie_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                + "&filterStreetName=" + EdtStreetName.getText().toString().trim() + "&filterActive=";
        // A GET needs no body, so null is passed for it.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                response -> {
                    PrgLoading.setVisibility(View.GONE);
                    ArrayList<StreetViewModel> list = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject item = response.optJSONObject(i);
                        // A missing StreetId becomes 0, and a missing Active becomes false.
                        list.add(new StreetViewModel(item.optInt("StreetId"), item.optString("StreetName", ""), item.optBoolean("Active")));
                    }
                    // No message is shown for an empty result here. The list simply becomes empty.
                    RecyclerStreets.setAdapter(new AdapterStreet(list, source));
                },
                error -> {
                    PrgLoading.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "خطا در دریافت خیابان ها", Toast.LENGTH_SHORT).show();
                });
        // The request has a 60000 ms timeout and 0 retries, so each street lookup is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
