/*
 * Requires a name and family, and accepts the mobile only when it is empty or has the 09 prefix
 * and 11 characters. It then POSTs the form with the agent's MAMOR_ID to Master.AddPerson_URL
 * through stringPost. The plain-text reply is parsed as the new PersonId, and only a positive
 * value counts as success. The id and full name are then written straight into static fields of
 * the target screen, PersonCreateResultActivity is started, and the sheet closes. The submit
 * button is disabled while the request runs.
 */
package org.cyririo.ghollakyar.BottomSheet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.ghollakyar.Activity.GhabzEditActivity;
import org.cyririo.ghollakyar.Activity.PersonCreateResultActivity;
import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;

/**
 * New person form. The server answers the new PersonId; the person is then set on the screen named
 * by source (2 = GhabzEditActivity, 3 = TahvilGhollakActivity), as a pick in BtsSearchPerson would,
 * and PersonCreateResultActivity shows the new code.
 */
public class BtsAddPerson extends BottomSheetDialogFragment {

    /**
     * The caller sets this before showing the sheet. Any value other than 2 or 3 updates no screen
     * and only opens the result screen.
     */
    public int source = 0;
    private BottomSheetDialog BtsDialog;
    private EditText EdtName, EdtFamily, EdtMobile, EdtAddress;
    private Button BtnSubmit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottomsheet_add_person, null);
        BtsDialog.setContentView(view);

        EdtName = view.findViewById(R.id.edt_bts_name);
        EdtFamily = view.findViewById(R.id.edt_bts_family);
        EdtMobile = view.findViewById(R.id.edt_bts_mobile);
        EdtAddress = view.findViewById(R.id.edt_bts_address);
        BtnSubmit = view.findViewById(R.id.btn_bts_submit);

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_Person();
            }
        });
        return BtsDialog;
    }

    private void Add_Person() {
        String name = EdtName.getText().toString().trim();
        String family = EdtFamily.getText().toString().trim();
        // Only the mobile goes through englishNumber. Name, family and address are sent as typed,
        // trimmed.
        String mobile = Lib.englishNumber(EdtMobile.getText().toString().trim());
        if (name.isEmpty() || family.isEmpty()) {
            Toast.makeText(getContext(), "نام و نام خانوادگی را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length is checked after normalization. "09" followed by nine digits passes, while
        // ten digits without the leading 0 fail the prefix test.
        if (!mobile.isEmpty() && (!mobile.startsWith("09") || mobile.length() != 11)) {
            Toast.makeText(getContext(), "شماره تلفن همراه نامعتبر است", Toast.LENGTH_SHORT).show();
            return;
        }
        BtnSubmit.setEnabled(false);
        StringRequest request = ApiRequests.stringPost(Master.AddPerson_URL(),
                ApiRequests.body().str("Name", name).str("Family", family).str("Mobile", mobile)
                        .str("Address", EdtAddress.getText().toString().trim())
                        .num("MamorId", Master.PREFERENCES.getString("MAMOR_ID", "-1")).build(),
                response -> {
                    BtnSubmit.setEnabled(true);
                    long personId;
                    try {
                        // The reply is trimmed before parsing. "57\n" gives 57, but a quoted
                        // "\"57\"" or any other text gives 0 and counts as a failure.
                        personId = Long.parseLong(response.trim());
                    } catch (NumberFormatException e) {
                        personId = 0;
                    }
                    // Zero or a negative id is rejected the same way as text that does not parse.
                    if (personId <= 0) {
                        Toast.makeText(getContext(), "خطا در ثبت نیکوکار", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String fullName = name + " " + family;
                    // These are static members of the target activity. Its TxtPersonFullName view
                    // must already exist, so that screen has to be open beneath the sheet.
                    if (source == 2) {
                        GhabzEditActivity.PersonId = personId;
                        GhabzEditActivity.PersonFullName = fullName;
                        GhabzEditActivity.TxtPersonFullName.setText(fullName);
                    } else if (source == 3) {
                        // Beyond the name, this target also fills the receiver field, clears
                        // Address, and loads the new person's mobiles from the server.
                        TahvilGhollakActivity.PersonId = personId;
                        TahvilGhollakActivity.TxtPersonFullName.setText(fullName);
                        TahvilGhollakActivity.EdtTahvilGirande.setText(fullName);
                        TahvilGhollakActivity.Address = "";
                        TahvilGhollakActivity.Get_Person_Mobiles_From_Server();
                    }
                    Intent resultIntent = new Intent(getActivity(), PersonCreateResultActivity.class);
                    resultIntent.putExtra("PersonId", personId);
                    resultIntent.putExtra("PersonFullName", fullName);
                    // The result screen is started before the sheet is dismissed, while
                    // getActivity still returns the host.
                    startActivity(resultIntent);
                    dismiss();
                },
                error -> {
                    BtnSubmit.setEnabled(true);
                    Toast.makeText(getContext(), "خطا در ثبت نیکوکار", Toast.LENGTH_SHORT).show();
                });
        // The request has a 60000 ms timeout and 0 retries, so the new person is POSTed once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
