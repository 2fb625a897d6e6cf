/*
 * Collects a person, a ghollak serial, a takhlie type, a ghollak type and an amount, then POSTs
 * them as JSON to Master.CreateGhollakGhabz_URL(). When the server returns a non-zero id, it opens
 * GhabzCreateResultActivty with those values and closes itself. onCreate binds the views, starts
 * the asynchronous ghollak-type download, fills the fixed takhlie-type list synchronously and
 * wires the listeners. The person and the chosen ghollak type live in static fields shared by
 * every instance; the chosen type is written only when the ghollak-type spinner closes, and
 * onDestroy clears the selection. Both network calls go through Master.REQUEST_QUEUE with a
 * 60-second timeout and no retries.
 */
package org.cyririo.ghollakyar.Activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhollakTakhlieType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhollakType;
import org.cyririo.ghollakyar.BottomSheet.BtsAddPerson;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhollakTakhlieTypeViewModel;
import org.cyririo.ghollakyar.Model.GhollakTypeViewModel;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhabzEditActivity extends BaseActivity {
    /**
     * Static anchor for every error message and for the saving snackbar; it points at the layout
     * of the most recently created instance.
     */
    public static LinearLayout MainLayout;

    public RelativeLayout LayoutBack;
    public RelativeLayout LayoutAddPerson;
    public RelativeLayout LayoutSearchPerson;
    /**
     * Static like MainLayout, so it refers to the view of the latest instance; nothing in this
     * class writes its text.
     */
    public static TextView TxtPersonFullName;
    public EditText EdtGhollakId;

    private CustomSpinner SpinnerGhollakTakhlieType;
    private ImageView ImgSpinnerGhollakTakhlieType;

    /**
     * Static list rebuilt on each non-empty download; index 0 is always the -1 placeholder added
     * before the server items.
     */
    public static ArrayList<GhollakTypeViewModel> GhollakTypeList = new ArrayList<GhollakTypeViewModel>();
    public static CustomSpinner GhollakTypeSpinner;
    public ImageView ImgGhollakTypeSpinner;
    public EditText EdtGhabzAmount;

    public Button BtnSubmit;

    /**
     * 0 means no person is chosen, and submit refuses to continue while it is 0; onDestroy puts it
     * back to 0.
     */
    public static long PersonId =0;
    public static String PersonFullName ="";
    public static long GhollakId =0 ;
    /**
     * Only read here, when it is copied into the result screen's intent; onDestroy does not reset
     * it.
     */
    public static long Radif = 0;
    public static long GhabzAmount = 0;
    public static String Ehdakonandeh = "";

    public static String GhollakTypeId="";
    /**
     * String form of the chosen GhollakTypeId, sent as GholakTypeId; "-1" or empty means nothing
     * chosen and blocks submit.
     */
    public static String SelectedGhollakType="-1";

    private Snackbar snackbar;
    /**
     * Set in onCreate and set to null again in onDestroy, so it is only usable while an instance
     * is alive.
     */
    public static FragmentManager FragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_edit_takhlie);

        MainLayout = findViewById(R.id.layout_main);

        LayoutBack = findViewById(R.id.layout_back);
        LayoutAddPerson = findViewById(R.id.layout_addPerson);
        LayoutSearchPerson = findViewById(R.id.layout_searchPerson);

        TxtPersonFullName = findViewById(R.id.txt_personFullName);
        EdtGhollakId = findViewById(R.id.edt_ghollakNo);

        SpinnerGhollakTakhlieType = findViewById(R.id.spinner_ghollakTakhlie_Type);
        ImgSpinnerGhollakTakhlieType = findViewById(R.id.img_spinner_ghollak_Takhlie_Type);

        GhollakTypeSpinner = findViewById(R.id.spinner_bts_a_newghabz_ghollak_type);
        ImgGhollakTypeSpinner = findViewById(R.id.img_bts_a_myghabz_filter_MonthType_dropDown);

        EdtGhabzAmount = findViewById(R.id.edt_ghabzAmount);

        BtnSubmit = findViewById(R.id.btn_submit);

        FragmentManager = getSupportFragmentManager();

        LayoutSearchPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsSearchPerson btsSearchPerson = new BtsSearchPerson();
                btsSearchPerson.source =2;
                btsSearchPerson.show(getSupportFragmentManager(), "GhabzEditActivity-SearchPerson");
            }
        });

        // Get_GhollakTypes only queues a request and returns, so the ghollak-type spinner is still
        // empty when the next lines run; Fill_GhollakTakhlieType_DropDown fills its spinner
        // immediately.
        Get_GhollakTypes();
        Fill_GhollakTakhlieType_DropDown();


        GhollakTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // Rotates the dropdown arrow by half a turn over 300 ms while the list is open;
                // the close handler turns it back.
                ObjectAnimator.ofFloat(ImgGhollakTypeSpinner, "Rotation",0, 180).setDuration(300).start();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator.ofFloat(ImgGhollakTypeSpinner, "Rotation",180, 0).setDuration(300).start();

                // Reads the id of the item left selected when the list closes; this handler is the
                // only code in this class that writes SelectedGhollakType.
                String tmpGhollakTypeId = String.valueOf(((GhollakTypeViewModel) spinner.getSelectedItem()).GhollakTypeId);
                if (!tmpGhollakTypeId.isEmpty() || tmpGhollakTypeId.equals("-1")) {
                    GhabzEditActivity.SelectedGhollakType = tmpGhollakTypeId;
                }
            }
        });

        LayoutAddPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsAddPerson btsAddPerson = new BtsAddPerson();
                btsAddPerson.source =2;
                btsAddPerson.show(getSupportFragmentManager(), "GhabzEditActivity-AddPerson");
            }
        });


        // Reformats the amount with thousands separators while typing
        EdtGhabzAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Detaching the watcher before setText stops afterTextChanged from firing again on
                // its own rewrite; it is re-attached at the end, and moving the cursor to the end
                // keeps typing going after the new separators.
                EdtGhabzAmount.removeTextChangedListener(this);
                String amountText = EdtGhabzAmount.getText().toString();
                if (!TextUtils.isEmpty(amountText)) {
                    String formatted = Lib.formatAmount(amountText);
                    EdtGhabzAmount.setText(formatted);
                    EdtGhabzAmount.setSelection(formatted.length());
                }
                EdtGhabzAmount.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (person, serial, amount, ghollak type, bab); the
                // first failure shows its message and returns before any snackbar or request
                // exists.
                if (Lib.isNetworkReachable(GhabzEditActivity.this)) {
                    try {

                        if (GhabzEditActivity.PersonId == 0) {
                            Lib.bottomErrorMessage(MainLayout, "نیکوکار انتخاب نشده است");
                            return;
                        }

                        if (EdtGhollakId.getText().toString().isEmpty()) {
                            Lib.bottomErrorMessage(MainLayout, "سریال قلک مشخص نشده است");
                            return;
                        }

                        // Parsed as an int: text such as "12a" or a serial above Integer.MAX_VALUE
                        // throws NumberFormatException, which the catch below turns into the
                        // generic error message.
                        GhabzEditActivity.GhollakId = Integer.parseInt(EdtGhollakId.getText().toString());


                        int MonthTypeId = ((GhollakTakhlieTypeViewModel) SpinnerGhollakTakhlieType.getSelectedItem()).GhollakTakhlieTypeId;

                        // Example: with the placeholder at position 0 still selected the id is -1,
                        // so 7 is sent, the same id as the last fixed option.
                        if(MonthTypeId==-1)
                            MonthTypeId = 7;

                        if(EdtGhabzAmount.getText().toString().isEmpty())
                        {
                            Lib.bottomErrorMessage(MainLayout, "مبلغ قبض وارد نشده است");
                            return;
                        }

                        // Example: "1,250,000" becomes "1250000" after the separators are
                        // stripped, and then 1250000.
                        GhabzAmount = Long.parseLong(EdtGhabzAmount.getText().toString().replaceAll(",", ""));

                        // setSelection during the download does not write SelectedGhollakType, so
                        // the user must open and close the ghollak-type spinner in this visit for
                        // this check to pass.
                        if (SelectedGhollakType.isEmpty() || SelectedGhollakType.equals("-1")) {
                            Lib.bottomErrorMessage(MainLayout, "نوع قلک وارد نشده است");
                            return;
                        }

                        if(GhollakTypeSpinner.getSelectedItem().toString().isEmpty())
                        {
                            Lib.bottomErrorMessage(MainLayout, "باب مشخص نشده است");
                            return;
                        }

                        // Indefinite, so it stays until the response, the error listener or the
                        // catch block dismisses it.
                        snackbar = Snackbar
                                .make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);

                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();

                        final JSONObject jsonObject = new JSONObject();
                        // MAMOR_ID comes from the shared preferences, with "-1" when it is absent;
                        // the other values come from the fields checked above.
                        jsonObject.put("MamorId", Master.PREFERENCES.getString("MAMOR_ID", "-1"));
                        jsonObject.put("PersonId", GhabzEditActivity.PersonId);
                        jsonObject.put("GholakId", GhabzEditActivity.GhollakId);
                        jsonObject.put("GholakTypeId", SelectedGhollakType);
                        jsonObject.put("MonthTypeId", MonthTypeId);
                        jsonObject.put("Amount", GhabzAmount);

                        final String requestBody = jsonObject.toString();

                        // The whole response body is taken as the new ghabz id.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.CreateGhollakGhabz_URL(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String GhabzId) {
                                snackbar.dismiss();

                                // A response of "0" leaves the user on this screen with an error.
                                // Otherwise the extras are copied from the static fields before
                                // finish, because finish leads to onDestroy, which resets most of
                                // them.
                                if (Long.parseLong(GhabzId) != 0) {
                                    Intent intent = new Intent(GhabzEditActivity.this, GhabzCreateResultActivty.class);
                                    intent.putExtra("PersonId", GhabzEditActivity.PersonId);
                                    intent.putExtra("GhabzId", Long.parseLong(GhabzId));
                                    intent.putExtra("GholakId", GhabzEditActivity.GhollakId);
                                    intent.putExtra("Radif", GhabzEditActivity.Radif);
                                    intent.putExtra("Ehdakonandeh", GhabzEditActivity.PersonFullName);
                                    intent.putExtra("GhabzAmount", GhabzEditActivity.GhabzAmount);
                                    intent.putExtra("GholakTypeId", GhabzEditActivity.SelectedGhollakType);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "هنگام ایجاد قبض خطایی رخ داد");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                snackbar.dismiss();
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                            }
                        }
                        ) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    // Sends the JSON text as UTF-8 bytes, matching the charset
                                    // declared in getBodyContentType.
                                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    return null;
                                }
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }
                        };
                        // 60000 ms timeout with 0 retries: one attempt, waiting at most a minute
                        // before the error listener runs.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(stringRequest);
                    } catch (Exception ex) {
                        // snackbar is still null if the exception happens before it is created on
                        // the first submit.
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }

            }
        });

        // Only animates the arrow; the takhlie type is read straight from the spinner at submit
        // time.
        SpinnerGhollakTakhlieType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator.ofFloat(ImgSpinnerGhollakTakhlieType, "Rotation",0, 180).setDuration(300).start();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator.ofFloat(ImgSpinnerGhollakTakhlieType, "Rotation",180, 0).setDuration(300).start();
            }
        });

        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the system back button.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reset the person, ghollak and type selection so the next visit starts empty, while a
        // screen that only stopped keeps them. Radif and GhabzAmount are not reset and carry over.
        GhabzEditActivity.PersonId = 0;
        GhabzEditActivity.PersonFullName = "";
        GhabzEditActivity.GhollakId = 0;
        GhabzEditActivity.SelectedGhollakType = "-1";
        // Cleared together with the selection, so code using this field after the screen is gone
        // finds null.
        GhabzEditActivity.FragmentManager =null;
    }

    /**
     * Downloads the ghollak types, rebuilds GhollakTypeList with a leading placeholder and binds
     * it to GhollakTypeSpinner, then preselects the type filtered on GhollakListActivity.
     */
    public void Get_GhollakTypes() {
        // With no network it queues nothing and shows no message, so the ghollak-type spinner
        // stays empty.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_GhollakTypes_URL(), null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // An empty array shows a message and leaves both the list and the spinner as
                    // they were.
                    if (response.length() != 0) {
                        try {

                            GhollakTypeList.clear();
                            // Placeholder with id -1 at position 0; submit treats -1 as no type
                            // chosen.
                            GhollakTypeList.add(new GhollakTypeViewModel(-1, "انتخاب همه"));

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);

                                int GhollakTypeId = jsonObject.getInt("GholakTypeId");
                                String GhollakTypeName = jsonObject.getString("GholakTypeName");
                                // These values are discarded, but getBoolean still throws
                                // JSONException when a key is missing or not a boolean. That ends
                                // the loop with a partly filled list and skips setting the
                                // adapter.
                                jsonObject.getBoolean("YekbarMasraf");
                                jsonObject.getBoolean("Active");
                                GhollakTypeList.add(new GhollakTypeViewModel(GhollakTypeId, GhollakTypeName));
                            }

                            if (GhollakTypeList.size() > 0) {

                                // The adapter is built over the static list itself, so later
                                // changes to GhollakTypeList affect what this adapter shows.
                                GhollakTypeSpinner.setAdapter(new AdapterGhollakType(GhabzEditActivity.this, R.layout.spinner_item, GhollakTypeList));
                                // Preselect the type filtered on GhollakListActivity. If several
                                // items match, the last one wins; if none match, the first type is
                                // selected. Either way SelectedGhollakType is not changed.
                                int selectedPosition = -1;
                                // Example: with FilteredGhollakTypeId "3" and ids [-1, 2, 3], the
                                // match is at index 2, so the spinner shows the third item.
                                for (int i = 0; i < GhollakTypeList.size(); i++) {
                                    String tmpGhollakTypeId = String.valueOf(GhollakTypeList.get(i).GhollakTypeId);
                                    if (tmpGhollakTypeId.equals(GhollakListActivity.FilteredGhollakTypeId)) {
                                        selectedPosition = i;

                                    }
                                }

                                if (selectedPosition != -1)
                                    GhollakTypeSpinner.setSelection(selectedPosition);
                                else
                                    GhollakTypeSpinner.setSelection(0);
                            }

                        } catch (JSONException e) {
                            // Shows the raw exception text to the user rather than a fixed
                            // message.
                            Lib.bottomErrorMessage(MainLayout, e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی برای نوع قلک یافت نشد");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Also covers timeouts, since the retry policy below allows only one attempt.
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    Log.i("Error", error.toString());
                    error.printStackTrace();
                }
            });

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }

    }

    /**
     * Fills the takhlie-type spinner from a fixed local list, with no network call, and selects
     * its placeholder.
     */
    public void Fill_GhollakTakhlieType_DropDown() {

        ArrayList<GhollakTakhlieTypeViewModel> list = new ArrayList<GhollakTakhlieTypeViewModel>();
        // Position 0 holds id -1, which submit maps to 7; the real options are ids 1 to 7.
        list.add(new GhollakTakhlieTypeViewModel(-1,"انتخاب همه"));
        list.add(new GhollakTakhlieTypeViewModel(1,"یک ماهه"));
        list.add(new GhollakTakhlieTypeViewModel(2,"دو ماهه"));
        list.add(new GhollakTakhlieTypeViewModel(3,"سه ماهه"));
        list.add(new GhollakTakhlieTypeViewModel(4,"چهار ماهه"));
        list.add(new GhollakTakhlieTypeViewModel(5,"شش ماهه"));
        list.add(new GhollakTakhlieTypeViewModel(6,"یکساله"));
        list.add(new GhollakTakhlieTypeViewModel(7,"متفرقه"));


        //Add to spinner
        if (list.size() > 0) {
            SpinnerGhollakTakhlieType.setAdapter(new AdapterGhollakTakhlieType(this, R.layout.spinner_item, list));
        }

        // Starts on the placeholder, so a submit without a choice sends MonthTypeId 7.
        SpinnerGhollakTakhlieType.setSelection(0);

    }
}
