/*
 * The search text is trimmed, passed through Lib.englishNumber, and rejected when empty. It is
 * then POSTed as "text" to Master.SearchPerson_URL. Each array element becomes a
 * PersonListViewModel with its contact and address fields. The list goes into an AdapterPerson
 * together with source. The static Dialog field lets code outside this fragment reach the open
 * sheet.
 */
package org.cyririo.ghollakyar.BottomSheet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterPerson;
import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.PersonListViewModel;
import org.cyririo.ghollakyar.R;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Person search. The typed text is matched by the server against name, family, mobile and code;
 * AdapterPerson writes the tapped person into the screen named by source and dismisses Dialog.
 */
public class BtsSearchPerson extends BottomSheetDialogFragment {

    /**
     * This field is static, so it can be reached without a reference to the fragment. Every
     * onCreateDialog overwrites it, so it holds the most recently created sheet.
     */
    public static android.app.Dialog Dialog;
    /**
     * The value is passed to AdapterPerson unchanged with each result list.
     */
    public int source = 0;

    private EditText EdtPersonName;
    private ProgressBar PrgLoading;
    private RecyclerView RecyclerPersons;

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        Dialog = dialog;
        View view = View.inflate(getContext(), R.layout.bottomsheet_search_person, null);
        dialog.setContentView(view);

        EdtPersonName = view.findViewById(R.id.edt_bts_personName);
        Button btnSearch = view.findViewById(R.id.btn_bts_search);
        PrgLoading = view.findViewById(R.id.prgBar_bts_loading);
        RecyclerPersons = view.findViewById(R.id.recyclerView_bts_persons);
        RecyclerPersons.setLayoutManager(new LinearLayoutManager(getContext()));
        // The progress bar stays hidden until a search starts.
        PrgLoading.setVisibility(View.GONE);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is normalized before the empty check, as in the other forms.
                String text = Lib.englishNumber(EdtPersonName.getText().toString().trim());
                if (text.isEmpty())
                    Toast.makeText(getContext(), "عبارت جستجو را وارد کنید", Toast.LENGTH_SHORT).show();
                else
                    Search_Persons(text);
            }
        });
        return dialog;
    }

    private void Search_Persons(String text) {
        PrgLoading.setVisibility(View.VISIBLE);
        JsonArrayRequest request = ApiRequests.jsonArrayPost(Master.SearchPerson_URL(),
                ApiRequests.body().str("text", text).build(),
                response -> {
                    PrgLoading.setVisibility(View.GONE);
                    ArrayList<PersonListViewModel> list = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject p = response.optJSONObject(i);
                        // A missing PersonId becomes 0. Missing text fields become empty strings.
                        list.add(new PersonListViewModel(p.optLong("PersonId"), p.optString("Name", ""), p.optString("Family", ""),
                                p.optString("NationalCode", ""), p.optString("FatherName", ""), p.optString("Job", ""),
                                p.optString("Tell", ""), p.optString("Mobile", ""), p.optString("Mobile2", ""),
                                p.optString("HomeTell", ""), p.optString("OfficeTell", ""), p.optString("Fax", ""),
                                p.optString("Address", ""), p.optString("HomeAddr", ""), p.optString("OfficeAddr", "")));
                    }
                    // The toast does not stop the empty adapter from being set next, so earlier
                    // results are cleared.
                    if (list.isEmpty())
                        Toast.makeText(getContext(), "نیکوکاری یافت نشد", Toast.LENGTH_SHORT).show();
                    // Each search installs a new adapter, replacing the previous result list.
                    RecyclerPersons.setAdapter(new AdapterPerson(list, source));
                },
                error -> {
                    PrgLoading.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "خطا در جستجوی نیکوکار", Toast.LENGTH_SHORT).show();
                });
        // The request has a 60000 ms timeout and 0 retries, so each search is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
