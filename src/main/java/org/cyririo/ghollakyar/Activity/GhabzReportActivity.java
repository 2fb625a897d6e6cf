/*
 * Shows a summary report of Ghabz counts and amounts by status for the signed-in officer, fetched
 * from a server and narrowed by user-chosen filters. The filters live in static fields of the
 * activity, and those fields are shared three ways. Load_Changes restores some of them from
 * Master.PREFERENCES, Get_Ghabz_Report_From_Server reads all of them into the request URL, and the
 * nested FilterGhabzReportBottomSheet edits them and persists part of them. onCreate binds the
 * static TextViews, restores the filters and sends the first request. Applying or clearing filters
 * in the sheet rewrites the fields and calls the same request again, and its response overwrites
 * the labels.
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

import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterMonthTypeVosooli;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterYear;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.EshterakGhabzReportViewModel;
import org.cyririo.ghollakyar.Model.GhabzTypeViewModel;
import org.cyririo.ghollakyar.Model.MonthTypeViewModel;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static so the static nested sheet and the static request method can reach it
 * without an activity instance. Every onCreate rebinds the static views to the newest layout.
 */
public class GhabzReportActivity extends BaseActivity {
    /**
     * Holds the activity's support fragment manager so the static nested sheet can show the street
     * search sheet through it.
     */
    public static FragmentManager FragmentManager;
    public static EshterakGhabzReportViewModel VosooliList;
    /**
     * Filter values are sent verbatim as query parameters, and an empty string means no filter for
     * that parameter. Dates use the form year/month/day, and the sheet splits them on "/"
     * expecting three parts.
     */
    public static String FilteredVosoolDateFrom = "";
    public static String FilteredVosoolDateTo = "";
    public static String FilteredStreetId = "";
    public static String FilteredStreetName = "";
    public static String FilteredGhabzTypeId = "";
    public static String FilteredMonthTypeId = "";
    /**
     * True when the year spinner is at position 1. It is sent as a query parameter and picks
     * ThisYear - 1 when the sheet builds date filters.
     */
    public static boolean LastYear = false;
    /**
     * Preference key that fillYearSpinner reads and passes to AdapterYear; the clear-filter
     * handler resets it to 0.
     */
    static final String preferenceKey_YearSpinner = "LastYearSelected_GhabzReport";
    /**
     * Anchor view for every error message the request shows through Lib.bottomErrorMessage.
     */
    public static LinearLayout MainLayout;
    /**
     * Report labels, one count and one amount per status plus the overall totals. Only the
     * response callback writes them after onCreate binds them.
     */
    public static TextView MamoorName, TotalCount, SumTotal, ChapNum, ChapSum, TakhlieNum, TakhlieSum, CountedNum,
            CountedSum, SaderNum, SaderSum, AyandehNum, AyandehSum, EnserafNum, EnserafSum, EbtalNum, EbtalSum;
    /**
     * Reset to 1 by the clear-filter handler; nothing else shown here reads or changes it.
     */
    public static int CurrentPage = 1;
    public static ProgressBar PrgLoading;
    public TextView TxtShowFilter;
    public RelativeLayout LayoutBack;

    /**
     * Restores the street, year and type filters from preferences. A stored -1 means none, so type
     * id -1 becomes "-1" and then "", which removes the filter. Dates are not persisted, so they
     * keep whatever the static fields hold in this process.
     */
    public static void Load_Changes() {
        int lastSelectedId, lastSelectedIdMonth;
        SharedPreferences pref = Master.PREFERENCES;
        FilteredStreetId = pref.getString("FilteredStreetId_GhabzReport", "");
        FilteredStreetName = pref.getString("FilteredStreetName_GhabzReport", "");
        LastYear = pref.getBoolean("LastYear_GhabzReport", false);
        lastSelectedId = pref.getInt("lastSelectedId_GhabzReport", -1);
        lastSelectedIdMonth = pref.getInt("lastSelectedIdMonth_GhabzReport", -1);
        FilteredGhabzTypeId = String.valueOf(lastSelectedId);
        FilteredMonthTypeId = String.valueOf(lastSelectedIdMonth);
        // Both strings come from String.valueOf, so neither is null. Objects.equals and equals
        // give the same result here.
        if (Objects.equals(FilteredGhabzTypeId, "-1"))
            FilteredGhabzTypeId = "";
        if (FilteredMonthTypeId.equals("-1"))
            FilteredMonthTypeId = "";

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_report_takhlie);
        MainLayout = findViewById(R.id.linear_layout_a_vosooli_report_main);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutBack = findViewById(R.id.layout_back);
        MamoorName = findViewById(R.id.mamoor_name);
        TotalCount = findViewById(R.id.total);
        SumTotal = findViewById(R.id.sum_total);
        ChapNum = findViewById(R.id.chapnum);
        ChapSum = findViewById(R.id.chapsum);
        TakhlieNum = findViewById(R.id.takhlienum);
        TakhlieSum = findViewById(R.id.takhliesum);
        CountedNum = findViewById(R.id.countednum);
        CountedSum = findViewById(R.id.countedsum);
        SaderNum = findViewById(R.id.sadernum);
        SaderSum = findViewById(R.id.sadersum);
        AyandehNum = findViewById(R.id.ayandehnum);
        AyandehSum = findViewById(R.id.ayandehsum);
        EnserafNum = findViewById(R.id.enserafnum);
        EnserafSum = findViewById(R.id.enserafsum);
        EbtalNum = findViewById(R.id.ebtalnum);
        EbtalSum = findViewById(R.id.ebtalsum);
        FragmentManager = getSupportFragmentManager();
        // Must run before the request so the first report already uses the persisted filters.
        Load_Changes();
        Get_Ghabz_Report_From_Server();
        // The officer name is shown only when an officer id is stored. Otherwise the label keeps
        // its layout text.
        if (!Master.PREFERENCES.getString("MAMOR_ID", "").isEmpty()) {
            String mamorName = Master.PREFERENCES.getString("MAMOR_FULL_NAME", "");
            MamoorName.setText(mamorName);
        }

        // Opens a new filter sheet on each tap. The sheet reads the current static filters to
        // prefill itself.
        TxtShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GhabzReportActivity.FilterGhabzReportBottomSheet bottomSheetFragment = new GhabzReportActivity.FilterGhabzReportBottomSheet();
                bottomSheetFragment.show(getSupportFragmentManager(), "GhabzReportActivity-FilterGhabz");
            }
        });

        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Loads the bill report summary from the server using the current filters
     */
    public static void Get_Ghabz_Report_From_Server() {
        // When the network is unreachable, no request is sent and no message is shown, so the
        // labels keep their previous values.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // The officer id is parsed with Integer.valueOf and defaults to "-1", giving -1 when
            // no id is stored. A non-numeric stored id throws NumberFormatException before any
            // request. Empty filters produce parameters such as "&filterstreetid=" with no value.
            final JsonObjectRequest reportRequest = new JsonObjectRequest(Request.Method.GET,
                    Master.GET_Ghabz_Reort_URL() + "?mamorId=" + Integer.valueOf(Master.PREFERENCES.getString("MAMOR_ID", "-1")) + "&filtershomareshdatefrom=" + GhabzReportActivity.FilteredVosoolDateFrom + "&LastYear=" + LastYear + "&ghabztypeid=" + FilteredGhabzTypeId + "&filtermonthtypeid=" + FilteredMonthTypeId + "&filtershomareshdateto=" + GhabzReportActivity.FilteredVosoolDateTo + "&filterstreetid=" + FilteredStreetId + "&LastYear=" + LastYear, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null body shows the "no data" message and leaves the labels
                            // unchanged.
                            if (response != null) {
                                try {
                                    // Every key is read before any label is set. If one key is
                                    // missing or not numeric, getInt or getLong throws
                                    // JSONException and no label changes at all. The catch then
                                    // shows a generic error.
                                    int MamorId = response.getInt("MamorId");

                                    int SumGholakGhabz, SumGholakGhabzSadershodeh, SumGholakGhabzChapshodeh, SumGholakGhabzEnseraf, SumGholakGhabzTakhliehDarAyandeh, SumGholakGhabzTakhliehshodeh, SumGholakGhabzShomareshshodeh, SumGholakGhabzBatelshodeh;
                                    // Amounts are read as long, so totals above the int limit of
                                    // 2,147,483,647 are kept.
                                    long SumAmountGholakGhabz, SumAmountGholakGhabzSadershodeh, SumAmountGholakGhabzChapshodeh, SumAmountGholakGhabzEnseraf, SumAmountGholakGhabzTakhliehDarAyandeh, SumAmountGholakGhabzTakhliehshodeh, SumAmountGholakGhabzShomareshshodeh, SumAmountGholakGhabzBatelshodeh;

                                    SumGholakGhabz = response.getInt("SumGholakGhabz");
                                    SumAmountGholakGhabz = response.getLong("SumAmountGholakGhabz");

                                    SumGholakGhabzSadershodeh = response.getInt("SumGholakGhabzSadershodeh");
                                    SumAmountGholakGhabzSadershodeh = response.getLong("SumAmountGholakGhabzSadershodeh");

                                    SumGholakGhabzChapshodeh = response.getInt("SumGholakGhabzChapshodeh");
                                    SumAmountGholakGhabzChapshodeh = response.getLong("SumAmountGholakGhabzChapshodeh");

                                    SumGholakGhabzTakhliehDarAyandeh = response.getInt("SumGholakGhabzTakhliehDarAyandeh");
                                    SumAmountGholakGhabzTakhliehDarAyandeh = response.getLong("SumAmountGholakGhabzTakhliehDarAyandeh");

                                    SumGholakGhabzTakhliehshodeh = response.getInt("SumGholakGhabzTakhliehshodeh");
                                    SumAmountGholakGhabzTakhliehshodeh = response.getLong("SumAmountGholakGhabzTakhliehshodeh");

                                    SumGholakGhabzBatelshodeh = response.getInt("SumGholakGhabzBatelshodeh");
                                    SumAmountGholakGhabzBatelshodeh = response.getLong("SumAmountGholakGhabzBatelshodeh");

                                    SumGholakGhabzEnseraf = response.getInt("SumGholakGhabzEnseraf");
                                    SumAmountGholakGhabzEnseraf = response.getLong("SumAmountGholakGhabzEnseraf");

                                    SumGholakGhabzShomareshshodeh = response.getInt("SumGholakGhabzShomareshshodeh");
                                    SumAmountGholakGhabzShomareshshodeh = response.getLong("SumAmountGholakGhabzShomareshshodeh");
                                    // Each amount is passed to Lib.formatAmount as a decimal
                                    // string, then followed by two spaces and the currency label.
                                    // Counts are shown as plain decimal integers.
                                    SumTotal.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabz)) + "  " + "ریال");
                                    TotalCount.setText(String.valueOf(SumGholakGhabz));
                                    ChapNum.setText(String.valueOf(SumGholakGhabzChapshodeh));
                                    ChapSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzChapshodeh)) + "  " + "ریال");
                                    TakhlieNum.setText(String.valueOf(SumGholakGhabzTakhliehshodeh));
                                    TakhlieSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzTakhliehshodeh)) + "  " + "ریال");
                                    CountedNum.setText(String.valueOf(SumGholakGhabzShomareshshodeh));
                                    CountedSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzShomareshshodeh)) + "  " + "ریال");
                                    SaderNum.setText(String.valueOf(SumGholakGhabzSadershodeh));
                                    SaderSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzSadershodeh)) + "  " + "ریال");
                                    AyandehNum.setText(String.valueOf(SumGholakGhabzTakhliehDarAyandeh));
                                    AyandehSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzTakhliehDarAyandeh)) + "  " + "ریال");
                                    EnserafNum.setText(String.valueOf(SumGholakGhabzEnseraf));
                                    EnserafSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzEnseraf)) + "  " + "ریال");
                                    EbtalNum.setText(String.valueOf(SumGholakGhabzBatelshodeh));
                                    EbtalSum.setText(Lib.formatAmount(String.valueOf(SumAmountGholakGhabzBatelshodeh)) + "  " + "ریال");

                                } catch (JSONException e) {
                                    Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                                    e.printStackTrace();
                                }
                            } else {
                                Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                            }
                        }
                    }, error -> {
                Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                error.printStackTrace();
                Log.e("dev", error.toString());
            });
            // A 60000 ms timeout with 0 retries means a slow server fails once after a minute
            // instead of sending the GET again.
            reportRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley delivers the listeners on the main thread, which lets the callbacks set the
            // static TextViews directly.
            Master.REQUEST_QUEUE.add(reportRequest);
        }
    }

    /**
     * Filter dialog for the report. Its controls edit pending values, and the Apply button copies
     * them into the outer static filters, persists part of them and reloads the report. Some
     * spinner listeners persist or change filters right away, before Apply is pressed.
     */
    public static class FilterGhabzReportBottomSheet extends BottomSheetDialogFragment {
        /**
         * Static so the Apply and Clear handlers can dismiss the dialog that onCreateDialog built.
         */
        public static Dialog BtsDialog;
        public static TextView TxtStreetName;
        /**
         * Pending street choice, seeded from the current street filter when the sheet opens. Apply
         * copies it into the outer filter only while TxtStreetName shows text.
         */
        public static String BtsFilteredStreetId = "";
        public static String BtsFilteredStreetName = "";
        /**
         * ThisYear is the current Shamsi year read when the dialog is built. Apply sets
         * SelectedYear to ThisYear or ThisYear - 1 and uses it as the year part of both dates.
         */
        private int SelectedYear, ThisYear;
        LinearLayout BtsMainLayout;
        EditText EdtVosoolDateFromMonth, EdtVosoolDateFromDay,
                EdtVosoolDateToMonth, EdtVosoolDateToDay;
        Button BtnTodaysDate, BtnDeleteDate, BtnFilter, BtnClearFilter;
        ImageView BtsImgGhabzTypeDropDown, BtsImgMonthTypeDropDown, BtsImgGhollakYearDropDown;
        RelativeLayout LayoutSearchStreet, LayoutSearchStreetDelete;
        CustomSpinner BtsGhabzTypesSpinner, BtsMonthTypeSpinner, BtsGhollakYearSpinner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the base bottom-sheet dialog, inflates the filter layout into it and wires
            // every control. onStart fills the type spinners later, once this has returned.
            BtsDialog = super.onCreateDialog(savedInstanceState);
            // One editor shared by the delete-street handler. Each put is followed by apply, so
            // every change is written at once.
            final SharedPreferences.Editor editor = Master.PREFERENCES.edit();
            View btsView = View.inflate(getContext(), R.layout.bottomsheet_a_vosooli_filter, null);

            BtsMainLayout = btsView.findViewById(R.id.bottomSheet_a_vosooli_filter_main);
            LayoutSearchStreet = btsView.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = btsView.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = btsView.findViewById(R.id.txt_bts_streetName);
            EdtVosoolDateFromMonth = btsView.findViewById(R.id.edt_bts_filterVosoolDateFrom_month);
            EdtVosoolDateFromDay = btsView.findViewById(R.id.edt_bts_filterVosoolDateFrom_day);
            EdtVosoolDateToMonth = btsView.findViewById(R.id.edt_bts_filterVosoolDateTo_month);
            EdtVosoolDateToDay = btsView.findViewById(R.id.edt_bts_filterVosoolDateTo_day);
            BtsGhabzTypesSpinner = btsView.findViewById(R.id.spinner_bts_a_vosooli_filter_ghabzType);
            BtsImgGhabzTypeDropDown = btsView.findViewById(R.id.img_bts_a_vosooli_filter_ghabzType_dropDown);
            BtsMonthTypeSpinner = btsView.findViewById(R.id.spinner_bts_a_vosooli_filter_MonthType);
            BtsImgMonthTypeDropDown = btsView.findViewById(R.id.img_bts_a_vosooli_filter_MonthType_dropDown);
            BtsGhollakYearSpinner = btsView.findViewById(R.id.spinner_bts_a_vosooli_filter_year);
            BtsImgGhollakYearDropDown = btsView.findViewById(R.id.img_bts_a_vosooli_filter_ghabzyear_dropDown);
            BtnTodaysDate = btsView.findViewById(R.id.todays_date);
            BtnDeleteDate = btsView.findViewById(R.id.delete_date);
            BtnFilter = btsView.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = btsView.findViewById(R.id.btn_bts_clear_filter_vosooli);

            // Sets the year spinner's adapter and restores its stored position before its
            // listeners are attached further down.
            fillYearSpinner();
            ThisYear = ShamsiDateUtil.GetCurrentShamsiYear();
            // Day fields accept a change only when the current text followed by the new input
            // parses to a number from 1 to 31. Anything else returns "", which drops the input.
            // With "3" already entered, typing "2" gives 32 and is rejected, while "1" gives 31
            // and is kept. Typing "0" first gives 0, so a leading zero cannot be entered. A
            // deletion has an empty source, so the check runs on the unchanged text.
            InputFilter[] filter = new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String filtered = "";
                    try {
                        String newVal = dest.toString() + source.toString();
                        int num = Integer.parseInt(newVal);
                        if (num <= 31 && num >= 1)
                            return null;
                    } catch (NumberFormatException ignored) {
                    }
                    return filtered;
                }
            }};
            // Month fields follow the same rule over 1 to 12. With "1" entered, typing "3" gives
            // 13 and is dropped, while "2" gives 12 and is kept.
            InputFilter[] filter2 = new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String filtered = "";
                    try {
                        String newVal = dest.toString() + source.toString();
                        int num = Integer.parseInt(newVal);
                        if (num <= 12 && num >= 1)
                            return null;
                    } catch (NumberFormatException ignored) {
                    }
                    return filtered;
                }
            }};
            EdtVosoolDateFromDay.setFilters(filter);
            EdtVosoolDateToDay.setFilters(filter);
            EdtVosoolDateFromMonth.setFilters(filter2);
            EdtVosoolDateToMonth.setFilters(filter2);
            BtsDialog.setContentView(btsView);

            // Prefills the month and day fields from parts 1 and 2 of an existing from-date
            // filter. The year part is not shown because Apply takes it from the year spinner.
            if (FilteredVosoolDateFrom != "") {
                String[] date = FilteredVosoolDateFrom.split("/");
                EdtVosoolDateFromMonth.setText(date[1]);
                EdtVosoolDateFromDay.setText(date[2]);
            }
            if (FilteredVosoolDateTo != "") {
                String[] dateTo = FilteredVosoolDateTo.split("/");
                EdtVosoolDateToMonth.setText(dateTo[1]);
                EdtVosoolDateToDay.setText(dateTo[2]);
            }
            // Seeds the pending street from the live filter so that pressing Apply without
            // touching the street keeps it.
            if (FilteredStreetId != "") {
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;
                TxtStreetName.setText(BtsFilteredStreetName);
            }
            // Opens the street search sheet through the activity's stored fragment manager with
            // source set to 11.
            LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BtsSearchStreet btsSearchStreet = new BtsSearchStreet();
                    btsSearchStreet.source = 11;
                    btsSearchStreet.show(FragmentManager, "GhabzReportActivity-SearchStreet");
                }
            });

            // Removes the street filter immediately, from the label, the preferences and the live
            // fields, without reloading. The pending BtsFilteredStreetId is left as is, but Apply
            // ignores it while the label is empty.
            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TxtStreetName.setText("");
                    editor.putString("FilteredStreetId_GhabzReport", "").apply();
                    editor.putString("FilteredStreetName_GhabzReport", "").apply();
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                }
            });

            // Once shown, the sheet is stretched to the full display height and expanded, so the
            // whole form is visible without dragging.
            BtsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog bottomDialog = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;

                    // The height is changed only when the sheet already has layout params. The
                    // same object is then set back on it.
                    if (layoutParams != null) {
                        layoutParams.height = height;
                    }

                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            // Choosing a type passes its id to the adapter and persists it at once, so the choice
            // survives in preferences even if the sheet is cancelled without Apply.
            BtsGhabzTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                final SharedPreferences pref = Master.PREFERENCES;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GhabzTypeViewModel selectedItem = (GhabzTypeViewModel) adapterView.getItemAtPosition(i);
                    if (selectedItem != null) {
                        int selectedId = selectedItem.GhabzTypeId;

                        AdapterGhabzType adapter = (AdapterGhabzType) BtsGhabzTypesSpinner.getAdapter();
                        adapter.setSelectedItemId(selectedId);

                        pref.edit().putInt("lastSelectedId_GhabzReport", selectedId).apply();

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            });

            // The dropdown arrow turns 180 degrees over 300 ms on open and turns back on close.
            BtsGhabzTypesSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 0f, 180f)
                            .setDuration(300).start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {
                    ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 180f, 0f)
                            .setDuration(300).start();
                    // On close, the month list is rebuilt for the chosen type.
                    // Fill_MonthType_DropDown itself clears the month spinner when the placeholder
                    // -1 is selected.
                    String ghabzTypeId = String.valueOf(((GhabzTypeViewModel) spin.getSelectedItem()).GhabzTypeId);
                    if (ghabzTypeId != "-1") {
                        Fill_MonthType_DropDown();
                    } else {
                        FilteredGhabzTypeId = "";
                        BtsMonthTypeSpinner.setAdapter(null);
                    }
                }
            });
            // Choosing a month type passes its id to the adapter and persists it at once under the
            // month key that Load_Changes reads.
            BtsMonthTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                final SharedPreferences pref = Master.PREFERENCES;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    MonthTypeViewModel selectedItem = (MonthTypeViewModel) adapterView.getItemAtPosition(i);
                    if (selectedItem != null) {
                        int selectedId = selectedItem.MonthTypeId;

                        AdapterMonthTypeVosooli adapter = (AdapterMonthTypeVosooli) BtsMonthTypeSpinner.getAdapter();
                        adapter.setSelectedItemId(selectedId);

                        pref.edit().putInt("lastSelectedIdMonth_GhabzReport", selectedId).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            BtsMonthTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 0f, 180f)
                            .setDuration(300).start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {
                    ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 180f, 0f)
                            .setDuration(300).start();
                    // Closing the month spinner writes the live month filter directly. Apply later
                    // recomputes it from the spinner, turning -1 into "".
                    if (BtsMonthTypeSpinner != null) {
                        String monthTypeId = String.valueOf(((MonthTypeViewModel) spin.getSelectedItem()).MonthTypeId);
                        if (monthTypeId != "-1") {
                            FilteredMonthTypeId = monthTypeId;
                        } else {
                            FilteredMonthTypeId = "-1";
                        }
                    } else {
                        FilteredMonthTypeId = "-1";
                    }
                }
            });

            BtsGhollakYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation", 0f, 180f).setDuration(300).start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {
                    ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation", 180f, 0f).setDuration(300).start();
                }
            });

            // Position 1 of the year spinner sets LastYear to true and position 0 sets it to
            // false. The value is persisted at once under the key that Load_Changes reads.
            BtsGhollakYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                final SharedPreferences.Editor editor = Master.PREFERENCES.edit();

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    AdapterYear adapter = (AdapterYear) BtsGhollakYearSpinner.getAdapter();
                    adapter.setSelectedValue(i);
                    if (i == 1) {
                        LastYear = true;
                        editor.putBoolean("LastYear_GhabzReport", LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("LastYear_GhabzReport", LastYear).apply();
                    }
                    Log.i("LastYear", String.valueOf(LastYear));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            });

            // Sets both live date filters to today's Shamsi date and copies its month and day into
            // the fields. Apply rebuilds the dates from these fields, so with LastYear true the
            // year part becomes ThisYear - 1.
            BtnTodaysDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilteredVosoolDateFrom = FilteredVosoolDateTo = ShamsiDateUtil.getCurrentShamsiDate();
                    Log.i("date", FilteredVosoolDateFrom + "/" + FilteredVosoolDateTo);

                    if (!FilteredVosoolDateFrom.equals("")) {
                        String[] dateFrom = FilteredVosoolDateFrom.split("/");
                        EdtVosoolDateFromMonth.setText(dateFrom[1]);
                        EdtVosoolDateFromDay.setText(dateFrom[2]);
                    }

                    if (!FilteredVosoolDateTo.equals("")) {
                        String[] dateTo = FilteredVosoolDateTo.split("/");
                        EdtVosoolDateToMonth.setText(dateTo[1]);
                        EdtVosoolDateToDay.setText(dateTo[2]);
                    }
                }
            });

            // Clears the live date filters and all four fields, so Apply afterwards sends no date
            // filter.
            BtnDeleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilteredVosoolDateFrom = "";
                    FilteredVosoolDateTo = "";
                    EdtVosoolDateFromMonth.setText("");
                    EdtVosoolDateFromDay.setText("");
                    EdtVosoolDateToMonth.setText("");
                    EdtVosoolDateToDay.setText("");
                }
            });

            // Apply reads the pending state in a fixed order: type, month, year, from-date,
            // to-date, street. It then dismisses the sheet and reloads. An early return on a bad
            // date happens after the type and month filters are already updated.
            BtnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences pref = Master.PREFERENCES;
                    SharedPreferences.Editor editor = pref.edit();
                    // The placeholder id -1 means no type filter. Any other id is persisted and
                    // then read back as the filter string, so id 3 becomes "3".
                    int selectedId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
                    if (selectedId != -1) {
                        editor.putInt("lastSelectedId_GhabzReport", selectedId);
                        editor.apply();
                        int lastselectedId = pref.getInt("lastSelectedId_GhabzReport", -1);
                        FilteredGhabzTypeId = String.valueOf(lastselectedId);
                    } else {
                        FilteredGhabzTypeId = "";
                    }

                    // A null adapter means no type is chosen, so the month filter is dropped too.
                    if (BtsMonthTypeSpinner.getAdapter() == null) {
                        FilteredMonthTypeId = "";
                    } else {
                        int monthselectedId = ((MonthTypeViewModel) BtsMonthTypeSpinner.getSelectedItem()).MonthTypeId;

                        if (monthselectedId != -1) {
                            FilteredMonthTypeId = String.valueOf(monthselectedId);
                        } else {
                            FilteredMonthTypeId = "";
                        }
                    }

                    // LastYear shifts both dates to the previous Shamsi year. The same
                    // SelectedYear is used for the from-date and the to-date.
                    if (LastYear) {
                        SelectedYear = ThisYear - 1;
                    } else {
                        SelectedYear = ThisYear;
                    }
                    String monthFrom = EdtVosoolDateFromMonth.getText().toString();
                    String dayFrom = EdtVosoolDateFromDay.getText().toString();
                    // Single digits are zero-padded, so month "3" and day "7" become "03" and
                    // "07", giving SelectedYear/03/07.
                    if (monthFrom.length() == 1)
                        monthFrom = "0" + monthFrom;
                    if (dayFrom.length() == 1)
                        dayFrom = "0" + dayFrom;
                    // A date with only a month or only a day stops Apply with a red right-to-left
                    // snackbar. The dialog stays open and no request is sent.
                    if ((dayFrom.isEmpty() && !monthFrom.isEmpty()) || (!dayFrom.isEmpty() && monthFrom.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackView = snackbar.getView();
                        snackView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView tv = snackView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        tv.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        return;
                    } else {
                        if (!dayFrom.isEmpty() && !monthFrom.isEmpty()) {
                            // A date with both parts empty clears that date filter.
                            FilteredVosoolDateFrom = SelectedYear + "/" + monthFrom + "/" + dayFrom;
                        } else
                            FilteredVosoolDateFrom = "";
                    }
                    String monthTo = EdtVosoolDateToMonth.getText().toString();
                    String dayTo = EdtVosoolDateToDay.getText().toString();
                    if (monthTo.length() == 1)
                        monthTo = "0" + monthTo;
                    if (dayTo.length() == 1)
                        dayTo = "0" + dayTo;
                    // The to-date goes through the same checks. If it fails, a valid from-date set
                    // above stays in the live filter without a reload.
                    if ((dayTo.isEmpty() && !monthTo.isEmpty()) || (!dayTo.isEmpty() && monthTo.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackView = snackbar.getView();
                        snackView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView tv = snackView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        tv.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        return;
                    } else {
                        if (!dayTo.isEmpty() && !monthTo.isEmpty()) {
                            FilteredVosoolDateTo = SelectedYear + "/" + monthTo + "/" + dayTo;
                        } else
                            FilteredVosoolDateTo = "";
                    }
                    // The street filter is taken from the pending values only while the label
                    // shows a name, and then it is persisted. An empty label clears the live
                    // street filter but leaves the stored one as it is.
                    if (!TxtStreetName.getText().toString().isEmpty()) {

                        FilteredStreetId = String.valueOf(BtsFilteredStreetId);

                        FilteredStreetName = BtsFilteredStreetName;
                        editor.putString("FilteredStreetId_GhabzReport", BtsFilteredStreetId).apply();
                        editor.putString("FilteredStreetName_GhabzReport", BtsFilteredStreetName).apply();
                    } else {
                        FilteredStreetId = "";
                        FilteredStreetName = "";

                    }
                    // Dismisses before reloading. The response updates the activity's labels and
                    // does not depend on the sheet.
                    BtsDialog.dismiss();
                    Get_Ghabz_Report_From_Server();
                }
            });

            // Resets every persisted filter key, including both year-position keys, and every live
            // filter, then reloads with no filters. Stored type and month ids go back to -1, which
            // Load_Changes maps to "".
            BtnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                    editor.putInt("lastSelectedId_GhabzReport", -1);
                    editor.putBoolean("LastYear_GhabzReport", false);
                    editor.putInt("LastYearSelected_GhabzReportTakhlie", 0);
                    editor.putString("FilteredStreetId_GhabzReport", "");
                    editor.putString("FilteredStreetName_GhabzReport", "");
                    editor.putInt("lastSelectedIdMonth_GhabzReport", -1);
                    editor.putInt("LastYearSelected_GhabzReport", 0);
                    editor.apply();
                    TxtStreetName.setText("");
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                    FilteredVosoolDateFrom = "";
                    FilteredVosoolDateTo = "";
                    FilteredMonthTypeId = "";
                    FilteredGhabzTypeId = "";
                    LastYear = false;
                    CurrentPage = 1;
                    BtsDialog.dismiss();
                    Get_Ghabz_Report_From_Server();
                }
            });
            return BtsDialog;
        }

        /**
         * Refills the type and month spinners each time the sheet starts, so their selections
         * match the current live filters.
         */
        @Override
        public void onStart() {
            super.onStart();
            Fill_GhabzType_DropDown();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        /**
         * Builds the fixed type list with placeholder -1 at position 0. It selects the entry whose
         * id text equals FilteredGhabzTypeId, so "3" selects position 3 and "" matches nothing and
         * falls back to the placeholder.
         */
        public void Fill_GhabzType_DropDown() {
            int selectedPosition = -1;
            ArrayList<GhabzTypeViewModel> GhabzTypes = new ArrayList<GhabzTypeViewModel>();
            GhabzTypes.add(new GhabzTypeViewModel(-1, "انتخاب کنید"));
            GhabzTypes.add(new GhabzTypeViewModel(1, "یک ماهه"));
            GhabzTypes.add(new GhabzTypeViewModel(2, "دو ماهه"));
            GhabzTypes.add(new GhabzTypeViewModel(3, "سه ماهه"));
            GhabzTypes.add(new GhabzTypeViewModel(4, "چهار ماهه"));
            GhabzTypes.add(new GhabzTypeViewModel(5, "شش ماهه"));
            GhabzTypes.add(new GhabzTypeViewModel(6, "یکساله"));
            GhabzTypes.add(new GhabzTypeViewModel(7, "متفرقه"));
            if (GhabzTypes.size() > 0) {
                BtsGhabzTypesSpinner.setAdapter(new AdapterGhabzType(getActivity(), R.layout.spinner_item, GhabzTypes));

                for (int i = 0; i < GhabzTypes.size(); i++) {
                    if (String.valueOf(GhabzTypes.get(i).GhabzTypeId).equals(FilteredGhabzTypeId))
                        selectedPosition = i;
                }
            }

            if (selectedPosition != -1) {
                BtsGhabzTypesSpinner.setSelection(selectedPosition);
            } else {
                BtsGhabzTypesSpinner.setSelection(0);
            }

            // Must follow setSelection, because the month list depends on the type now selected.
            Fill_MonthType_DropDown();

        }

        /**
         * The month entries depend on the selected type: ids 1 to 12 for type 1, 21 to 26 for type
         * 2, 31 to 34 for type 3, 41 to 43 for type 4, 61 and 62 for type 5, 61 for type 6, and 90
         * otherwise. Every list starts with placeholder -1. Types 5 and 6 both use id 61, so a
         * month filter of "61" restores under either type.
         */
        public void Fill_MonthType_DropDown() {
            final SharedPreferences pref = Master.PREFERENCES;
            int selectedGhabzTypeId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
            if (selectedGhabzTypeId != -1) {
                ArrayList<MonthTypeViewModel> MonthTypes = new ArrayList<MonthTypeViewModel>();
                MonthTypes.add(new MonthTypeViewModel(-1, "انتخاب کنید"));
                // Java checks every case label before using default, so default only catches ids
                // with no case, such as 7, even though it is written first.
                switch (String.valueOf(selectedGhabzTypeId)) {
                    default:
                        MonthTypes.add(new MonthTypeViewModel(90, "متفرقه"));
                        break;
                    case "6":
                        MonthTypes.add(new MonthTypeViewModel(61, "یکساله"));
                        break;
                    case "5":
                        MonthTypes.add(new MonthTypeViewModel(61, "شش ماهه اول"));
                        MonthTypes.add(new MonthTypeViewModel(62, "شش ماهه دوم"));
                        break;
                    case "4":
                        MonthTypes.add(new MonthTypeViewModel(41, "چهار ماه اول"));
                        MonthTypes.add(new MonthTypeViewModel(42, "چهار ماه دوم"));
                        MonthTypes.add(new MonthTypeViewModel(43, "چهار ماه سوم"));
                        break;
                    case "3":
                        MonthTypes.add(new MonthTypeViewModel(31, "سه ماهه اول"));
                        MonthTypes.add(new MonthTypeViewModel(32, "سه ماهه دوم"));
                        MonthTypes.add(new MonthTypeViewModel(33, "سه ماهه سوم"));
                        MonthTypes.add(new MonthTypeViewModel(34, "سه ماهه چهارم"));
                        break;
                    case "2":
                        MonthTypes.add(new MonthTypeViewModel(21, "\u0641\u0631\u0648\u0631\u062f\u064a\u0646 \u0648 \u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a"));
                        MonthTypes.add(new MonthTypeViewModel(22, "\u062e\u0631\u062f\u0627\u062f \u0648 \u062a\u064a\u0631"));
                        MonthTypes.add(new MonthTypeViewModel(23, "\u0645\u0631\u062f\u0627\u062f \u0648 \u0634\u0647\u0631\u064a\u0648\u0631"));
                        MonthTypes.add(new MonthTypeViewModel(24, "\u0645\u0647\u0631 \u0648 \u0622\u0628\u0627\u0646"));
                        MonthTypes.add(new MonthTypeViewModel(25, "\u0622\u0630\u0631 \u0648 \u062f\u064a"));
                        MonthTypes.add(new MonthTypeViewModel(26, "\u0628\u0647\u0645\u0646 \u0648 \u0627\u0633\u0641\u0646\u062f"));
                        break;
                    case "1":
                        MonthTypes.add(new MonthTypeViewModel(1, "فروردین"));
                        MonthTypes.add(new MonthTypeViewModel(2, "اردیبهشت"));
                        MonthTypes.add(new MonthTypeViewModel(3, "خرداد"));
                        MonthTypes.add(new MonthTypeViewModel(4, "تیر"));
                        MonthTypes.add(new MonthTypeViewModel(5, "مرداد"));
                        MonthTypes.add(new MonthTypeViewModel(6, "شهریور"));
                        MonthTypes.add(new MonthTypeViewModel(7, "مهر"));
                        MonthTypes.add(new MonthTypeViewModel(8, "آبان"));
                        MonthTypes.add(new MonthTypeViewModel(9, "آذر"));
                        MonthTypes.add(new MonthTypeViewModel(10, "دی"));
                        MonthTypes.add(new MonthTypeViewModel(11, "بهمن"));
                        MonthTypes.add(new MonthTypeViewModel(12, "اسفند"));
                        break;
                }

                // Restores the month whose id text equals FilteredMonthTypeId. With no match, for
                // example "" or an id from another type's list, it falls back to the placeholder
                // at position 0.
                int selectedPosition = -1;
                if (MonthTypes.size() > 0) {
                    BtsMonthTypeSpinner.setAdapter(new AdapterMonthTypeVosooli(getActivity(), R.layout.spinner_item, MonthTypes));

                    for (int i = 0; i < MonthTypes.size(); i++) {
                        if (String.valueOf(MonthTypes.get(i).MonthTypeId).equals(FilteredMonthTypeId))
                            selectedPosition = i;
                    }
                }

                if (selectedPosition != -1) {
                    BtsMonthTypeSpinner.setSelection(selectedPosition);
                } else {
                    BtsMonthTypeSpinner.setSelection(0);
                }

            } else {
                BtsMonthTypeSpinner.setSelection(0);
                BtsMonthTypeSpinner.setAdapter(null);
            }
        }

        /**
         * Offers two fixed entries, the current year at position 0 and the previous year at
         * position 1. It restores the stored position, 0 by default, and passes the same
         * preference key to AdapterYear.
         */
        public void fillYearSpinner() {
            ArrayList<String> yearsSelection = new ArrayList<String>();
            yearsSelection.add(0, "سال جاری");
            yearsSelection.add(1, "سال گذشته");
            int lastYearSelectedPosition = Master.PREFERENCES.getInt(preferenceKey_YearSpinner, 0);
            Log.i("devqoqoqoq22", String.valueOf(lastYearSelectedPosition));

            BtsGhollakYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, yearsSelection, preferenceKey_YearSpinner));
            // The stored position has to be 0 or 1, the only positions this two-entry list has.
            BtsGhollakYearSpinner.setSelection(lastYearSelectedPosition);
        }
    }
}
