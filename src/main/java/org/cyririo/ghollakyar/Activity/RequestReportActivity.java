/*
 * Fetches a per-user report of summed counts from a server (one total plus two groups of six, New
 * and Takhlie) for the stored MAMOR_ID and shows them in TextViews. The filters live in public
 * static fields shared by the activity and its nested bottom sheet. Load_Changes restores most of
 * them from SharedPreferences, and Get_Request_Report_From_Server builds the GET URL from them.
 * The sheet edits the filters, persists most of them, dismisses itself and calls the static fetch
 * again, which writes into the views bound by the latest onCreate. The counting dates are kept
 * only in memory.
 */
package org.cyririo.ghollakyar.Activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterMonthTypeVosooli;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterYear;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhabzTypeViewModel;
import org.cyririo.ghollakyar.Model.MonthTypeViewModel;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONException;

/**
 * Most state is static, so the nested sheet and the static fetch reach the views and filters
 * through class fields rather than through an activity instance.
 */
public class RequestReportActivity extends BaseActivity {

    public ImageView ImgNew, ImgTakhlie;
    public RelativeLayout LayoutBack;
    public LinearLayout NewBtn, TakhlieBtn, NewLayout, TakhlieLayout;
    public TextView TxtShowFilter;
    /**
     * These are assigned in onCreate and written by the Volley response callback, so onCreate must
     * have bound them before a report reply arrives.
     */
    public static  TextView
            MamoorName,
            TxtTotalCount,
            TxtRegistration_New,
            TxtM_To_KH_New,TxtM_To_N_New,TxtN_To_M_New,TxtKH_To_M_New,TxtReturned_New,
            TxtKH_To_M_Takhlie,TxtM_To_N_Takhlie,TxtN_To_M_Takhlie,TxtRegistration_Takhlie,TxtM_To_KH_Takhlie,TxtReturned_Takhlie;

    /**
     * Reset to 1 when the filters are cleared; the report request itself does not send it.
     */
    public static int CurrentPage = 1;

    /**
     * Current filter values, all sent as query parameters. An empty string means no filter and
     * produces an empty parameter such as streetid=. The two counting dates take the form
     * year/month/day, with the month and day zero-padded by the filter button handler.
     */
    public static String
            FilteredStreetId = "",
            FilteredStreetName = "",
            FilteredGhabzTypeId = "",
            FilteredMonthTypeId = "",
            FilteredCountingDateFrom = "",
            FilteredCountingDateTo = "";
    /**
     * Preference key for the year spinner's position. fillYearSpinner reads it, the clear button
     * resets it to 0, and it is also handed to AdapterYear.
     */
    static final String preferenceKey_YearSpinner = "LastYearSelected_RequestReport";
    /**
     * True when the year spinner is on position 1. It is sent as LastYear=true or false, and the
     * filter button uses it to pick ThisYear - 1 when composing counting dates.
     */
    public static boolean LastYear;
    public static ProgressBar PrgLoading;
    public static LinearLayout MainLayout;
    /**
     * Captured in onCreate. The sheet uses it to show BtsSearchStreet on the activity's manager.
     */
    public static FragmentManager FragmentManager;


    /**
     * Binds every report TextView before fetching, because the response callback writes straight
     * into those static views. Load_Changes runs before the fetch so that the first request
     * carries the persisted filters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_report_takhlie);

        MainLayout = findViewById(R.id.linear_layout_a_vosooli_report_main);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutBack = findViewById(R.id.layout_back);
        MamoorName=findViewById(R.id.mamoor_name);

        TxtTotalCount=findViewById(R.id.total);
        TxtRegistration_Takhlie=findViewById(R.id.registration_takhlie);
        TxtKH_To_M_Takhlie=findViewById(R.id.kh_to_m_takhlie);
        TxtM_To_N_Takhlie=findViewById(R.id.m_to_n_takhlie);
        TxtN_To_M_Takhlie=findViewById(R.id.n_to_m_takhlie);
        TxtM_To_KH_Takhlie=findViewById(R.id.m_to_kh_takhlie);
        TxtReturned_Takhlie=findViewById(R.id.returned_takhlie);
        TxtRegistration_New=findViewById(R.id.Registration_new);
        TxtKH_To_M_New=findViewById(R.id.kh_to_m_new);
        TxtM_To_N_New=findViewById(R.id.m_to_n_new);
        TxtN_To_M_New=findViewById(R.id.n_to_m_new);
        TxtM_To_KH_New=findViewById(R.id.m_to_kh_new);
        TxtReturned_New=findViewById(R.id.returned_new);

        FragmentManager = getSupportFragmentManager();
        Load_Changes();
        Get_Request_Report_From_Server();



        // The name is shown only when a MAMOR_ID is stored; otherwise the label keeps the text
        // from its layout.
        if (!Master.PREFERENCES.getString("MAMOR_ID", "").isEmpty()) {
            String mamorName=Master.PREFERENCES.getString("MAMOR_FULL_NAME", "");
            MamoorName.setText(mamorName);
        }

        // Each tap builds a fresh sheet, which takes its starting state from the static filters
        // rather than from an earlier sheet.
        TxtShowFilter.setOnClickListener(v -> {
            FilterRequestReportBottomSheet bottomSheet = new FilterRequestReportBottomSheet();
            bottomSheet.show(getSupportFragmentManager(), "RequestReportActivity-FilterGhabz");
        });

        LayoutBack.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Restores the street, year and ghabz/month type filters from SharedPreferences. The counting
     * dates have no key here and keep whatever is in memory. Type ids are stored as ints, with -1
     * meaning none, and -1 is turned into an empty string. For example, a stored 3 becomes "3",
     * while a stored -1 becomes "" and the URL sends ghabztypeid= with no value.
     */
    public static void Load_Changes() {
        SharedPreferences preferences = Master.PREFERENCES;
        FilteredStreetId = preferences.getString("FilteredStreetId_RequestReport", "");
        FilteredStreetName = preferences.getString("FilteredStreetName_RequestReport", "");
        LastYear = preferences.getBoolean("LastYear_RequestReport", false);
        FilteredGhabzTypeId = String.valueOf(preferences.getInt("lastSelectedId_Requestreport", -1));
        FilteredMonthTypeId = String.valueOf(preferences.getInt("lastSelectedIdMonth_RequestReport", -1));
        if (FilteredGhabzTypeId.equals("-1"))
            FilteredGhabzTypeId = "";
        if (FilteredMonthTypeId.equals("-1"))
            FilteredMonthTypeId = "";
    }

    /**
     * Sends one GET with every filter as a query parameter, then fills the total and the twelve
     * type counts from the JSON reply. With no network nothing is sent and the views keep their
     * old values. MAMOR_ID is parsed to an int and defaults to -1 when absent. With no filters and
     * MAMOR_ID 5, the URL ends in
     * ?mamorId=5&streetid=&ghabztypeid=&filtermonthtypeid=&filtersabtdatefrom=&filtersabtdateto=&LastYear=false.
     */
    public static void Get_Request_Report_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // request to server
            JsonObjectRequest request = new JsonObjectRequest(

                    Request.Method.GET, Master.GET_Requests_Report_URL() +
                    "?mamorId=" + Integer.valueOf(Master.PREFERENCES.getString("MAMOR_ID", "-1")) +
                    "&streetid=" + FilteredStreetId +
                    "&ghabztypeid=" + FilteredGhabzTypeId +
                    "&filtermonthtypeid=" + FilteredMonthTypeId +
                    "&filtersabtdatefrom=" + FilteredCountingDateFrom +
                    "&filtersabtdateto=" + FilteredCountingDateTo +
                    "&LastYear=" + LastYear,
                    null,
                    response -> {
                        // A null body shows the no-data message. In a non-null body, any missing
                        // key throws JSONException and shows the general error. Every value is
                        // read before any view is written, so a failed parse leaves all counts
                        // unchanged.
                        if (response != null) {
                            try {
                                // The result is discarded, but the read still requires the key: if
                                // MamorId is absent, getInt throws and control jumps to the catch.
                                response.getInt("MamorId");
                                int getRequest_SumGholakRequest = response.getInt("SumGholakRequest");

                                int getRequest_SumGholakNewSabtAvalieh = response.getInt("SumGholakNewSabtAvalieh");
                                int getRequest_SumGholakNewTahvilKheiriehBeMamor = response.getInt("SumGholakNewTahvilKheiriehBeMamor");
                                int getRequest_SumGholakNewTahvilMamorBeNikokar = response.getInt("SumGholakNewTahvilMamorBeNikokar");
                                int getRequest_SumGholakNewTahvilNikokarBeMamor = response.getInt("SumGholakNewTahvilNikokarBeMamor");
                                int getRequest_SumGholakNewTahvilMamorBeKheirieh = response.getInt("SumGholakNewTahvilMamorBeKheirieh");
                                int getRequest_SumGholakNewBargashti = response.getInt("SumGholakNewBargashti");
                                int getRequest_SumGholakTakhliehSabtAvalieh = response.getInt("SumGholakTakhliehSabtAvalieh");
                                int getRequest_SumGholakTakhliehTahvilKheiriehBeMamor = response.getInt("SumGholakTakhliehTahvilKheiriehBeMamor");
                                int getRequest_SumGholakTakhliehTahvilMamorBeNikokar = response.getInt("SumGholakTakhliehTahvilMamorBeNikokar");
                                int getRequest_SumGholakTakhliehTahvilNikokarBeMamor = response.getInt("SumGholakTakhliehTahvilNikokarBeMamor");
                                int getRequest_SumGholakTakhliehTahvilMamorBeKheirieh = response.getInt("SumGholakTakhliehTahvilMamorBeKheirieh");
                                int getRequest_SumGholakTakhliehBargashti = response.getInt("SumGholakTakhliehBargashti");
                                //خروجی

                                TxtTotalCount.setText(String.valueOf(getRequest_SumGholakRequest));

                                // Takhlie sums go to the *_Takhlie views and New sums to the *_New
                                // views, key by key in the same six-step order: SabtAvalieh,
                                // KheiriehBeMamor, MamorBeNikokar, NikokarBeMamor,
                                // MamorBeKheirieh, Bargashti.
                                TxtRegistration_Takhlie.setText(String.valueOf(getRequest_SumGholakTakhliehSabtAvalieh));
                                TxtKH_To_M_Takhlie.setText(String.valueOf(getRequest_SumGholakTakhliehTahvilKheiriehBeMamor));
                                TxtM_To_N_Takhlie.setText(String.valueOf(getRequest_SumGholakTakhliehTahvilMamorBeNikokar));
                                TxtN_To_M_Takhlie.setText(String.valueOf(getRequest_SumGholakTakhliehTahvilNikokarBeMamor));
                                TxtM_To_KH_Takhlie.setText(String.valueOf(getRequest_SumGholakTakhliehTahvilMamorBeKheirieh));
                                TxtReturned_Takhlie.setText(String.valueOf(getRequest_SumGholakTakhliehBargashti));

                                TxtRegistration_New.setText(String.valueOf(getRequest_SumGholakNewSabtAvalieh));
                                TxtKH_To_M_New.setText(String.valueOf(getRequest_SumGholakNewTahvilKheiriehBeMamor));
                                TxtM_To_N_New.setText(String.valueOf(getRequest_SumGholakNewTahvilMamorBeNikokar));
                                TxtN_To_M_New.setText(String.valueOf(getRequest_SumGholakNewTahvilNikokarBeMamor));
                                TxtM_To_KH_New.setText(String.valueOf(getRequest_SumGholakNewTahvilMamorBeKheirieh));
                                TxtReturned_New.setText(String.valueOf(getRequest_SumGholakNewBargashti));

                            } catch (JSONException e) {
                                Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                                e.printStackTrace();
                            }
                        } else {
                            Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                        }
                    }, error -> {
                // Volley failures land here, including the timeout set below; the handler shows
                // the server error message and prints the stack trace.
                Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                error.printStackTrace();
            });
            // A 60 000 ms timeout with 0 retries, so a slow server produces one error rather than
            // repeated GETs. The backoff multiplier has nothing to scale when there are no
            // retries.
            request.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add request to queue
            Master.REQUEST_QUEUE.add(request);
        }
    }

    /**
     * Edits the activity's static filters. Spinner choices are written to preferences as soon as
     * they are made. The dates and the chosen street are committed only by the filter button,
     * though the street delete control clears the street at once. Closing the sheet by swipe or
     * back sends no request but keeps any spinner choices already written.
     */
    public static class FilterRequestReportBottomSheet extends BottomSheetDialogFragment {

        LinearLayout BtsMainLayout;
        RelativeLayout LayoutSearchStreet, LayoutSearchStreetDelete;
        public static TextView TxtStreetName;
        EditText EdtCountingFromMonth, EdtCountingDateFromDay, EdtCountingDateToMonth, EdtCountingDateToDay;
        CustomSpinner BtsGhabzTypesSpinner, BtsMonthTypeSpinner, BtsGhollakYearSpinner;
        ImageView BtsImgGhabzTypeDropDown, BtsImgMonthTypeDropDown, BtsImgGhollakYearDropDown;
        Button BtnTodaysDate, BtnDeleteDate, BtnFilter, BtnClearFilter;

        /**
         * The street picked in this sheet, kept apart from FilteredStreetId until the filter
         * button copies it over. Being static, it outlives the sheet instance, and a new sheet
         * seeds it from the activity filter when a street is set.
         */
        public static String BtsFilteredStreetId = "", BtsFilteredStreetName = "";
        public static Dialog BtsDialog;
        /**
         * ThisYear is the current Shamsi year. SelectedYear is ThisYear, or ThisYear - 1 when
         * LastYear is set, and it is assigned only when the filter button composes the dates.
         */
        private int ThisYear, SelectedYear;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Builds the dialog, binds the views, installs the input filters, restores the date and
         * street fields from the static filters and wires every listener. Only the year spinner is
         * filled here; the ghabz and month spinners get their adapters later, in onStart.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            BtsDialog = super.onCreateDialog(savedInstanceState);

            // Used by the street-delete handler below, where each put is applied on its own.
            SharedPreferences.Editor editor = Master.PREFERENCES.edit();

            View view = View.inflate(getContext(), R.layout.bottomsheet_a_ghabz_report_takhlie_filter, null);

            BtsMainLayout = view.findViewById(R.id.bottomSheet_a_vosooli_filter_main);

            LayoutSearchStreet = view.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = view.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = view.findViewById(R.id.txt_bts_streetName);
            EdtCountingFromMonth = view.findViewById(R.id.edt_bts_filterVosoolDateFrom_month);
            EdtCountingDateFromDay = view.findViewById(R.id.edt_bts_filterVosoolDateFrom_day);
            EdtCountingDateToMonth = view.findViewById(R.id.edt_bts_filterVosoolDateTo_month);
            EdtCountingDateToDay = view.findViewById(R.id.edt_bts_filterVosoolDateTo_day);
            BtsGhabzTypesSpinner = view.findViewById(R.id.spinner_bts_a_vosooli_filter_ghabzType);
            BtsImgGhabzTypeDropDown = view.findViewById(R.id.img_bts_a_vosooli_filter_ghabzType_dropDown);
            BtsMonthTypeSpinner = view.findViewById(R.id.spinner_bts_a_vosooli_filter_MonthType);
            BtsImgMonthTypeDropDown = view.findViewById(R.id.img_bts_a_vosooli_filter_MonthType_dropDown);
            BtsGhollakYearSpinner = view.findViewById(R.id.spinner_bts_a_vosooli_filter_year);
            BtsImgGhollakYearDropDown = view.findViewById(R.id.img_bts_a_vosooli_filter_ghabzyear_dropDown);
            BtnTodaysDate = view.findViewById(R.id.todays_date);
            BtnDeleteDate = view.findViewById(R.id.delete_date);
            BtnFilter = view.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = view.findViewById(R.id.btn_bts_clear_filter_vosooli);
            fillYearSpinner();
            ThisYear = ShamsiDateUtil.GetCurrentShamsiYear();

            // Keeps an edit only if the existing text followed by the new characters parses to
            // 1..31; returning null keeps the edit and "" drops it. The new text is always treated
            // as appended at the end. Typing 3 then 2 gives 32, which is dropped. A first 0 parses
            // to 0 and is dropped, so single-digit days are typed without a leading zero and
            // padded later. A deletion passes empty input, so the old text is parsed, found in
            // range and the deletion is allowed.
            InputFilter[] dayFilter = new InputFilter[1];
            dayFilter[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                    try {
                        int input = Integer.parseInt(spanned.toString() + charSequence.toString());

                        if (input >= 1 && input <= 31) {
                            return null;
                        }
                    } catch (NumberFormatException ignored) {

                    }
                    return "";
                }
            };
            EdtCountingDateFromDay.setFilters(dayFilter);
            EdtCountingDateToDay.setFilters(dayFilter);

            // The same rule with a range of 1..12; for example, 1 then 3 gives 13, which is
            // dropped.
            InputFilter[] monthFilter = new InputFilter[1];
            monthFilter[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                    try {
                        int input = Integer.parseInt(spanned.toString() + charSequence.toString());

                        if (input >= 1 && input <= 12) {
                            return null;
                        }
                    } catch (NumberFormatException ignored) {

                    }
                    return "";
                }
            };
            EdtCountingFromMonth.setFilters(monthFilter);
            EdtCountingDateToMonth.setFilters(monthFilter);

            BtsDialog.setContentView(view);


            // Restores the month and day fields from a stored year/month/day date, where split
            // index 1 is the month and index 2 the day. The year is not shown because the filter
            // button rebuilds it from the year spinner.
            if (FilteredCountingDateFrom != "") {
                String[] dateFrom = FilteredCountingDateFrom.split("/");
                EdtCountingFromMonth.setText(dateFrom[1]);
                EdtCountingDateFromDay.setText(dateFrom[2]);
            }
            if (FilteredCountingDateTo != "") {
                String[] dateTo = FilteredCountingDateTo.split("/");
                EdtCountingDateToMonth.setText(dateTo[1]);
                EdtCountingDateToDay.setText(dateTo[2]);
            }
            // Seeds the sheet's street from the activity filter so that the label and
            // BtsFilteredStreetId agree when the sheet opens.
            if (FilteredStreetId != "") {
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;

                TxtStreetName.setText(BtsFilteredStreetName);
            }

            // The street search is shown on the activity's FragmentManager, not on this sheet's
            // child fragment manager.
            LayoutSearchStreet.setOnClickListener(v -> {
                BtsSearchStreet btsSearchStreet = new BtsSearchStreet();
                // tells the street search which screen opened it
                btsSearchStreet.source = 12;
                btsSearchStreet.show(FragmentManager, "RequestReportActivity-SearchStreet");
            });

            // Clears the street at once, both in preferences and in the activity filter, without
            // waiting for the filter button. BtsFilteredStreetId and BtsFilteredStreetName are
            // left unchanged.
            LayoutSearchStreetDelete.setOnClickListener(v -> {
                TxtStreetName.setText("");
                editor.putString("FilteredStreetId_RequestReport", "").apply();
                editor.putString("FilteredStreetName_RequestReport", "").apply();
                FilteredStreetId = "";
                FilteredStreetName = "";
            });

            // Once the dialog is shown, the sheet container is sized to the full display height
            // and set to the expanded state, so it opens at full height instead of the collapsed
            // peek position.
            BtsDialog.setOnShowListener(dialog -> {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int deviceHeight = displayMetrics.heightPixels;

                if (layoutParams != null)
                    layoutParams.height = deviceHeight;
                bottomSheet.setLayoutParams(layoutParams);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            });

            // Persists the chosen ghabz type id immediately, under the key Load_Changes reads,
            // even if the sheet is then dismissed without filtering. The placeholder's -1 is
            // stored too.
            BtsGhabzTypesSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                final SharedPreferences preferences = Master.PREFERENCES;
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    GhabzTypeViewModel selectedGhabzType = (GhabzTypeViewModel)
                            adapterView.getItemAtPosition(position);

                    if (selectedGhabzType != null) {
                        int Id = selectedGhabzType.GhabzTypeId;
                        AdapterGhabzType adapter = (AdapterGhabzType) BtsGhabzTypesSpinner.getAdapter();
                        adapter.setSelectedItemId(Id);
                        preferences.edit().putInt("lastSelectedId_Requestreport", Id).apply();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The arrow rotates from 0 to 180 degrees over 300 ms when the list opens and back
            // when it closes; the same pattern is used for all three spinners.
            BtsGhabzTypesSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation",
                            0f, 180f);
                    animator.setDuration(300);
                    animator.start();
                }
                @Override
                public void onSpinnerClosed(Spinner spin) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation",
                            180f, 0f);
                    animator.setDuration(300);
                    animator.start();

                    // When the list closes, the month list is rebuilt for the chosen type.
                    // Choosing the placeholder instead clears FilteredGhabzTypeId and drops the
                    // month adapter, which the filter button reads as no month filter.
                    String GhabzTypeId =String.valueOf( ((GhabzTypeViewModel)spin.getSelectedItem()).GhabzTypeId) ;

                    if (!GhabzTypeId.equals("-1"))
                        Fill_MonthType_DropDown();
                    else {

                        FilteredGhabzTypeId = "";
                        BtsMonthTypeSpinner.setAdapter(null);

                    }
                }
            });

            // Persists the month type id on each selection, including the placeholder's -1, which
            // Load_Changes later maps to an empty filter.
            BtsMonthTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                final SharedPreferences preferences = Master.PREFERENCES;
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    MonthTypeViewModel selectedMonthType = (MonthTypeViewModel)
                            adapterView.getItemAtPosition(position);

                    if (selectedMonthType != null) {
                        int Id = selectedMonthType.MonthTypeId;
                        AdapterMonthTypeVosooli adapter = (AdapterMonthTypeVosooli) BtsMonthTypeSpinner.getAdapter();
                        adapter.setSelectedItemId(Id);
                        preferences.edit().putInt("lastSelectedIdMonth_RequestReport", Id).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            BtsMonthTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation",
                            0f, 180f);
                    animator.setDuration(300);
                    animator.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation",
                            180f, 0f);
                    animator.setDuration(300);
                    animator.start();

                    // When the list closes, the chosen month id is written straight into
                    // FilteredMonthTypeId. If the sheet is then dismissed without filtering, the
                    // next fetch still uses it. The filter button recomputes the value from the
                    // spinner anyway.
                    if (BtsMonthTypeSpinner !=null) {
                        String MonthTypeId = String.valueOf(((MonthTypeViewModel) spin.getSelectedItem()).MonthTypeId);

                        if (MonthTypeId != "-1")
                            FilteredMonthTypeId = MonthTypeId;
                        else
                            FilteredMonthTypeId = "-1";
                    }else {

                            FilteredMonthTypeId = "-1";
                    }
                }
            });

            BtsGhollakYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation",
                            0f, 180f);
                    animator.setDuration(300);
                    animator.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation",
                            180f, 0f);
                    animator.setDuration(300);
                    animator.start();
                }
            });

            // Position 0 is the current year and position 1 the previous one; any position other
            // than 1 sets LastYear to false. The flag and its preference change at once, so the
            // next fetch sends the new value even without the filter button.
            BtsGhollakYearSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                final SharedPreferences preferences = Master.PREFERENCES;
                final SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    AdapterYear adapter = (AdapterYear) BtsGhollakYearSpinner.getAdapter();
                    adapter.setSelectedValue(position);

                    if (position == 1) {
                        LastYear = true;
                        editor.putBoolean("LastYear_RequestReport", LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("LastYear_RequestReport", LastYear).apply();
                    }

                    Log.i("LastYear", String.valueOf(LastYear));
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Fills both date pairs with today's date from ShamsiDateUtil, split as
            // year/month/day. The filter button rebuilds both dates from the fields, so the year
            // taken here is replaced by SelectedYear.
            BtnTodaysDate.setOnClickListener(v -> {

                FilteredCountingDateFrom = ShamsiDateUtil.getCurrentShamsiDate();
                FilteredCountingDateTo = FilteredCountingDateFrom;

                Log.i("date", FilteredCountingDateFrom+"/"+FilteredCountingDateTo);

                if (!FilteredCountingDateFrom.equals("")) {
                    String[] dateFrom = FilteredCountingDateFrom.split("/");
                    EdtCountingFromMonth.setText(dateFrom[1]);
                    EdtCountingDateFromDay.setText(dateFrom[2]);
                }
                if (!FilteredCountingDateTo.equals("")) {
                    String[] dateTo = FilteredCountingDateTo.split("/");
                    EdtCountingDateToMonth.setText(dateTo[1]);
                    EdtCountingDateToDay.setText(dateTo[2]);
                }
            });

            // Clears both stored dates and all four fields, so the next filter press sends no date
            // range.
            BtnDeleteDate.setOnClickListener(v -> {
                FilteredCountingDateFrom = "";
                FilteredCountingDateTo = "";
                EdtCountingFromMonth.setText("");
                EdtCountingDateFromDay.setText("");
                EdtCountingDateToMonth.setText("");
                EdtCountingDateToDay.setText("");
            });

            // Recomputes the filters from the sheet's widgets in a fixed order: ghabz type, month
            // type, from-date, to-date and street, then dismisses the sheet and refetches. A date
            // error returns early, after the earlier steps have already changed the static
            // filters, and no request is sent.
            BtnFilter.setOnClickListener(v -> {

                SharedPreferences preferences = Master.PREFERENCES;
                SharedPreferences.Editor filterEditor = preferences.edit();

                // apply() updates the in-memory preferences at once, so the read-back just below
                // returns lastSelectedId. The placeholder's -1 means no ghabz filter.
                int lastSelectedId=((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
                if(lastSelectedId!=-1){
                    filterEditor.putInt("lastSelectedId_Requestreport", lastSelectedId);
                    filterEditor.apply();

                        FilteredGhabzTypeId = String.valueOf(preferences.getInt("lastSelectedId_Requestreport", -1));
                }
                else {
                    FilteredGhabzTypeId="";
                }
                // A null adapter means no ghabz type was chosen, so no month filter is sent.
                // Otherwise, the placeholder's -1 also maps to an empty value.
                if (BtsMonthTypeSpinner.getAdapter()==null) {
                        FilteredMonthTypeId = "";
                }
                else {
                    int lastSelected= ((MonthTypeViewModel) BtsMonthTypeSpinner.getSelectedItem()).MonthTypeId;
                    if(lastSelected!=-1){
                        FilteredMonthTypeId= String.valueOf(lastSelected) ;
                    }
                    else {
                        FilteredMonthTypeId="";
                    }
                }

                // The typed month and day carry no year; SelectedYear supplies it from the year
                // spinner's flag.
                if (LastYear)
                    SelectedYear = ThisYear - 1;
                else
                    SelectedYear = ThisYear;

                // Single digits are zero-padded: month 7 and day 3 become 07 and 03, giving
                // ThisYear/07/03 when LastYear is false.
                String month = EdtCountingFromMonth.getText().toString();
                if (month.length() == 1)
                    month = "0" + month;
                String day = EdtCountingDateFromDay.getText().toString();
                if (day.length() == 1)
                    day = "0" + day;

                // Filling exactly one of day or month is rejected with a red right-to-left
                // snackbar, and nothing after it runs. Leaving both empty clears the from-date.
                if ((day.isEmpty() && !month.isEmpty()) ||
                        (!day.isEmpty() && month.isEmpty())) {

                    Snackbar snackbar = Snackbar.make(
                            getDialog().getWindow().getDecorView(),
                            "لطفا تاریخ را به صورت کامل وارد کنید",
                            Snackbar.LENGTH_LONG);

                    View snackView = snackbar.getView();
                    snackView.setBackgroundColor(Color.rgb(186, 0, 0));
                    TextView textMessage = snackView.findViewById(R.id.snackbar_text);
                    textMessage.setTextColor(Color.WHITE);
                    textMessage.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    textMessage.setTypeface(Master.MAIN_FONT_LIGHT);
                    snackbar.show();

                    return;
                } else if (!day.isEmpty() && !month.isEmpty())
                    FilteredCountingDateFrom = SelectedYear + "/" + month + "/" + day;
                else
                    FilteredCountingDateFrom = "";

                // The to-date goes through the same padding and checks. A mismatch here returns
                // after the from-date has already been stored.
                String month2 = EdtCountingDateToMonth.getText().toString();
                if (month2.length() == 1)
                    month2 = "0" + month2;
                String day2 = EdtCountingDateToDay.getText().toString();
                if (day2.length() == 1)
                    day2 = "0" + day2;

                if ((day2.isEmpty() && !month2.isEmpty()) ||
                        (!day2.isEmpty() && month2.isEmpty())) {

                    Snackbar snackbar = Snackbar.make(
                            getDialog().getWindow().getDecorView(),
                            "لطفا تاریخ را به صورت کامل وارد کنید",
                            Snackbar.LENGTH_LONG);

                    View snackView = snackbar.getView();
                    snackView.setBackgroundColor(Color.rgb(186, 0, 0));
                    TextView textMessage = snackView.findViewById(R.id.snackbar_text);
                    textMessage.setTextColor(Color.WHITE);
                    textMessage.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    textMessage.setTypeface(Master.MAIN_FONT_LIGHT);
                    snackbar.show();
                    return;
                } else if (!day2.isEmpty() && !month2.isEmpty())
                    FilteredCountingDateTo = SelectedYear + "/" + month2 + "/" + day2;
                else
                    FilteredCountingDateTo = "";

                // The first branch copies the sheet's street into the activity filter and persists
                // it. The else branch clears only the in-memory street and leaves the preferences
                // as they are.
                if (TxtStreetName.getText().toString() != "") {
                    FilteredStreetId = String.valueOf(BtsFilteredStreetId);
                    FilteredStreetName = BtsFilteredStreetName;
                    filterEditor.putString("FilteredStreetId_RequestReport", BtsFilteredStreetId).apply();
                    filterEditor.putString("FilteredStreetName_RequestReport", BtsFilteredStreetName).apply();
                } else {
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                }
                // The sheet is dismissed before the fetch. The fetch is static and writes into the
                // activity's views, not into the sheet.
                BtsDialog.dismiss();

                RequestReportActivity.Get_Request_Report_From_Server();
            });

            // Resets every persisted filter key, including the LastYearSelected key and the year
            // spinner key, then resets the in-memory filters and refetches.
            // FilteredCountingDateFrom and FilteredCountingDateTo are not touched here, so any
            // date range still applies to this request.
            BtnClearFilter.setOnClickListener(v -> {

                SharedPreferences.Editor clearEditor = Master.PREFERENCES.edit();

                clearEditor.putInt("lastSelectedId_Requestreport", -1);
                clearEditor.putBoolean("LastYear_RequestReport", false);
                clearEditor.putInt("LastYearSelected", 0);
                clearEditor.putString("FilteredStreetId_RequestReport", "");
                clearEditor.putString("FilteredStreetName_RequestReport", "");
                clearEditor.putInt("lastSelectedIdMonth_RequestReport", -1);
                clearEditor.putInt(preferenceKey_YearSpinner, 0);
                clearEditor.apply();

                TxtStreetName.setText("");
                FilteredStreetId = "";
                FilteredStreetName = "";
                FilteredMonthTypeId = "";
                FilteredGhabzTypeId = "";
                LastYear = false;
                CurrentPage = 1;
                BtsDialog.dismiss();
                Get_Request_Report_From_Server();

            });


            return BtsDialog;
        }
        /**
         * Fills the ghabz spinner, and through it the month spinner, each time the sheet starts,
         * restoring their selections from the current static filters.
         */
        @Override
        public void onStart() {

            super.onStart();
            Fill_GhabzType_DropDown();
        }
        @Override
        public void onCancel(@NonNull DialogInterface dialogInterface) {

            super.onCancel(dialogInterface);
        }


        /**
         * Index 0 is the placeholder with id -1. The loop finds the entry whose id, as a string,
         * equals FilteredGhabzTypeId; for example, "5" selects index 5. An empty filter matches
         * nothing, so index 0 stays selected. Fill_MonthType_DropDown runs after setSelection
         * because it reads the ghabz spinner's selected item.
         */
        public void Fill_GhabzType_DropDown() {

            int indexOfDefaultGhabzType=-1;
            ArrayList<GhabzTypeViewModel> ghabzType = new ArrayList<>();
            ghabzType.add(new GhabzTypeViewModel(-1, "انتخاب کنید"));
            ghabzType.add(new GhabzTypeViewModel(1, "یک ماهه"));
            ghabzType.add(new GhabzTypeViewModel(2, "دو ماهه"));
            ghabzType.add(new GhabzTypeViewModel(3, "سه ماهه"));
            ghabzType.add(new GhabzTypeViewModel(4, "چهار ماهه"));
            ghabzType.add(new GhabzTypeViewModel(5, "شش ماهه"));
            ghabzType.add(new GhabzTypeViewModel(6, "یکساله"));
            ghabzType.add(new GhabzTypeViewModel(7, "متفرقه"));

            if (ghabzType.size() > 0) {
                AdapterGhabzType adapter = new AdapterGhabzType(getActivity(), R.layout.spinner_item, ghabzType);
                BtsGhabzTypesSpinner.setAdapter(adapter);
                for (int i = 0; i < ghabzType.size() ; i++) {
                    if (String.valueOf( ghabzType.get(i).GhabzTypeId).equals(FilteredGhabzTypeId)){
                        indexOfDefaultGhabzType=i;
                    }
                }
            }

            if (indexOfDefaultGhabzType != -1) {
                BtsGhabzTypesSpinner.setSelection(indexOfDefaultGhabzType);
            } else {
                BtsGhabzTypesSpinner.setSelection(0);
            }
            Fill_MonthType_DropDown();
        }

        /**
         * Builds the month list for the selected ghabz type, always starting with a -1
         * placeholder, and selects the entry matching FilteredMonthTypeId, or the placeholder when
         * none matches. The ids are 1..12, 21..26, 31..34, 41..43 and 61..62 for types 1 to 5.
         * Type 6 adds a single entry with id 61, and every other type, including 7, gets id 90.
         * When the placeholder type is chosen, the adapter is removed instead.
         */
        public void Fill_MonthType_DropDown() {
            SharedPreferences preferences = Master.PREFERENCES;
            int indexOfDefaultMonthType=-1;
            int selectedGhabzType = ((GhabzTypeViewModel)BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
            if (selectedGhabzType !=-1 ) {
                ArrayList<MonthTypeViewModel> monthType = new ArrayList<>();
                monthType.add(new MonthTypeViewModel(-1, "انتخاب کنید"));
                switch (String.valueOf(selectedGhabzType)) {
                    case "1": //Yek Mahe
                        // farvardin - ordibehesht - khordad - tir - mordad - shahrivar - mehr - aban - azar - dey - bahman - esfand

                        monthType.add(new MonthTypeViewModel(1, "فروردین"));
                        monthType.add(new MonthTypeViewModel(2, "اردیبهشت"));
                        monthType.add(new MonthTypeViewModel(3, "خرداد"));
                        monthType.add(new MonthTypeViewModel(4, "تیر"));
                        monthType.add(new MonthTypeViewModel(5, "مرداد"));
                        monthType.add(new MonthTypeViewModel(6, "شهریور"));
                        monthType.add(new MonthTypeViewModel(7, "مهر"));
                        monthType.add(new MonthTypeViewModel(8, "آبان"));
                        monthType.add(new MonthTypeViewModel(9, "آذر"));
                        monthType.add(new MonthTypeViewModel(10, "دی"));
                        monthType.add(new MonthTypeViewModel(11, "بهمن"));
                        monthType.add(new MonthTypeViewModel(12, "اسفند"));

                        break;

                    case "2": // Do Mahe
                        // farvardin era ordibehesht - khordad era tir - mordad era shahrivar - mehr era aban - azar era dey - bahman era esfand

                        monthType.add(new MonthTypeViewModel(21, "فروردين و ارديبهشت"));
                        monthType.add(new MonthTypeViewModel(22, "خرداد و تير"));
                        monthType.add(new MonthTypeViewModel(23, "مرداد و شهريور"));
                        monthType.add(new MonthTypeViewModel(24, "مهر و آبان"));
                        monthType.add(new MonthTypeViewModel(25, "آذر و دي"));
                        monthType.add(new MonthTypeViewModel(26, "بهمن و اسفند"));

                        break;

                    case "3": //Se Mahe

                        monthType.add(new MonthTypeViewModel(31, "سه ماهه اول"));
                        monthType.add(new MonthTypeViewModel(32, "سه ماهه دوم"));
                        monthType.add(new MonthTypeViewModel(33, "سه ماهه سوم"));
                        monthType.add(new MonthTypeViewModel(34, "سه ماهه چهارم"));

                        break;

                    case "4": // Char Mahe

                        monthType.add(new MonthTypeViewModel(41, "چهار ماه اول"));
                        monthType.add(new MonthTypeViewModel(42, "چهار ماه دوم"));
                        monthType.add(new MonthTypeViewModel(43, "چهار ماه سوم"));

                        break;

                    case "5": // Shish Mahe

                        monthType.add(new MonthTypeViewModel(61, "شش ماهه اول"));
                        monthType.add(new MonthTypeViewModel(62, "شش ماهه دوم"));

                        break;

                    case "6": // Saliyane

                        monthType.add(new MonthTypeViewModel(61, "یکساله"));

                        break;

                    default://motefareghe

                        monthType.add(new MonthTypeViewModel(90, "متفرقه"));

                        break;
                }

                if (monthType.size() > 0) {
                    AdapterMonthTypeVosooli adapter = new AdapterMonthTypeVosooli(getActivity(), R.layout.spinner_item, monthType);
                    BtsMonthTypeSpinner.setAdapter(adapter);
                    for (int i = 0; i < monthType.size() ; i++) {
                        if (String.valueOf( monthType.get(i).MonthTypeId).equals(FilteredMonthTypeId)){
                            indexOfDefaultMonthType=i;
                        }
                    }
                }
                // A stored month id from another type finds no match, and the placeholder is
                // selected; for example, FilteredMonthTypeId "3" under type 2.
                if (indexOfDefaultMonthType != -1) {
                    BtsMonthTypeSpinner.setSelection(indexOfDefaultMonthType);
                } else {
                    BtsMonthTypeSpinner.setSelection(0);
                }
            } else {
                // setSelection runs before the adapter is removed, while the spinner may still
                // hold its previous list.
                BtsMonthTypeSpinner.setSelection(0);
                BtsMonthTypeSpinner.setAdapter(null);
            }
        }

        /**
         * Offers two fixed positions, current year and previous year, and restores the position
         * stored under preferenceKey_YearSpinner, or 0 when none is stored. Position 1 is the one
         * the selection listener maps to LastYear true.
         */
        public void fillYearSpinner() {

            ArrayList<String> ListYears = new ArrayList<>();

            ListYears.add(0, "سال جاری");
            ListYears.add(1, "سال گذشته");

            final int defaultYearSelected = Master.PREFERENCES.getInt(preferenceKey_YearSpinner, 0);
            Log.i("robinqoqoqoq22",String.valueOf(defaultYearSelected));

            AdapterYear adapter = new AdapterYear(getActivity(), R.layout.spinner_item, ListYears, preferenceKey_YearSpinner);
            BtsGhollakYearSpinner.setAdapter(adapter);
            BtsGhollakYearSpinner.setSelection(defaultYearSelected);

        }

    }

}
