/*
 * Bottom sheet that edits a person's contact fields. The caller sets PersonId, and optionally
 * source and a listener, before showing it. onCreateDialog inflates the layout, locks the sheet,
 * stretches it to full window height on show, and fills the fields from GET_PersonContactInfo_URL.
 * Submit checks the mobile number and posts all nine fields to EDIT_PersonContactInfo_URL. On a
 * confirmed save it notifies the listener, reloads TahvilGhollakActivity's phone lists when source
 * is 2, and dismisses.
 */
package org.cyririo.ghollakyar.BottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;
import org.json.JSONException;
import org.json.JSONObject;

public class BtsEditContactInfo extends BottomSheetDialogFragment {

    /**
     * Static, so it holds whichever dialog onCreateDialog built most recently.
     */
    public static Dialog dialog;

    // Callback interface
    public interface OnContactInfoUpdatedListener {
        /**
         * Called only after the server confirms the save, and before dismiss.
         */
        void onContactInfoUpdated();
    }

    // PersonId - باید قبل از نمایش ست شود
    public long PersonId = -1;
    // Source - مشخص کردن منبع فراخوانی (2=TahvilGhollakActivity)
    public int source = 0;

    // UI Components
    private EditText EdtTell, EdtMobile, EdtMobile2, EdtAddress;
    private EditText EdtHomeTell, EdtHomeAddr, EdtOfficeTell, EdtFax, EdtOfficeAddr;
    /**
     * Disabled while a save request is in flight and re-enabled in both callbacks, so a second tap
     * cannot send a duplicate request.
     */
    private Button BtnSubmit;
    /**
     * Shown only when loading the existing contact info fails.
     */
    private TextView TxtMessage;

    // Callback
    private OnContactInfoUpdatedListener updateListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnContactInfoUpdatedListener(OnContactInfoUpdatedListener listener) {
        this.updateListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottomsheet_edit_contact_info, null);
        dialog.setContentView(view);

        Lib.lockBottomSheet(dialog);

        // Find views
        EdtTell = view.findViewById(R.id.bts_edt_tell);
        EdtMobile = view.findViewById(R.id.bts_edt_mobile);
        EdtMobile2 = view.findViewById(R.id.bts_edt_mobile2);
        EdtAddress = view.findViewById(R.id.bts_edt_address);
        EdtHomeTell = view.findViewById(R.id.bts_edt_homeTell);
        EdtHomeAddr = view.findViewById(R.id.bts_edt_homeAddr);
        EdtOfficeTell = view.findViewById(R.id.bts_edt_officeTell);
        EdtFax = view.findViewById(R.id.bts_edt_fax);
        EdtOfficeAddr = view.findViewById(R.id.bts_edt_officeAddr);
        TxtMessage = view.findViewById(R.id.bts_txt_message);
        BtnSubmit = view.findViewById(R.id.bts_btn_submit);

        // Auto expand to full height
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The sheet's container is found through Material's design_bottom_sheet id; if it
                // is absent, the sheet keeps its default size and state.
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

                    // Set sheet height to full screen height
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    // The height comes from the default display's metrics. If the fragment has no
                    // activity, the height is left unchanged but the sheet is still expanded
                    // below.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    if (getActivity() != null) {
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int windowHeight = displayMetrics.heightPixels;

                        if (layoutParams != null) {
                            layoutParams.height = windowHeight;
                        }
                        bottomSheet.setLayoutParams(layoutParams);
                    }

                    // Set state to expanded
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Load existing data
        loadPersonContactInfo();

        // Submit button click
        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContactInfo();
            }
        });

        return dialog;
    }

    private void loadPersonContactInfo() {
        // With the default PersonId of -1, nothing is requested and the fields stay empty.
        if (PersonId <= 0) return;

        JSONObject body = ApiRequests.body()
                .num("id", PersonId)
                .build();

        JsonObjectRequest request = ApiRequests.jsonObjectPost(
                Master.GET_PersonContactInfo_URL(),
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Fields may be wrapped in "Data" or "data", or sit on the response
                        // itself; the lookups fall back in that order, so a flat response is read
                        // directly.
                        JSONObject data = response.optJSONObject("Data");
                        if (data == null) data = response.optJSONObject("data");
                        if (data == null) data = response;

                        if (data != null) {
                            // On Android's org.json, optString yields "" for missing keys and
                            // "null" for JSON null. setFieldText skips both, so those fields keep
                            // their current text.
                            setFieldText(EdtTell, data.optString("Tell"));
                            setFieldText(EdtMobile, data.optString("Mobile"));
                            setFieldText(EdtMobile2, data.optString("Mobile2"));
                            setFieldText(EdtAddress, data.optString("Address"));
                            setFieldText(EdtHomeTell, data.optString("HomeTell"));
                            setFieldText(EdtHomeAddr, data.optString("HomeAddr"));
                            setFieldText(EdtOfficeTell, data.optString("OfficeTell"));
                            setFieldText(EdtFax, data.optString("Fax"));
                            setFieldText(EdtOfficeAddr, data.optString("OfficeAddr"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (TxtMessage != null) {
                            TxtMessage.setVisibility(View.VISIBLE);
                            TxtMessage.setText("خطا در دریافت اطلاعات تماس");
                        }
                    }
                }
        );

        // 30-second timeout with zero retries, so each request is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * Leaves the field untouched for null, empty or the exact text "null". Filled text is never
     * cleared by a later load.
     */
    private void setFieldText(EditText field, String value) {
        if (field != null && value != null && !value.equals("null") && !value.isEmpty()) {
            field.setText(value);
        }
    }

    private void submitContactInfo() {
        // The same guard as the load step: without a positive id, nothing is sent.
        if (PersonId <= 0) {
            Toast.makeText(Master.MASTER_CONTEXT, "شناسه نیکوکار نامعتبر است", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get values
        String tell = Lib.englishNumber(EdtTell.getText().toString().trim());
        String mobile = Lib.englishNumber(EdtMobile.getText().toString().trim());
        String mobile2 = Lib.englishNumber(EdtMobile2.getText().toString().trim());
        String address = EdtAddress.getText().toString().trim();
        String homeTell = Lib.englishNumber(EdtHomeTell.getText().toString().trim());
        String homeAddr = EdtHomeAddr.getText().toString().trim();
        String officeTell = Lib.englishNumber(EdtOfficeTell.getText().toString().trim());
        String fax = Lib.englishNumber(EdtFax.getText().toString().trim());
        String officeAddr = EdtOfficeAddr.getText().toString().trim();

        // Basic validation
        if (!mobile.isEmpty() && (!mobile.startsWith("09") || mobile.length() != 11)) {
            Toast.makeText(Master.MASTER_CONTEXT, "شماره تلفن همراه نامعتبر است", Toast.LENGTH_SHORT).show();
            return;
        }

        // Build request body
        JSONObject body = new JSONObject();
        try {
            body.put("PersonId", PersonId);
            body.put("Tell", tell);
            body.put("Mobile", mobile);
            body.put("Mobile2", mobile2);
            body.put("Address", address);
            body.put("HomeTell", homeTell);
            body.put("HomeAddr", homeAddr);
            body.put("OfficeTell", officeTell);
            body.put("Fax", fax);
            body.put("OfficeAddr", officeAddr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BtnSubmit.setEnabled(false);

        JsonObjectRequest request = ApiRequests.jsonObjectPost(
                Master.EDIT_PersonContactInfo_URL(),
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        BtnSubmit.setEnabled(true);

                        // Success needs both IsSuccess true and a Data value of "true" in any
                        // letter case; either one alone falls through to the error branch.
                        boolean isSuccess = response.optBoolean("IsSuccess", false);
                        String state = response.optString("Data", "");

                        if (isSuccess && state.equalsIgnoreCase("True")) {
                            Toast.makeText(Master.MASTER_CONTEXT, "اطلاعات تماس با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

                            // Notify listener
                            if (updateListener != null) {
                                updateListener.onContactInfoUpdated();
                            }

                            // از منبع TahvilGhollakActivity - لیست تلفن‌ها را بروزرسانی کن
                            if (source == 2) { // TahvilGhollakActivity
                                // These static calls reload the phone and mobile lists that
                                // TahvilGhollakActivity holds, and run only when the sheet was
                                // opened from there.
                                TahvilGhollakActivity.Get_Person_Tells_From_Server();
                                TahvilGhollakActivity.Get_Person_Mobiles_From_Server();
                            }

                            // Dismissed only after the listener and list refresh have run.
                            dismiss();
                        } else {
                            // Shows the server's Message, or a default error text when the key is
                            // absent.
                            String message = response.optString("Message", "خطا در ذخیره اطلاعات");
                            Toast.makeText(Master.MASTER_CONTEXT, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Re-enabled so the user can try again after a network or server failure.
                        BtnSubmit.setEnabled(true);
                        Toast.makeText(Master.MASTER_CONTEXT, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Zero retries here also keeps a timed-out save from being posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
