/*
 * Collects a form on one screen, checks it field by field, and posts it as JSON to the create URL
 * from Master. When the server answers with a positive id, it opens TahviliCreateResultActivity.
 * Person, street, address and submit date live in public static fields, so the static loaders and
 * other classes can reach them without an instance. The submit handler reads those fields, and
 * onDestroy clears the person, street and address. The mobile and phone spinners are static too,
 * because the static Get_Person_*_From_Server methods fill them, and the mobiles are fetched only
 * once a person id is known.
 */
package org.cyririo.ghollakyar.Activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.LayoutDirection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.cyririo.ghollakyar.AdapterSpinner.AdapterPersonMobiles;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterPersonTells;
import org.cyririo.ghollakyar.BottomSheet.BtsAddPerson;
import org.cyririo.ghollakyar.BottomSheet.BtsEditContactInfo;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.BottomSheet.BtsSelectAddress;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhollakTakhlieTypeViewModel;
import org.cyririo.ghollakyar.Model.GhollakTypeViewModel;
import org.cyririo.ghollakyar.Model.PersonMobileViewModel;
import org.cyririo.ghollakyar.Model.PersonTellViewModel;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TahvilGhollakActivity extends BaseActivity {

    // <editor-fold desc="Design Defs">

    private LinearLayout MainLayout;
    private RelativeLayout LayoutBack;
    /**
     * These fields are public static so the static Get_Person_Mobiles_From_Server and
     * Get_Person_Tells_From_Server can set their adapters. They are null until onCreate runs, and
     * afterwards they point at the views of the most recently created screen.
     */
    public static CustomSpinner SpinnerMobile, SpinnerTell;
    public static ImageView ImgSpinnerMobileDropDown, ImgSpinnerTellDropDown;
    public static TextView TxtAddress,TxtPersonFullName,TxtStreetName;
    private ImageView ImgSpinnerGhollakType,ImgSpinnerGhollakTakhlieType, ImgSearchStreet;
    private RelativeLayout LayoutSearchPerson, LayoutAddPerson;
    private ProgressBar PrgBarGhollakType;
    private CustomSpinner SpinnerGhollakType,SpinnerGhollakTakhlieType;
    public static Button BtnSelectAddress;
    private Button BtnEditPersonContactInfo,BtnSubmit;
    public static EditText EdtTahvilGirande;
    private EditText EdtGhollakNo, EdtDescription;
    private TextView TxtSubmitDate;
    /**
     * Held as a field so the response, error and catch paths of the submit request can all dismiss
     * the same message that was shown before sending.
     */
    Snackbar snackbar;
    // </editor-fold>

    public static String Address = "";
    public static String GhollakTakhliehTypeId = "";
    /**
     * -1 means no street has been chosen, and the submit handler refuses to send while it is -1.
     */
    public static int StreetId = -1;
    /**
     * -1 means no person. The submit rejects -1, while the address button and the contact editor
     * reject both -1 and 0. It is a long to match the value read from the intent extra.
     */
    public static long PersonId=-1 ;
    /**
     * Holds the unconverted current Shamsi date, and this value, not the on-screen text, is what
     * gets sent as SabtDate.
     */
    public static String SubmitDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tahvil_ghollak_takhlie);

        // <editor-fold desc="Casting design">
        MainLayout = findViewById(R.id.layout_a_editEshterak_main);
        LayoutBack = findViewById(R.id.layout_back);
        TxtPersonFullName = findViewById(R.id.txt_personFullName);
        LayoutSearchPerson = findViewById(R.id.layout_searchPerson);
        EdtTahvilGirande = findViewById(R.id.edt_tahvilGirande);
        SpinnerMobile = findViewById(R.id.spinner_mobile);
        SpinnerTell = findViewById(R.id.spinner_tell);
        ImgSpinnerMobileDropDown = findViewById(R.id.img_spinner_mobile);
        TxtAddress = findViewById(R.id.txt_address);
        BtnSelectAddress = findViewById(R.id.btn_select_address);
        SpinnerGhollakType = findViewById(R.id.spinner_ghollakType_tahvili); // GhollakTypes
        ImgSpinnerGhollakType = findViewById(R.id.img_spinner_ghollakType);
        SpinnerGhollakTakhlieType = findViewById(R.id.spinner_ghollakTakhlie_Type);
        ImgSpinnerGhollakTakhlieType = findViewById(R.id.img_spinner_ghollak_Takhlie_Type);
        PrgBarGhollakType = findViewById(R.id.prgBar_spinner_ghollakType);
        ImgSearchStreet = findViewById(R.id.img_searchStreet);
        TxtStreetName = findViewById(R.id.txt_streetName);
        LayoutAddPerson = findViewById(R.id.layout_a_addPerson);
        EdtGhollakNo = findViewById(R.id.edt_ghollakNo);
        TxtSubmitDate = findViewById(R.id.txt_submitDate);
        EdtDescription = findViewById(R.id.edt_description);
        BtnEditPersonContactInfo = findViewById(R.id.btn_edit_personContactInfo);
        BtnSubmit = findViewById(R.id.btn_submit);
        // </editor-fold>

        TxtSubmitDate.setText(Lib.persianNumber(ShamsiDateUtil.getCurrentShamsiDate()));
        // The displayed text goes through Lib.persianNumber, while this field keeps the plain
        // value returned by ShamsiDateUtil, which is what the server receives.
        SubmitDate = ShamsiDateUtil.getCurrentShamsiDate();
        // <editor-fold desc="get PersonId From Input Extra">
        Bundle extras = getIntent().getExtras();
        // With no extras, PersonId keeps whatever static value it already holds, which is -1 on
        // the first load or after a previous screen's onDestroy.
        if (extras != null) {
            if (extras.containsKey("PersonId")) {
                PersonId = extras.getLong( "PersonId");
                // The load must come after PersonId is set, because the request URL carries the id
                // as its personId query parameter. The mobile spinner has no adapter until the
                // response arrives.
                Get_Person_Mobiles_From_Server();
            }
            if (extras.containsKey("PersonFullName")) {
                TxtPersonFullName.setText(extras.getString("PersonFullName"));
            }
        }
        // </editor-fold>

        // <editor-fold desc="Fill Spinners">

        Fill_GhollakType_DropDown();
        // The types are loaded from the server asynchronously, while the emptying intervals are a
        // fixed local list, so that spinner is filled at once.
        Fill_GhollakTakhlieType_DropDown();
        // </editor-fold>

        // <editor-fold desc="Click Events">
        LayoutSearchPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsSearchPerson btsSearchPerson = new BtsSearchPerson();
                btsSearchPerson.source = 3;
                btsSearchPerson.show(getSupportFragmentManager(), "EshterakEditActivity-SearchPerson");

            }
        });
        LayoutAddPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsAddPerson btsAddPerson = new BtsAddPerson();
                btsAddPerson.source = 3;
                btsAddPerson.show(getSupportFragmentManager(), "EshterakEditActivity-AddPerson");
            }
        });

        BtnSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network first and then the person. Both -1 and 0 count as no person,
                // and the sheet receives the id through SetPersonId.
                if (Lib.isNetworkReachable(TahvilGhollakActivity.this)) {
                    if (PersonId != -1 && PersonId != 0) {
                        BtsSelectAddress selectAddress = new BtsSelectAddress();
                        selectAddress.SetPersonId(PersonId);
                        // Source is assigned through the class rather than through selectAddress,
                        // so it is a static field shared by every BtsSelectAddress.
                        BtsSelectAddress.Source = 4;
                        selectAddress.show(getSupportFragmentManager(), "EshterakEditActivity-SelectAddress");
                    } else
                        Lib.bottomErrorMessage(MainLayout, "ابتدا نیکوکار را انتخاب کنید");
                } else
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            }
        });

        ImgSearchStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsSearchStreet btsSearchStreet = new BtsSearchStreet();
                btsSearchStreet.source = 7;
                btsSearchStreet.show(getSupportFragmentManager(), "EshterakEditActivity-SearchStreet");
            }
        });
        BtnEditPersonContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same no-person test as the address button, and the sheet receives the
                // id through its PersonId field.
                if (PersonId == -1 ||  PersonId == 0)
                    Lib.bottomErrorMessage(MainLayout, "نیکوکار مشخص نشده است");
                else {
                    BtsEditContactInfo btsEditContactInfo = new BtsEditContactInfo();
                    btsEditContactInfo.PersonId = PersonId;
                    btsEditContactInfo.source = 2;
                    btsEditContactInfo.show(getSupportFragmentManager(), "TahvilGhollakActivity-EditContactInfo");
                }
            }
        });
        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, no validation or request takes place, and the else branch at the end
                // shows the connection error instead.
                if (Lib.isNetworkReachable(TahvilGhollakActivity.this)) {

                    // <editor-fold desc="Client Side Validation">
                    if (PersonId == -1){
                        Lib.bottomErrorMessage(MainLayout, "نیکوکار مشخص نشده است");
                        return;
                    }
                    // <editor-fold desc="Mobile">
                    String mobile = "";
                    // With no adapter (an empty, failed or not yet loaded mobile list), the
                    // selected item is null. The mobile then stays empty, and the check below
                    // stops the submit.
                    if(SpinnerMobile.getSelectedItem() != null)
                        mobile = ((PersonMobileViewModel) SpinnerMobile.getSelectedItem()).Mobile;
                    if(mobile == null || mobile.isEmpty()) {
                        Lib.bottomErrorMessage(MainLayout, "تلفن همراه تعیین نشده است");
                        return;
                    }
                    // </editor-fold>
                    // <editor-fold desc="Address">
                    if (Address == null || Address == ""){
                        Lib.bottomErrorMessage(MainLayout,"آدرس تعیین نشده است");
                        return;
                    }
                    // </editor-fold>
                    // <editor-fold desc="GhollakType">
                    // Nothing is selected while the types have not loaded, which counts as no type.
                    GhollakTypeViewModel selectedGhollakType = (GhollakTypeViewModel) SpinnerGhollakType.getSelectedItem();
                    int ghollakTypeId = selectedGhollakType == null ? -1 : selectedGhollakType.GhollakTypeId;
                    if(ghollakTypeId == -1) {
                        Lib.bottomErrorMessage(MainLayout, "نوع قلک تعیین نشده است");
                        return;
                    }
                    // </editor-fold>
                    // <editor-fold desc="GhollakTakhlie">
                    int ghollakTakhliehTypeId = ((GhollakTakhlieTypeViewModel) SpinnerGhollakTakhlieType.getSelectedItem()).GhollakTakhlieTypeId;
                    if(ghollakTakhliehTypeId == -1) {
                        Lib.bottomErrorMessage(MainLayout, "زمان تخلیه تعیین نشده است");
                        return;
                    }
                    // </editor-fold>
                    // <editor-fold desc="EdtGhollakNo">
                    if (EdtGhollakNo.getText().toString().equals("")) {
                        Lib.bottomErrorMessage(MainLayout, "شماره قلک تعیین نشده است");
                        return;
                    }
                    // </editor-fold>
                    // <editor-fold desc="Ghollak Number">
                    // A number too long for an int is as invalid as zero.
                    int enterGhollakNumber;
                    try {
                        enterGhollakNumber = Integer.parseInt(EdtGhollakNo.getText().toString());
                    } catch (NumberFormatException e) {
                        enterGhollakNumber = 0;
                    }
                    // For example, "0042" parses to 42 and passes, "0" and "-5" fail this test,
                    // and "12a" throws and becomes 0.
                    if (enterGhollakNumber <= 0) {
                        Lib.bottomErrorMessage(MainLayout, "شماره قلک نامعتبر است");
                        return;
                    }
                    // </editor-fold>
                    // <editor-fold desc="Tahvil Girandeh Export">
                    if (EdtTahvilGirande.getText().toString().equals("")){
                        Lib.bottomErrorMessage(MainLayout, "تحویل گیرنده تعیین نشده است");
                        return;
                    }
                    // </editor-fold>

                    // </editor-fold>

                    String tahvilGirandeh = EdtTahvilGirande.getText().toString();

                    /*
                    GholakId:
                    - ghollak no followed by the selected ghollak type id
                    - example(no 342, type 2 => 3422) */
                    String GholakIdString = String.valueOf(enterGhollakNumber) + String.valueOf(ghollakTypeId);

                    // The street is checked after all the other fields, so its message appears
                    // only once everything above is filled.
                    if (StreetId == -1){
                        Lib.bottomErrorMessage(MainLayout, "خیابان مشخص نشده است");
                        return;
                    }

                    // An empty description is sent as an empty Comment rather than being left out
                    // of the JSON.
                    String baseComment = "";
                    if (!EdtDescription.getText().toString().equals(""))
                        baseComment = EdtDescription.getText().toString();

                    // LENGTH_INDEFINITE keeps the waiting message up until the response, error or
                    // catch path calls dismiss.
                    snackbar = Snackbar.make(MainLayout,
                            "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);

                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                    // Restyles the Snackbar's own text view, found by the Material id
                    // snackbar_text, with white right-to-left text in the app's light font.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    textView.setLayoutDirection(LayoutDirection.RTL);
                    textView.setTypeface(Master.MAIN_FONT_LIGHT);
                    snackbar.show();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        // MamorId is stored in preferences as text and defaults to "-1". A value
                        // that is not an integer throws here and lands in the catch at the end,
                        // which dismisses the message and shows a general error.
                        jsonObject.put("MamorId", Integer.parseInt(Master.PREFERENCES.getString("MAMOR_ID","-1")));
                        jsonObject.put("PersonId", PersonId);
                        jsonObject.put("TahvilGirandeh", tahvilGirandeh);
                        // The mobile shown in the spinner was passed through Lib.persianNumber
                        // when loaded, so it goes through Lib.englishNumber before being sent.
                        jsonObject.put("Mobile", Lib.englishNumber(mobile));
                        jsonObject.put("Address", Address);
                        jsonObject.put("GholakTypeId", ghollakTypeId);
                        // Parsing the joined digits can overflow. Number 999999999 with type 2
                        // gives "9999999992", which is above 2147483647, so it throws
                        // NumberFormatException and the catch reports a general error without
                        // sending anything.
                        jsonObject.put("GholakId", Integer.parseInt(GholakIdString));
                        jsonObject.put("StreetId",  StreetId);
                        jsonObject.put("SabtDate", SubmitDate);
                        jsonObject.put("GholakTakhliehTypeId", ghollakTakhliehTypeId);
                        jsonObject.put("Comment", baseComment);

                        // Made final so the anonymous request's getBody can read it.
                        final String requestBody = jsonObject.toString();
                        StringRequest tahviliRequest = new StringRequest(Request.Method.POST,
                                Master.GET_CreateTahvili_URL(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String result) {
                                        snackbar.dismiss();
                                        // The body is expected to be a bare number. A positive
                                        // value is the new id, passed on as the GhollakkId extra
                                        // together with PersonId; zero or below shows the failure
                                        // message.
                                        long output = Long.parseLong(result);
                                        if (output > 0) {
                                            snackbar.dismiss();
                                            Intent resultIntent = new Intent(TahvilGhollakActivity.this, TahviliCreateResultActivity.class);
                                            resultIntent.putExtra("GhollakkId", output);
                                            resultIntent.putExtra("PersonId", PersonId);
                                            startActivity(resultIntent);
                                        } else
                                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                snackbar.dismiss();
                                // Shows the raw VolleyError text, for example the error Volley
                                // raises when the 60-second timeout set below runs out.
                                Lib.bottomErrorMessage(MainLayout, error.toString());
                            }
                        }) {
                            @Override
                            public String getBodyContentType() {
                                // Replaces StringRequest's form-encoded default, so the server
                                // reads the body as UTF-8 JSON.
                                return "application/json; charset=utf-8";
                            }

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    // requestBody is always a string from toString, and UTF-8 is a
                                    // charset every Java platform must support, so the catch
                                    // branch is not expected to run.
                                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    return null;
                                }
                            }
                        };
                        // Sets a 60000 ms timeout with 0 retries, so Volley makes a single attempt
                        // and a slow create call is not resent.
                        tahviliRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // Queued on the shared Master queue. The listeners run later on the main
                        // thread, after onClick has returned.
                        Master.REQUEST_QUEUE.add(tahviliRequest);
                    } catch (Exception e) {
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                    }
                }else
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");

            }
        });


        SpinnerMobile.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // Turns the arrow image half a turn over 300 ms when the list opens, and
                // onSpinnerClosed turns it back from 180 to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerMobileDropDown, "Rotation", 0f, 180f);
                animator.setDuration(300);
                animator.start();
            }
            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerMobileDropDown, "Rotation", 180f, 0f);
                animator.setDuration(300);
                animator.start();
            }
        });

        SpinnerGhollakTakhlieType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerGhollakTakhlieType, "Rotation", 0f, 180f);
                animator.setDuration(300);
                animator.start();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerGhollakTakhlieType, "Rotation", 180f, 0f);
                animator.setDuration(300);
                animator.start();
            }
        });
        // </editor-fold>

        SpinnerGhollakType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() { // GholakTypes
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerGhollakType, "Rotation", 0f, 180f);
                animator.setDuration(300);
                animator.start();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerGhollakType, "Rotation", 180f, 0f);
                animator.setDuration(300);
                animator.start();
            }
        });

        SpinnerGhollakTakhlieType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerGhollakTakhlieType, "Rotation", 0f, 180f);
                animator.setDuration(300);
                animator.start();

            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ImgSpinnerGhollakTakhlieType, "Rotation", 180f, 0f);
                animator.setDuration(300);
                animator.start();
            }
        });

        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, the same path the system back button takes.
                onBackPressed();
            }
        });
    }

    // <editor-fold desc="Spinners Fill">

    private void Fill_GhollakType_DropDown() {
        // Offline, nothing is requested: the arrow stays visible, no adapter is set, and the
        // submit check treats the type as missing.
        if (Lib.isNetworkReachable(this)) {
            final ArrayList<GhollakTypeViewModel> GhollakTypeList = new ArrayList<>();
            // Swaps the arrow for the progress bar until a response or error arrives.
            ImgSpinnerGhollakType.setVisibility(View.GONE);
            PrgBarGhollakType.setVisibility(View.VISIBLE);
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_GhollakTypes_URL(), null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (response.length() != 0) {
                                GhollakTypeList.clear();
                                try {
                                    // The placeholder with id -1 goes first, so it is the item
                                    // shown once the adapter is set, and the submit check rejects
                                    // it.
                                    GhollakTypeList.add(new GhollakTypeViewModel(-1, "انتخاب کنید"));
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject object = response.getJSONObject(i);
                                        // Each element needs GholakTypeId and GholakTypeName. A
                                        // missing key throws JSONException, which hides both
                                        // indicators and leaves the spinner without this list.
                                        int ghollakTypeId = object.getInt("GholakTypeId");
                                        String ghollakTypeName = Lib.persianNumber(object.getString("GholakTypeName"));
                                        GhollakTypeList.add(new GhollakTypeViewModel(ghollakTypeId, ghollakTypeName));
                                    }
                                    PrgBarGhollakType.setVisibility(View.GONE);
                                    ImgSpinnerGhollakType.setVisibility(View.VISIBLE);
                                    SpinnerGhollakType.setAdapter(new AdapterGhollakType(TahvilGhollakActivity.this, R.layout.spinner_item, GhollakTypeList));
                                } catch (JSONException e) {
                                    ImgSpinnerGhollakType.setVisibility(View.GONE);
                                    PrgBarGhollakType.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            } else {
                                // No types: both indicators are hidden, as on the error paths.
                                ImgSpinnerGhollakType.setVisibility(View.GONE);
                                PrgBarGhollakType.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ImgSpinnerGhollakType.setVisibility(View.GONE);
                    PrgBarGhollakType.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            });
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
    }

    /**
     * Builds the fixed list of intervals locally. Id -1 is the placeholder at position 0, and ids
     * 1 to 7 are what the submit sends as GholakTakhliehTypeId.
     */
    public void Fill_GhollakTakhlieType_DropDown() {
        ArrayList<GhollakTakhlieTypeViewModel> ghollakTakhlieTypeList = new ArrayList<>();

        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(-1, "انتخاب همه"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(1, "یک ماهه"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(2, "دو ماهه"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(3, "سه ماهه"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(4, "چهار ماهه"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(5, "شش ماهه"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(6, "یکساله"));
        ghollakTakhlieTypeList.add(new GhollakTakhlieTypeViewModel(7, "متفرقه"));

        if(ghollakTakhlieTypeList.size() > 0) {
            SpinnerGhollakTakhlieType.setAdapter(new AdapterGhollakTakhlieType(this, R.layout.spinner_item, ghollakTakhlieTypeList));
        }
        // Selecting position 0 explicitly makes the -1 placeholder the starting value, which the
        // submit handler rejects until another entry is chosen.
        SpinnerGhollakTakhlieType.setSelection(0);
    }

    /**
     * Static so it can be called without an instance. It uses Master.MASTER_CONTEXT and the static
     * SpinnerTell, so it relies on a screen having run onCreate, and it follows the same flow as
     * the mobile loader below.
     */
    public static void Get_Person_Tells_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // Skips the request when PersonId is 0, and otherwise sends the id as the personId
            // query parameter.
            if (PersonId != 0) {
                final ArrayList<PersonTellViewModel> PersonTellList = new ArrayList<>();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonTells_URL() + "?personId=" + PersonId, null,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                if (response.length() != 0) {
                                    try {
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject object = response.getJSONObject(i);
                                            long tellPersonId = object.getLong("PersonId");
                                            String tellName = Lib.persianNumber(object.getString("TellName"));
                                            String tell = Lib.persianNumber(object.getString("Tell"));
                                            PersonTellList.add(new PersonTellViewModel(tellPersonId, tellName, tell));
                                        }
                                        // After a full parse, the list is non-empty whenever the
                                        // array was, so the adapter is replaced. An empty array, a
                                        // parse error or a request error each clear it to null.
                                        if(PersonTellList.size() > 0) {
                                            SpinnerTell.setAdapter(new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, PersonTellList));
                                        }
                                    } catch (JSONException e) {
                                        SpinnerTell.setAdapter(null);
                                        e.printStackTrace();
                                    }
                                } else
                                    SpinnerTell.setAdapter(null);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SpinnerTell.setAdapter(null);
                        error.printStackTrace();
                    }
                });
                Master.REQUEST_QUEUE.add(jsonArrayRequest);
            }
        }
    }

    /**
     * Fills SpinnerMobile with the person's mobiles. Its outcome decides the submit's mobile
     * check, since a cleared adapter leaves no selected item.
     */
    public static void Get_Person_Mobiles_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if (PersonId != 0) {
                final ArrayList<PersonMobileViewModel> PersonMobileList = new ArrayList<>();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonMobiles_URL() + "?personId=" + PersonId, null,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                if (response.length() != 0) {
                                    try {
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject object = response.getJSONObject(i);
                                            // Each element needs PersonId, MobileName and Mobile.
                                            // If any element lacks one, the whole list is dropped
                                            // and the adapter cleared, not just that element.
                                            long mobilePersonId = object.getLong("PersonId");
                                            String mobileName = Lib.persianNumber(object.getString("MobileName"));
                                            String mobile = Lib.persianNumber(object.getString("Mobile"));
                                            PersonMobileList.add(new PersonMobileViewModel(mobilePersonId, mobileName, mobile));
                                        }
                                        if(PersonMobileList.size() > 0) {
                                            SpinnerMobile.setAdapter(new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, PersonMobileList));
                                        }
                                    } catch (JSONException e) {
                                        SpinnerMobile.setAdapter(null);
                                        e.printStackTrace();
                                    }
                                } else
                                    SpinnerMobile.setAdapter(null);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SpinnerMobile.setAdapter(null);
                        error.printStackTrace();
                    }
                });
                Master.REQUEST_QUEUE.add(jsonArrayRequest);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset when the screen goes, so the next one starts empty, while a screen that was only
        // covered, by another app or a result screen, keeps the person, street and address it
        // still shows.
        PersonId = -1;
        StreetId = -1;
        Address = "";
    }
    // </editor-fold>
}
