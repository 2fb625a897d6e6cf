/*
 * Fills the header from intent extras, then POSTs the PersonId to Master.GET_PersonGholaks_URL as
 * soon as the screen is created. Each array element becomes a GholakReceiverViewModel. The list
 * goes to an AdapterReceiverGholaks whose click listener opens GholakFolderActivity with that
 * box's id, number and type name. The progress bar is hidden on both success and error. An empty
 * result shows an info message rather than an error.
 */
package org.cyririo.ghollakyar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterReceiverGholaks;
import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GholakReceiverViewModel;
import org.cyririo.ghollakyar.R;
import org.json.JSONObject;

/**
 * A receiver's folder: the person passed by GholakFolderActivity and every box handed to them.
 * Tapping a box opens its GholakFolderActivity.
 */
public class ReceiverFolderActivity extends BaseActivity {

    private LinearLayout MainLayout;
    private ProgressBar PrgLoading;
    private RecyclerView RecyclerGholaks;
    /**
     * This stays 0 unless the extras supply it. Without extras, the request is sent with personId
     * 0.
     */
    private long PersonId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_folder);

        MainLayout = findViewById(R.id.layout_main);
        ImageView imgBack = findViewById(R.id.img_back);
        TextView txtPersonName = findViewById(R.id.txt_personName);
        TextView txtMobile = findViewById(R.id.txt_mobile);
        TextView txtStreetName = findViewById(R.id.txt_streetName);
        TextView txtAddress = findViewById(R.id.txt_address);
        PrgLoading = findViewById(R.id.prgBar_loading);
        RecyclerGholaks = findViewById(R.id.recyclerView_receiverGholaks);
        RecyclerGholaks.setLayoutManager(new LinearLayoutManager(this));

        // With no extras, the header fields stay blank and PersonId stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PersonId = extras.getLong("PersonId", 0);
            txtPersonName.setText(extras.getString("PersonName", ""));
            // Only the mobile number goes through Lib.persianNumber. The other fields are shown as
            // received.
            txtMobile.setText(Lib.persianNumber(extras.getString("Mobile", "")));
            txtStreetName.setText(extras.getString("StreetName", ""));
            txtAddress.setText(extras.getString("Address", ""));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This runs from onCreate, so a recreated activity, for example after rotation, fetches
        // the list again.
        Get_Person_Gholaks();
    }

    private void Get_Person_Gholaks() {
        JsonArrayRequest request = ApiRequests.jsonArrayPost(Master.GET_PersonGholaks_URL(),
                ApiRequests.body().num("personId", PersonId).build(),
                response -> {
                    PrgLoading.setVisibility(View.GONE);
                    ArrayList<GholakReceiverViewModel> list = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject item = response.optJSONObject(i);
                        list.add(new GholakReceiverViewModel(
                                item.optLong("GholakPersonId", 0),
                                item.optLong("GholakId", 0),
                                item.optLong("PersonId", PersonId),
                                item.optString("TahvilGirandeh", ""),
                                item.optString("Mobile", ""),
                                item.optString("Address", ""),
                                item.optString("StreetName", ""),
                                item.optString("SabtDate", ""),
                                item.optString("HazfDate", ""),
                                item.optInt("GholakTakhliehTypeId", 0),
                                item.optString("GholakTakhliehTypeName", ""),
                                item.optBoolean("Hazf", false),
                                item.optLong("GholakNo", 0),
                                item.optString("GholakTypeName", "")));
                    }
                    // Each response installs a fresh adapter, replacing anything shown before.
                    RecyclerGholaks.setAdapter(new AdapterReceiverGholaks(list, new AdapterReceiverGholaks.OnGholakClickListener() {
                        @Override
                        public void onOpenGholakClick(GholakReceiverViewModel gholak) {
                            Intent intent = new Intent(ReceiverFolderActivity.this, GholakFolderActivity.class);
                            // The receiving screen reads these keys: GholakId, GholakNo, and
                            // GholakType, which carries the type's name.
                            intent.putExtra("GholakId", gholak.GholakId);
                            intent.putExtra("GholakNo", gholak.GholakNo);
                            intent.putExtra("GholakType", gholak.GholakTypeName);
                            startActivity(intent);
                        }
                    }));
                    // The adapter is set before this check, so an empty result clears the list and
                    // then shows an info message.
                    if (list.isEmpty())
                        Lib.bottomInfoMessage(MainLayout, "قلکی برای این نیکوکار ثبت نشده است");
                },
                error -> {
                    PrgLoading.setVisibility(View.GONE);
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
                });
        // The request has a 60000 ms timeout and 0 retries, so the POST is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
