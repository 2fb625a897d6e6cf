/*
 * Shows a paged, filterable list of Ghabz records fetched from the server, with a bottom sheet for
 * editing the filters and long-press dragging to reorder rows. Filter values live in public static
 * fields: Fill_All and SetChanges load them from SharedPreferences, and the bottom sheet's Filter
 * button writes them back. Get_Ghabz_Takhlie_From_Server reads those fields to build each GET URL,
 * appends the rows to the static GhabzListTakhlie that the adapter shares, and advances
 * CurrentPage. Scroll listeners ask for the next page until totalRecord / 30 + 1 pages have been
 * requested, and isGettingFromServer lets one request run at a time. RefreshPage and the sheet's
 * Filter and Clear buttons each empty the list, the seen-id set and the page counters, cancel
 * requests tagged with this class and then fetch page 1.
 */
package org.cyririo.ghollakyar.Activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.cyririo.ghollakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterMonthType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterYear;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhabzListTakhlieViewModel;
import org.cyririo.ghollakyar.Model.GhabzTypeViewModel;
import org.cyririo.ghollakyar.Model.MonthTypeViewModel;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state is static, so it outlives a single instance within the process. For that reason
 * onCreate resets the list, adapter, seen ids and page counters, while the filter fields keep
 * their values until Fill_All or the bottom sheet sets them again.
 */
public class MyGhabzActivity extends BaseActivity {
    /**
     * Set to false by onBackPressed and RefreshPage; nothing in this class sets it to true.
     */
    public static boolean IN_PROGRESS;
    public static boolean Need_Refresh;
    public static boolean GoingToGhabzDetailActivity = false;
    public static boolean PayGhabzInList = false;
    public static boolean GiveReceipt;
    /**
     * SharedPreferences key for the year spinner position: fillYearSpinner reads it, AdapterYear
     * receives it and the Clear button writes 0 to it.
     */
    static final String preferenceKey_YearSpinner = "LastYearSelected_MyGhabz";
    /**
     * TotalRecord from the latest response. Both scroll listeners compare CurrentPage against
     * totalRecord / 30 + 1, so this value decides how many pages can be requested.
     */
    static int totalRecord;
    /**
     * Shared list of loaded rows. The adapter holds this same object, so clearing or reordering it
     * changes what the adapter shows, and each reset also detaches the adapter before the list is
     * filled again.
     */
    public static ArrayList<GhabzListTakhlieViewModel> GhabzListTakhlie = new ArrayList<>();
    public static AdapterMyGhabzTakhlieActivity AdapterGhabzList;
    /**
     * True while a page request is in flight; Get_Ghabz_Takhlie_From_Server refuses new requests
     * until the response or error listener sets it back to false.
     */
    static boolean isGettingFromServer = false;

    /**
     * Status filters sent as true or false URL parameters. SetChanges only turns them on from
     * stored checkbox keys, while the bottom sheet's Filter and Clear buttons set them both ways.
     */
    public static boolean filterTakhliehDarAyandeh;
    public static boolean filterSaderShodeh;
    public static boolean filterTakhliehShodeh;
    public static boolean filterBatelShodeh;
    public static boolean filterEnseraf;
    public static boolean filterChapShodeh;
    public static boolean filterCounted;


    private static boolean InProgress = false;
    private static long DraggingGhabzId = 0;
    private static int DragFromPosition = -1;
    private static int DragToPosition = -1;
    /**
     * Page whose rows were last appended. Get_Ghabz_Takhlie_From_Server returns early when
     * CurrentPage equals it, and every reset puts it back to -1 so page 1 is never refused.
     */
    private static int previousPage = -1;
    /**
     * Running row number across pages, stored in each row model and shown as TxtNumRadif; reset to
     * 0 whenever the list is emptied.
     */
    private static int GhabzRadif = -1;
    /**
     * GholakGhabzId values already in the list, used to skip a row that arrives a second time;
     * cleared with every reset and by onBackPressed.
     */
    private static Set<Long> addedGhabzIds = new HashSet<>();
    /**
     * Filter values read by Get_Ghabz_Takhlie_From_Server for the URL; an empty string sends an
     * empty parameter.
     */
    public static String FilteredStreetId = "";
    public static String FilteredStreetName = "";
    public static String FilteredGhabzTypeId = "";
    public static String FilteredMonthTypeId = "";
    public static String FilteredAmountFrom = "";
    public static String FilteredEhdakonandeh = "";
    public static String FilteredRadif = "";
    public static String FilteredShomareshDateFrom = "";
    public static String FilteredShomareshDateTo = "";
    public static String FilteredPersonName = "";
    public static String FilteredPersonFamily = "";
    public static String FilteredGhollakId = "";
    public static String FilteredGhollakNo = "";
    public static String FilteredGhabzStateId = "";
    /**
     * Next page to request. It starts at 1 after each reset and is advanced only after a response
     * with TotalRecord above zero has been added.
     */
    public static int CurrentPage = 1;
    int Count;
    private LinearLayoutManager layoutManager;

    /**
     * Set in onCreate before super.onCreate and set to null by onBackPressed.
     */
    public static Context MyGhabzActivityContext;

    /**
     * Static view references are reassigned in each onCreate; the static methods below reach the
     * screen only through them.
     */
    public static RecyclerView RecyclerView;
    public static TextView TxtCount, TxtGroupPayNumber, TxtTotalPrice;
    public static ImageView BtnNewGhabz;
    public static Button BtnPayCumulative;
    private TextView TxtShowFilter;
    public static LinearLayout MainLayout, LayoutLoadMore, LayoutRefresh;
    private RelativeLayout LayoutBack;
    public static RelativeLayout LayoutGroupPayInfo;
    public static ProgressBar PrgLoading;
    /**
     * Sent as the LastYear parameter; set from LastYear_MyGhabz by Fill_All, by the year spinner
     * listener and by the Filter button.
     */
    public static boolean LastYear = false;
    /**
     * The bottom sheet shows the street search sheet with this static reference, set in onCreate.
     */
    public static FragmentManager FragmentManager;
    /**
     * Guards loadPagesSequentially against running twice while its runnable is still stepping.
     */
    private boolean isLoading = false;

    /**
     * Indefinite snackbar shown by loadPagesSequentially and dismissed when its runnable reaches
     * its last step.
     */
    private static Snackbar snackbar;
    /**
     * ItemTouchHelper for the current adapter; each time a response creates a new adapter, the old
     * helper is detached and a new one attached.
     */
    private static ItemTouchHelper touchHelper;


    /**
     * Views are bound first, then the static list state is reset, then the filters are loaded and
     * page 1 is requested, and finally the scroll and click listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyGhabzActivityContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ghabz_takhlie);

        MainLayout = findViewById(R.id.linear_layout_a_myGhabz_main);
        LayoutBack = findViewById(R.id.layout_back);
        RecyclerView = findViewById(R.id.recyclerView_a_myGhabz);
        PrgLoading = findViewById(R.id.prgBar_loading);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutLoadMore = findViewById(R.id.layout_laodMore);
        LayoutRefresh = findViewById(R.id.layout_refresh);
        TxtCount = findViewById(R.id.txt_showNum);
        BtnNewGhabz = findViewById(R.id.btn_newGhabz);
        FragmentManager = getSupportFragmentManager();
        layoutManager = new LinearLayoutManager(this);
        RecyclerView.setLayoutManager(layoutManager);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new screen starts from an empty list, because the static list, adapter, seen ids and
        // page counters may still hold values from an earlier instance in the same process.
        GhabzListTakhlie.clear();
        AdapterGhabzList = null;
        addedGhabzIds.clear();
        CurrentPage = 1;
        previousPage = -1;
        // Removes any scroll listener before the one added below, so only one listener asks for
        // more pages.
        RecyclerView.clearOnScrollListeners();
        // Ejraye Javab Vase Server va namayeshesh


        loadPagesSequentially();
        // The runnable posted by loadPagesSequentially runs only after onCreate returns, so this
        // reset and the fetch below happen before its first step.
        GhabzRadif = 0;

        // SetChanges and Fill_All must run before the first fetch, as
        // Get_Ghabz_Takhlie_From_Server builds its URL from the static filters they load.
        SetChanges();
        Fill_All();
        // If this request is still in flight when the posted runnable makes its first call, that
        // call returns early on isGettingFromServer and the step is spent.
        Get_Ghabz_Takhlie_From_Server();

        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Integer division sets the page limit: with totalRecord 65 it is 65 / 30 + 1 = 3,
                // so pages 1 to 3 are asked for and the calls stop once CurrentPage reaches 4.
                // Before the first response totalRecord is 0, so only page 1 qualifies.
                if (MyGhabzActivity.CurrentPage <= MyGhabzActivity.totalRecord / 30 + 1) {
                    // loading more data
                    Get_Ghabz_Takhlie_From_Server();
                }
            }
        });

        // Opens the filter sheet; its Filter and Clear buttons reset the list and fetch page 1
        // themselves.
        TxtShowFilter.setOnClickListener(v -> {
            FilterGhabzBottomSheet filterBottomSheet = new FilterGhabzBottomSheet();
            filterBottomSheet.show(getSupportFragmentManager(), "MyGhabzActivity-FilterGhabz");
        });


        LayoutBack.setOnClickListener(view -> onBackPressed());
        // RefreshPage reloads from page 1 with the filters as they are now.
        LayoutRefresh.setOnClickListener(view -> RefreshPage());
        BtnNewGhabz.setOnClickListener(view ->
        {
            Intent Ghabz_Activity = new Intent(MyGhabzActivity.this, GhabzEditActivity.class);
            startActivity(Ghabz_Activity);
        });
    }

    @Override
    protected void onStop() {
        // Paging is kept, so a screen that only stopped goes on from its next page; a new screen
        // starts again at page 1 in onCreate.
        DraggingGhabzId = 0;


        super.onStop();
    }

    /**
     * Requests pages again one step at a time, 500 ms apart, up to the saved last_page, then
     * scrolls to the saved last_position while an indefinite snackbar is shown. Each step calls
     * Get_Ghabz_Takhlie_From_Server, which returns early while a request is still in flight, so a
     * page slower than 500 ms makes the next step do nothing. The step counter still advances, so
     * fewer pages than saved can end up loaded.
     */
    private void loadPagesSequentially() {
        if (isLoading) {
            return;
        } // Prevent multiple triggers

        isLoading = true;
        SharedPreferences preferences = Master.PREFERENCES;
        // Get saved scroll position
        // last_position and last_page are only read here; a missing key means position 0 and page
        // 1.
        int savedPosition = preferences.getInt("last_position", 0);
        int savedPage = preferences.getInt("last_page", 1);

        // Show the Snackbar
        snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
        TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.WHITE);  // Set text color

        // Apply custom font to the Snackbar text
        snackbarText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        snackbarText.setTypeface(Master.MAIN_FONT_LIGHT);  // Set custom font
        snackbar.show();

        // Created on the thread that runs onCreate, the main thread, so every step, the fetch and
        // the view calls run on the UI thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            // Counts calls made by the runnable, not pages actually received.
            int currentPage = 1;

            @Override
            public void run() {
                if (currentPage <= savedPage) {
                    Get_Ghabz_Takhlie_From_Server();
                    currentPage++;
                    // The runnable posts itself again until savedPage calls have been made.
                    // With last_page = 3 it calls the fetch at about 0, 500 and 1000 ms, and
                    // finishes at about 1500 ms.
                    handler.postDelayed(this, 500);
                } else {
                    // After all pages have been loaded, restore the scroll position
                    RecyclerView.post(() -> layoutManager.scrollToPositionWithOffset(savedPosition, 0));

                    // Hide the Snackbar once loading is done
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Clears the shared flags, the static context and the seen-id set before leaving. The list and
     * the filters stay in the static fields until the next onCreate or reset.
     */
    @Override
    public void onBackPressed() {
        GoingToGhabzDetailActivity = false;
        IN_PROGRESS = false;
        PayGhabzInList = false;
        MyGhabzActivityContext = null;
        addedGhabzIds.clear();
        super.onBackPressed();
    }

    /**
     * Turns on each status filter whose stored checkbox key is true or missing. A key stored as
     * false leaves its flag untouched, so the flag keeps whatever value the static field already
     * had in this process, for example one set by an earlier Filter or Clear.
     */
    private void SetChanges() {
        SharedPreferences preferences = Master.PREFERENCES;
        if (preferences.getBoolean("checkBoxTakhlieAyandeh", true)){
            filterTakhliehDarAyandeh = true;
        }
         if (preferences.getBoolean("checkBoxSader", true)){
            filterSaderShodeh = true;
        }
        if (preferences.getBoolean("checkBoxTakhlieShode", true))
         {
            filterTakhliehShodeh = true;
        }
        if (preferences.getBoolean("checkBoxBatel", true))
        {
            filterBatelShodeh = true;
        }
        if (preferences.getBoolean("checkBoxEnseraf", true))
        {
            filterEnseraf = true;
        }
        if (preferences.getBoolean("checkBoxChap", true))
        {
            filterChapShodeh = true;
        }
        if (preferences.getBoolean("checkBoxCounted", true))
        {
            filterCounted = true;
        }

    }

    /**
     * Loads the filter fields from SharedPreferences into the static fields used for the URL. The
     * date range, FilteredAmountFrom and FilteredEhdakonandeh are not read here and keep their
     * current values.
     */
    public static void Fill_All() {
        SharedPreferences preferences = Master.PREFERENCES;

        // VFilteredStreetId and VFilteredStreetName are read first, but the _MyGhabz keys read a
        // few lines below replace both values.
        FilteredStreetId = preferences.getString("VFilteredStreetId", "");
        FilteredStreetName = preferences.getString("VFilteredStreetName", "");

        LastYear = preferences.getBoolean("LastYear_MyGhabz", false);
        // A missing key gives -1, the id of the first entry in the type spinner, which is turned
        // into an empty filter below.
        FilteredGhabzTypeId = String.valueOf(preferences.getInt("lastSelectedId_MyGhabz", -1));
        FilteredStreetId = preferences.getString("FilteredStreetId_MyGhabz", "");
        FilteredStreetName = preferences.getString("FilteredStreetName_MyGhabz", "");
        FilteredPersonName = preferences.getString("FilteredPersonName_MyGhabz", "");
        FilteredPersonFamily = preferences.getString("FilteredPersonFamily_MyGhabz", "");
        FilteredGhollakId = preferences.getString("FilteredGhollakId_MyGhabz", "");
        FilteredGhollakNo = preferences.getString("FilteredGhollakNo_MyGhabz", "");
        FilteredRadif = preferences.getString("FilteredRadif_MyGhabz", "");
        if (FilteredGhabzTypeId.equals("-1")) {
            FilteredGhabzTypeId = "";
        }

        // FilteredMonthType is stored in two forms: Fill_MonthType_DropDown writes a plain list
        // such as 21,23, and Fill_Check_Ids writes the set's text such as [21, 23]. Both are
        // parsed here. When the stored text is empty, FilteredMonthTypeId is left as it was.
        String FilteredMonthType = preferences.getString("FilteredMonthType", "");
        Set<Integer> monthTypeIds = new HashSet<>();

        if (!FilteredMonthType.isEmpty()) {
            String[] stringArray = FilteredMonthType.split(",");
            for (String str : stringArray) {
                // Clean up the string (removing brackets and spaces)
                str = str.trim().replaceAll("\\[|\\]", "");
                try {
                    // Parse the integer and add to set
                    monthTypeIds.add(Integer.parseInt(str));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // -1 is the id of the first month entry in the sheet, and no month filter is sent
            // while it is checked. checkedIds is the bottom sheet's static set from its last
            // Fill_MonthType_DropDown.
            if (FilterGhabzBottomSheet.checkedIds.contains(-1)) {
                FilteredMonthTypeId = "";
            } else {
                if (monthTypeIds.size() > 0) {
                    // Sends the set's text form, for example [21, 23]; the order follows HashSet
                    // iteration.
                    FilteredMonthTypeId = monthTypeIds.toString();
                } else {
                    FilteredMonthTypeId = "";
                }

            }
        }
    }


    /**
     * Drops all loaded rows and reloads from page 1 with the current filters, without reading
     * SharedPreferences again.
     */
    private void RefreshPage() {
        AdapterGhabzList = null;
        RecyclerView.setAdapter(null);
        PayGhabzInList = false;
        IN_PROGRESS = false;
        CurrentPage = 1;
        addedGhabzIds.clear();

        GhabzListTakhlie.clear();

        previousPage = -1;
        GhabzRadif = 0;
        // A page still in flight for the old list is dropped.
        Master.REQUEST_QUEUE.cancelAll(MyGhabzActivity.class);
        // Cleared after cancelAll so the page-1 request below is not refused because of a flag
        // that the cancelled request left set.
        isGettingFromServer = false;
        Get_Ghabz_Takhlie_From_Server();

        // Replaces the onCreate scroll listener with one that also requires a non-empty list.
        setupRecyclerView();
    }

    /**
     * Bottom sheet that edits the static filter fields of MyGhabzActivity. onCreateDialog builds
     * the view and copies the current statics and stored values into it. onStart fills the type
     * and month spinners. The Filter button writes everything back, then resets the list and
     * fetches page 1.
     */
    public static class FilterGhabzBottomSheet extends BottomSheetDialogFragment {
        /**
         * The sheet's dialog, kept static and dismissed by the Filter and Clear buttons.
         */
        public static Dialog dialog;
        /**
         * Year used as the first part of both date filters; set from ThisYear when Filter is
         * pressed.
         */
        public int SelectedYear;
        public int ThisYear;
        CheckBox CheckBoxSader, CheckBoxChap, CheckBoxTakhlieShode, CheckBoxTakhlieAyandeh, CheckBoxBatel, CheckBoxEnseraf, CheckBoxCounted;

        RelativeLayout LayoutSearchStreet, LayoutSearchStreetDelete;
        LinearLayout BtsMainLayout;
        public static TextView TxtStreetName;
        public static CustomSpinner BtsMonthTypeSpinner;
        /**
         * Street picked inside the sheet; copied to FilteredStreetId only when Filter is pressed
         * while a street name is shown.
         */
        public static String BtsFilteredStreetId = "";
        public static String BtsFilteredStreetName = "";
        CustomSpinner BtsGhabzTypesSpinner, BtsGhabzYearSpinner, BtsGhabzStateSpinner, BtsGhabzTestSpinner;
        ImageView BtsImgGhabzTypeDropDown, BtsImgMonthTypeDropDown, BtsImgGhabzYearDropDown, BtsImgGhabzTestDropDown;
        EditText EdtGhollakId, EdtPersonFamily, EdtPersonName, EdtGhollakNo, EdtShomareshDateFromMonth, EdtShomareshDateFromDay, EdtShomareshDateToMonth, EdtShomareshDateToDay, EdtRadif;
        Button BtnTodaysDate, BtnDeleteDate, BtnFilter, BtnClearFilter;

        /**
         * Month ids checked in the month spinner, rebuilt by each Fill_MonthType_DropDown from the
         * monthType_ keys; Fill_All and Fill_Check_Ids read it from outside the sheet.
         */
        public static HashSet<Integer> checkedIds = new HashSet<>();
        private int lastSelectedGhabzTypeId = -1;
        /**
         * Entries for the month spinner, rebuilt by Fill_MonthType_DropDown; the same list object
         * is passed to each new AdapterMonthType.
         */
        private ArrayList<MonthTypeViewModel> MonthTypeList = new ArrayList<>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }


        /**
         * Inflates the filter layout into the default bottom sheet dialog, fills the year spinner
         * and the checkboxes, copies the current static filter values into the fields and attaches
         * every listener. The type and month spinners are filled later, in onStart.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = super.onCreateDialog(savedInstanceState);
            SharedPreferences preferences = Master.PREFERENCES;
            // This editor is shared with the street delete listener below.
            SharedPreferences.Editor editor = preferences.edit();
            View view = View.inflate(getContext(), R.layout.bottomsheet_a_ghabz_list_takhlie_filter, null);
            BtsMainLayout = view.findViewById(R.id.bottomSheet_a_myGhabz_main);
            BtsGhabzTypesSpinner = view.findViewById(R.id.spinner_bts_a_myghabz_filter_ghabzType);
            BtsImgGhabzTypeDropDown = view.findViewById(R.id.img_bts_a_myghabz_filter_ghabzType_dropDown);
            BtsMonthTypeSpinner = view.findViewById(R.id.spinner_bts_a_myghabz_filter_MonthType);
            BtsImgMonthTypeDropDown = view.findViewById(R.id.img_bts_a_myghabz_filter_MonthType_dropDown);
            BtsGhabzYearSpinner = view.findViewById(R.id.spinner_bts_a_myghabz_filter_year);
            BtsImgGhabzYearDropDown = view.findViewById(R.id.img_bts_a_myghabz_filter_ghabzyear_dropDown);

            LayoutSearchStreet = view.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = view.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = view.findViewById(R.id.txt_bts_streetName);
            EdtPersonName = view.findViewById(R.id.edt_bts_filterNameReceiver);
            EdtPersonFamily = view.findViewById(R.id.edt_bts_filterFamilyReceiver);
            EdtGhollakId = view.findViewById(R.id.edt_bts_filterGhollakSerial);
            EdtGhollakNo = view.findViewById(R.id.edt_bts_filterGhollakNo);
            EdtRadif = view.findViewById(R.id.edt_bts_filterRadif);
            EdtShomareshDateFromMonth = view.findViewById(R.id.edt_bts_filterShomareshDateFrom_month);
            EdtShomareshDateFromDay = view.findViewById(R.id.edt_bts_filterShomareshDateFrom_day);
            EdtShomareshDateToMonth = view.findViewById(R.id.edt_bts_filterShomareshDateTo_month);
            EdtShomareshDateToDay = view.findViewById(R.id.edt_bts_filterShomareshDateTo_day);
            BtnTodaysDate = view.findViewById(R.id.todays_date);
            BtnDeleteDate = view.findViewById(R.id.delete_date);
            BtnFilter = view.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = view.findViewById(R.id.btn_bts_clear_filter);
            CheckBoxSader = view.findViewById(R.id.check_sader);
            CheckBoxChap = view.findViewById(R.id.check_chap);
            CheckBoxTakhlieShode = view.findViewById(R.id.check_takhlieShode);
            CheckBoxTakhlieAyandeh = view.findViewById(R.id.check_takhlieAyandeh);
            CheckBoxBatel = view.findViewById(R.id.check_batel);
            CheckBoxEnseraf = view.findViewById(R.id.check_enseraf);
            CheckBoxCounted = view.findViewById(R.id.check_counted);


            // Both read SharedPreferences: the year position from preferenceKey_YearSpinner and
            // each checkbox from its own key.
            fillYearSpinner();
            EnableCheckBoxes();

            dialog.setContentView(view);
            // Copies the street into the sheet's own fields, so Filter picks it up again as long
            // as the name text stays set.
            if (FilteredStreetId != "")
            {
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;
                TxtStreetName.setText(BtsFilteredStreetName);
            }

            if (FilteredRadif != "")
            {
                EdtRadif.setText(FilteredRadif);
            }
            // Text fields are filled only from non-empty static values; an empty value leaves the
            // field as inflated.
            if (!Objects.equals(FilteredGhollakId, "")) {
                EdtGhollakId.setText(FilteredGhollakId);
            }
            if (!Objects.equals(FilteredGhollakNo, "")) {
                EdtGhollakNo.setText(FilteredGhollakNo);
            }
            if (!Objects.equals(FilteredPersonName, "")) {
                EdtPersonName.setText(FilteredPersonName);
            }
            if (!Objects.equals(FilteredPersonFamily, "")) {
                EdtPersonFamily.setText(FilteredPersonFamily);
            }
            if (FilteredShomareshDateFrom != "")
            {
                // Dates are stored as year/month/day. Only the month and day are shown, because
                // the year comes from the year spinner when Filter is pressed.
                String[] date = FilteredShomareshDateFrom.split("/");
                EdtShomareshDateFromMonth.setText(date[1]);
                EdtShomareshDateFromDay.setText(date[2]);
            }
            if (FilteredShomareshDateTo != "")
            {
                String[] date = FilteredShomareshDateTo.split("/");
                EdtShomareshDateToMonth.setText(date[1]);
                EdtShomareshDateToDay.setText(date[2]);
            }
            LayoutSearchStreet.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Street search opens in its own sheet; Filter later reads TxtStreetName and
                    // BtsFilteredStreetId to apply the choice.
                    BtsSearchStreet BtsSearchStreet = new BtsSearchStreet();
                    BtsSearchStreet.source = 8;
                    BtsSearchStreet.show(FragmentManager, "MyGhabzActivity-SearchStreet");
                }
            });

            // Clearing the street takes effect at once in the stored keys and the static fields,
            // before Filter is pressed.
            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TxtStreetName.setText("");
                    editor.putString("FilteredStreetId_MyGhabz", "").apply();
                    editor.putString("FilteredStreetName_MyGhabz", "").apply();
                    FilteredStreetId = "";
                    FilteredStreetName = "";

                }
            });

            // Once shown, the sheet is resized to the full screen height and expanded, so the long
            // form does not open half collapsed.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = bottomSheetDialog.findViewById(
                            org.cyririo.ghollakyar.R.id.design_bottom_sheet);
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    // Get the screen height
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;

                    // Set the height to the screen height
                    if (layoutParams != null) {
                        layoutParams.height = screenHeight;
                    }

                    // Apply layout parameters to the bottom sheet
                    bottomSheet.setLayoutParams(layoutParams);

                    // Expand the bottom sheet
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            // A selection is stored as lastSelectedId_MyGhabz right away and marked in the
            // adapter; the month list is rebuilt only when the spinner closes.
            BtsGhabzTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences preferences = Master.PREFERENCES;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A null item leaves both the adapter mark and the stored id unchanged.
                    GhabzTypeViewModel selectedGhabzType = (GhabzTypeViewModel) adapterView.getItemAtPosition(i);
                    if (selectedGhabzType != null) {
                        int ghabzTypeId = selectedGhabzType.GhabzTypeId;
                        ((AdapterGhabzType) BtsGhabzTypesSpinner.getAdapter()).setSelectedItemId(ghabzTypeId);
                        preferences.edit().putInt("lastSelectedId_MyGhabz", ghabzTypeId).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            BtsGhabzTypesSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                SharedPreferences preferences = Master.PREFERENCES;
                SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onSpinnerOpened(Spinner spinner) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 0, 180);
                    animator.setDuration(300);
                    animator.start();

                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {

                    // On close the arrow turns back and the month spinner is rebuilt for the new
                    // type. The entry with id -1 instead clears the type filter and removes the
                    // month spinner's adapter.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 180, 0);
                    animator.setDuration(300);
                    animator.start();
                    int selectedId = ((GhabzTypeViewModel) spinner.getSelectedItem()).GhabzTypeId;
                    editor.putInt("LstId", selectedId).apply();
                    if (selectedId != -1) {
                        Fill_MonthType_DropDown();
                    } else {
                        MyGhabzActivity.FilteredGhabzTypeId = "";
                        BtsMonthTypeSpinner.setAdapter(null);
                    }
                }
            });
            // Marks the month adapter as opened when the finger lifts; returning false lets the
            // spinner handle the touch as usual.
            BtsMonthTypeSpinner.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AdapterMonthType.setSpinnerOpened(true);
                }
                return false;
            });
            BtsMonthTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

                @SuppressLint("RestrictedApi")
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    AdapterMonthType.setSpinnerOpened(true);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 0, 180);
                    animator.setDuration(300);
                    animator.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    AdapterMonthType.setSpinnerOpened(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 180, 0);
                    animator.setDuration(300);
                    animator.start();
                }
            });
            BtsGhabzYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

                @SuppressLint("RestrictedApi")
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhabzYearDropDown, "Rotation", 0, 180);
                    animator.setDuration(300);
                    animator.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(BtsImgGhabzYearDropDown, "Rotation", 180, 0);
                    animator.setDuration(300);
                    animator.start();
                }
            });
            // Position 1 is the previous year. The choice is stored at once as LastYear_MyGhabz,
            // which the Filter button reads.
            BtsGhabzYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences preferences = Master.PREFERENCES;
                SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((AdapterYear) BtsGhabzYearSpinner.getAdapter()).setSelectedValue(i);
                    if (i == 1) {
                        LastYear = true;
                        editor.putBoolean("LastYear_MyGhabz", LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("LastYear_MyGhabz", LastYear).apply();
                    }
                    Log.i("LastYear", String.valueOf(LastYear));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Puts today's Shamsi date into both ends of the range and shows its month and day in
            // the four fields.
            BtnTodaysDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilteredShomareshDateTo = FilteredShomareshDateFrom = ShamsiDateUtil.getCurrentShamsiDate();
                    Log.i("date", FilteredShomareshDateFrom + "/" + FilteredShomareshDateTo);
                    if (!FilteredShomareshDateFrom.equals("")) {
                        String[] date = FilteredShomareshDateFrom.split("/");
                        EdtShomareshDateFromMonth.setText(date[1]);
                        EdtShomareshDateFromDay.setText(date[2]);
                    }
                    if (!FilteredShomareshDateTo.equals("")) {
                        String[] date = FilteredShomareshDateTo.split("/");
                        EdtShomareshDateToMonth.setText(date[1]);
                        EdtShomareshDateToDay.setText(date[2]);
                    }
                }
            });
            // Clears both date filters and their fields at once, without waiting for Filter.
            BtnDeleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilteredShomareshDateFrom = "";
                    FilteredShomareshDateTo = "";
                    EdtShomareshDateFromMonth.setText("");
                    EdtShomareshDateFromDay.setText("");
                    EdtShomareshDateToMonth.setText("");
                    EdtShomareshDateToDay.setText("");
                }
            });
            // Applies the sheet in a fixed order: month ids, type, year, status checkboxes,
            // street, names, Ghollak fields, Radif, then the two dates, and only then resets the
            // list and fetches page 1. A half-filled date stops the click with a message after the
            // earlier steps have already changed the static fields and SharedPreferences.
            BtnFilter.setOnClickListener(new View.OnClickListener() {
                SharedPreferences preferences = Master.PREFERENCES;
                SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onClick(View v) {
                    // Rebuilds checkedIds from the stored month checks, so Fill_Check_Ids below
                    // reads the current state.
                    Fill_MonthType_DropDown();
                    // Get the selected item as an object
                    GhabzTypeViewModel selectedItem = (GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem();

                    // Extract the ID from the selected item
                    int selectedGhabzTypeId = selectedItem.GhabzTypeId;

                    // Check if the selected ID is not -1 (default value for no selection)
                    if (selectedGhabzTypeId != -1) {
                        // Store the selected ID in SharedPreferences
                        editor.putInt("lastSelectedId_MyGhabz", selectedGhabzTypeId);
                        editor.apply();

                        // Save the filtered Ghabz Type ID
                        FilteredGhabzTypeId = String.valueOf(preferences.getInt("lastSelectedId_MyGhabz", -1));
                    } else {
                        // Handle case where no valid item is selected
                        FilteredGhabzTypeId = "";
                    }

                    // Handle the selected month type if adapter is not null
                    if (BtsMonthTypeSpinner.getAdapter() != null) {
                        // Writes the checked month ids to FilteredMonthTypeId and
                        // FilteredMonthType in the [21, 23] form.
                        Fill_Check_Ids();
                    } else {
                        FilteredMonthTypeId = "";
                    }

                    // With the stored year flag set, the year part of both dates becomes ThisYear
                    // - 1; otherwise it is ThisYear.
                    if (preferences.getBoolean("LastYear_MyGhabz", false)) {
                        LastYear = true;
                        SelectedYear = ThisYear - 1;
                    } else {
                        LastYear = false;
                        SelectedYear = ThisYear;
                    }


                    // Each status checkbox is written both to its static flag, which goes into the
                    // URL, and to its stored key, which EnableCheckBoxes and SetChanges read
                    // later.
                    if (CheckBoxTakhlieAyandeh.isChecked())
                    {
                        filterTakhliehDarAyandeh = true;
                        editor.putBoolean("checkBoxTakhlieAyandeh", true);
                        editor.apply();

                    }
                    else
                    {
                        filterTakhliehDarAyandeh = false;
                        editor.putBoolean("checkBoxTakhlieAyandeh", false);
                        editor.apply();
                    }
                    if (CheckBoxSader.isChecked())
                    {
                        filterSaderShodeh = true;
                        editor.putBoolean("checkBoxSader", true);
                        editor.apply();

                    }
                    else
                    {
                        filterSaderShodeh = false;
                        editor.putBoolean("checkBoxSader", false);
                        editor.apply();
                    }
                    if (CheckBoxTakhlieShode.isChecked())
                    {
                        filterTakhliehShodeh = true;
                        editor.putBoolean("checkBoxTakhlieShode", true);
                        editor.apply();

                    }
                    else
                    {
                        filterTakhliehShodeh = false;
                        editor.putBoolean("checkBoxTakhlieShode", false);
                        editor.apply();
                    }
                    if (CheckBoxBatel.isChecked())
                    {
                        filterBatelShodeh = true;
                        editor.putBoolean("checkBoxBatel", true);
                        editor.apply();

                    }
                    else
                    {
                        filterBatelShodeh = false;
                        editor.putBoolean("checkBoxBatel", false);
                        editor.apply();
                    }
                    if (CheckBoxEnseraf.isChecked())
                    {
                        filterEnseraf = true;
                        editor.putBoolean("checkBoxEnseraf", true);
                        editor.apply();

                    }
                    else
                    {
                        filterEnseraf = false;
                        editor.putBoolean("checkBoxEnseraf", false);
                        editor.apply();
                    }
                    if (CheckBoxChap.isChecked())
                    {
                        filterChapShodeh = true;
                        editor.putBoolean("checkBoxChap", true);
                        editor.apply();

                    }
                    else
                    {
                        filterChapShodeh = false;
                        editor.putBoolean("checkBoxChap", false);
                        editor.apply();
                    }
                    if (CheckBoxCounted.isChecked())
                    {
                        filterCounted = true;
                        editor.putBoolean("checkBoxCounted", true);
                        editor.apply();

                    }
                    else
                    {
                        filterCounted = false;
                        editor.putBoolean("checkBoxCounted", false);
                        editor.apply();
                    }
                    // The street name text decides. While it shows a name, the sheet's street id
                    // and name are applied and stored; when it is empty, only the static street
                    // filter is cleared.
                    if (!TxtStreetName.getText().toString().equals(""))
                    {
                        FilteredStreetId = String.valueOf(BtsFilteredStreetId);
                        FilteredStreetName = BtsFilteredStreetName;
                        editor.putString("FilteredStreetId_MyGhabz", BtsFilteredStreetId).apply();
                        editor.putString("FilteredStreetName_MyGhabz", BtsFilteredStreetName).apply();
                    }else
                        {
                            FilteredStreetId = "";
                            FilteredStreetName = "";
                        }

                    // An empty field clears only the static filter. Its stored key is not
                    // rewritten here, so Fill_All in a later onCreate reads the last non-empty
                    // value back. The same holds for the Family, Ghollak and Radif fields below.
                    String PersonName = EdtPersonName.getText().toString();
                    if (!PersonName.equals(""))
                    {
                        FilteredPersonName = PersonName;
                        editor.putString("FilteredPersonName_MyGhabz", FilteredPersonName).apply();
                    }else
                    {
                        FilteredPersonName = "";
                    }

                    String PersonFamily = EdtPersonFamily.getText().toString();
                    if (!PersonFamily.equals(""))
                    {
                        FilteredPersonFamily = PersonFamily;
                        editor.putString("FilteredPersonFamily_MyGhabz", FilteredPersonFamily).apply();
                    }else
                    {
                        FilteredPersonFamily = "";
                    }

                    String GhollakId = EdtGhollakId.getText().toString();
                    if (!GhollakId.equals(""))
                    {
                        FilteredGhollakId = GhollakId;
                        editor.putString("FilteredGhollakId_MyGhabz", FilteredGhollakId).apply();
                    }else
                    {
                        FilteredGhollakId = "";
                    }

                    String GhollakNo = EdtGhollakNo.getText().toString();
                    if (!GhollakNo.equals(""))
                    {
                        FilteredGhollakNo = GhollakNo;
                        editor.putString("FilteredGhollakNo_MyGhabz", FilteredGhollakNo).apply();
                    }else
                    {
                        FilteredGhollakNo = "";
                    }

                    String Radif = EdtRadif.getText().toString();
                    if (!Radif.equals(""))
                    {
                        FilteredRadif = Radif;
                        editor.putString("FilteredRadif_MyGhabz", FilteredRadif).apply();
                    }else
                    {
                        FilteredRadif = "";
                    }



                    // Single digits are padded, so month 3 and day 7 become 03 and 07 and the date
                    // reads SelectedYear/03/07.
                    String edtMonthFrom = EdtShomareshDateFromMonth.getText().toString();
                    if (edtMonthFrom.length() == 1) {
                        edtMonthFrom = "0" + edtMonthFrom;
                    }
                    String edtDayFrom = EdtShomareshDateFromDay.getText().toString();
                    if (edtDayFrom.length() == 1) {
                        edtDayFrom = "0" + edtDayFrom;
                    }
                    // Month and day must both be given or both be empty. One without the other
                    // shows an error and returns, leaving the sheet open and the list unchanged.
                    if ((edtDayFrom.isEmpty() && !edtMonthFrom.isEmpty()) || (!edtDayFrom.isEmpty() && edtMonthFrom.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
                        snackbarText.setTextColor(Color.WHITE);
                        // Apply custom font to the Snackbar text
                        snackbarText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        snackbarText.setTypeface(Master.MAIN_FONT_LIGHT);  // Set custom font
                        snackbar.show();
                        return;
                    }else if (!edtDayFrom.isEmpty() && !edtMonthFrom.isEmpty())
                    {
                        FilteredShomareshDateFrom = SelectedYear + "/" + edtMonthFrom + "/" + edtDayFrom;
                    }else
                    {
                        FilteredShomareshDateFrom = "";
                    }
                    // The end date follows the same rules as the start date.
                    String edtMonthTo = EdtShomareshDateToMonth.getText().toString();
                    if (edtMonthTo.length() == 1) {
                        edtMonthTo = "0" + edtMonthTo;
                    }
                    String edtDayTo = EdtShomareshDateToDay.getText().toString();
                    if (edtDayTo.length() == 1) {
                        edtDayTo = "0" + edtDayTo;
                    }
                    if ((edtDayTo.isEmpty() && !edtMonthTo.isEmpty()) || (!edtDayTo.isEmpty() && edtMonthTo.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
                        snackbarText.setTextColor(Color.WHITE);
                        // Apply custom font to the Snackbar text
                        snackbarText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        snackbarText.setTypeface(Master.MAIN_FONT_LIGHT);  // Set custom font
                        snackbar.show();
                        return;
                    }else if (!edtDayTo.isEmpty() && !edtMonthTo.isEmpty()) {
                        FilteredShomareshDateTo = SelectedYear + "/" + edtMonthTo + "/" + edtDayTo;
                    }else
                    {
                        FilteredShomareshDateTo = "";
                    }

                    // The list reset matches RefreshPage: adapter, rows, page counters and row
                    // numbering all start over.
                    AdapterGhabzList = null;
                    GhabzListTakhlie.clear();
                    CurrentPage = 1;
                    previousPage = -1;
                    GhabzRadif = 0;
                    RecyclerView.setAdapter(null);

                    dialog.dismiss();
                    addedGhabzIds.clear();
                    // A page still in flight for the old filters is dropped.
                    Master.REQUEST_QUEUE.cancelAll(MyGhabzActivity.class);
                    // Cleared after cancelAll, otherwise the page-1 request below could be refused
                    // by the flag of the request that was just cancelled.
                    isGettingFromServer = false;

                    Get_Ghabz_Takhlie_From_Server();
                    // Reinstalls the scroll listener that requires a non-empty list.
                    setupRecyclerView();

                }
            });

            // Writes false, rather than removing the key, for every status checkbox, so the next
            // sheet shows all boxes unchecked and SetChanges turns none on. It then empties every
            // filter static and stored filter key, and reloads page 1 the same way Filter does.
            BtnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                    editor.putBoolean("checkBoxTakhlieAyandeh", false);
                    editor.putBoolean("checkBoxSader", false);
                    editor.putBoolean("checkBoxTakhlieShode", false);
                    editor.putBoolean("checkBoxBatel", false);
                    editor.putBoolean("checkBoxEnseraf", false);
                    editor.putBoolean("checkBoxChap", false);
                    editor.putBoolean("checkBoxCounted", false);
                    filterTakhliehDarAyandeh = false;
                    filterSaderShodeh = false;
                    filterTakhliehShodeh = false;
                    filterBatelShodeh = false;
                    filterEnseraf = false;
                    filterChapShodeh = false;
                    filterCounted = false;
                    editor.putInt("lastSelectedId_MyGhabz", -1);
                    editor.putString("FilteredMonthType", "");
                    editor.putBoolean("LastYear_MyGhabz", false);
                    editor.putString("FilteredStreetId_MyGhabz", "");
                    editor.putString("FilteredStreetName_MyGhabz", "");
                    editor.putString("FilteredPersonName_MyGhabz", "");
                    editor.putString("FilteredPersonFamily_MyGhabz", "");
                    editor.putString("FilteredGhollakId_MyGhabz", "");
                    editor.putString("FilteredGhollakNo_MyGhabz", "");
                    editor.putString("FilteredRadif_MyGhabz", "");
                    // Puts the year spinner back to position 0, the current year.
                    editor.putInt(preferenceKey_YearSpinner,0);
                    editor.apply();
                    TxtStreetName.setText("");
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                    FilteredShomareshDateFrom = "";
                    FilteredShomareshDateTo = "";
                    FilteredRadif= "";
                    FilteredEhdakonandeh = "";
                    FilteredAmountFrom = "";
                    checkedIds = null;
                    FilteredMonthTypeId = "";
                    FilteredGhabzTypeId = "";
                    FilteredPersonName = "";
                    FilteredPersonFamily = "";
                    FilteredGhollakId = "";
                    FilteredGhollakNo = "";
                    LastYear = false;
                    AdapterGhabzList = null;
                    GhabzListTakhlie.clear();
                    CurrentPage = 1;
                    previousPage = -1;
                    GhabzRadif = 0;
                    addedGhabzIds.clear();
                    RecyclerView.setAdapter(null);
                    // A page still in flight for the old filters is dropped.
                    Master.REQUEST_QUEUE.cancelAll(MyGhabzActivity.class);
                    isGettingFromServer = false;
                    Get_Ghabz_Takhlie_From_Server();
                    setupRecyclerView();
                    dialog.dismiss();
                }
            });

            return dialog;
        }



        /**
         * The type spinner, and through it the month spinner, is filled on every start, after
         * onCreateDialog has created the views.
         */
        @Override
        public void onStart() {
            super.onStart();
            Fill_GhabzType_DropDown();

        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
        }

        /**
         * A missing key shows as checked, as SetChanges turns every status filter on for it.
         */
        public void EnableCheckBoxes()
        {
            SharedPreferences preferences = Master.PREFERENCES;

            CheckBoxTakhlieAyandeh.setChecked(preferences.getBoolean("checkBoxTakhlieAyandeh", true));
            CheckBoxSader.setChecked(preferences.getBoolean("checkBoxSader", true));
            CheckBoxTakhlieShode.setChecked(preferences.getBoolean("checkBoxTakhlieShode", true));
            CheckBoxBatel.setChecked(preferences.getBoolean("checkBoxBatel", true));
            CheckBoxEnseraf.setChecked(preferences.getBoolean("checkBoxEnseraf", true));
            CheckBoxChap.setChecked(preferences.getBoolean("checkBoxChap", true));
            CheckBoxCounted.setChecked(preferences.getBoolean("checkBoxCounted", true));
        }

        /**
         * Fills the type spinner from a fixed list with ids -1 to 7 and selects the entry whose
         * id, as text, equals FilteredGhabzTypeId. For example, FilteredGhabzTypeId 3 selects
         * position 3. No match, including the empty filter, selects position 0 and removes the
         * month adapter. The month spinner is rebuilt at the end in every case.
         */
        public void  Fill_GhabzType_DropDown()
        {
            int lastPosition = -1;

            SharedPreferences preferences = Master.PREFERENCES;
            ArrayList<GhabzTypeViewModel> GhabzTypeList = new ArrayList<>();
            // Entry -1 stands for all types and clears the type filter wherever it is chosen.
            GhabzTypeList.add(new GhabzTypeViewModel(-1 , "انتخاب همه"));
            GhabzTypeList.add(new GhabzTypeViewModel(1, "یک ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(2, "دو ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(3, "سه ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(4, "چهار ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(5, "شش ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(6, "یکساله"));
            GhabzTypeList.add(new GhabzTypeViewModel(7, "متفرقه"));

            if (GhabzTypeList.size() > 0) {
                BtsGhabzTypesSpinner.setAdapter(new AdapterGhabzType(getActivity(), R.layout.spinner_item, GhabzTypeList));
                for (int i = 0; i < GhabzTypeList.size(); i++) {
                    if (String.valueOf(GhabzTypeList.get(i).GhabzTypeId).equals(FilteredGhabzTypeId)) {
                        lastPosition = i;
                    }
                }
            }

            if (lastPosition != -1) {
                BtsGhabzTypesSpinner.setSelection(lastPosition);
            }
            else {
                BtsGhabzTypesSpinner.setSelection(0);
                BtsMonthTypeSpinner.setAdapter(null);
            }

            Fill_MonthType_DropDown();

        }


        /**
         * Returns the live list that the month adapter shows, not a copy.
         */
        public ArrayList<MonthTypeViewModel> getMonthTypeList() {
            return this.MonthTypeList;
        }

        /**
         * Rebuilds the month spinner for the type selected in the type spinner. After the -1
         * entry, type 1 gives ids 1 to 12, type 2 gives 21 to 26, type 3 gives 31 to 34, type 4
         * gives 41 to 43, type 5 gives 61 and 62, type 6 gives 99, and any other type gives 90.
         * Checked states come from the monthType_ keys and are collected into checkedIds and
         * FilteredMonthType. Type -1 removes the adapter and empties checkedIds.
         */
        public void Fill_MonthType_DropDown()
        {
            SharedPreferences preferences = Master.PREFERENCES;
            SharedPreferences.Editor editor = preferences.edit();
            // Compare the selected Ghabz Type with the saved one
            int selectedGhabzTypeId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
            int savedGhabzTypeId = preferences.getInt("lastSelectedId_MyGhabz", -1);
            BtsMonthTypeSpinner.setTooltipText("انتخاب چند گزینه ای");
            if (selectedGhabzTypeId != -1) {
                MonthTypeList.clear();
                // -1 heads every month list and stands for all months; Fill_All sends no month
                // filter while it is checked.
                MonthTypeList.add(new MonthTypeViewModel(-1, "انتخاب همه"));

                switch (String.valueOf(selectedGhabzTypeId))
                {
                    case "1":
                        MonthTypeList.add(new MonthTypeViewModel(1, "فروردین"));
                        MonthTypeList.add(new MonthTypeViewModel(2, "اردیبهشت"));
                        MonthTypeList.add(new MonthTypeViewModel(3, "خرداد"));
                        MonthTypeList.add(new MonthTypeViewModel(4, "تیر"));
                        MonthTypeList.add(new MonthTypeViewModel(5, "مرداد"));
                        MonthTypeList.add(new MonthTypeViewModel(6, "شهریور"));
                        MonthTypeList.add(new MonthTypeViewModel(7, "مهر"));
                        MonthTypeList.add(new MonthTypeViewModel(8, "آبان"));
                        MonthTypeList.add(new MonthTypeViewModel(9, "آذر"));
                        MonthTypeList.add(new MonthTypeViewModel(10, "دی"));
                        MonthTypeList.add(new MonthTypeViewModel(11, "بهمن"));
                        MonthTypeList.add(new MonthTypeViewModel(12, "اسفند"));

                        break;

                    case "2":
                        MonthTypeList.add(new MonthTypeViewModel(21, "\u0641\u0631\u0648\u0631\u062f\u064a\u0646 \u0648 \u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a"));
                        MonthTypeList.add(new MonthTypeViewModel(22, "\u062e\u0631\u062f\u0627\u062f \u0648 \u062a\u064a\u0631"));
                        MonthTypeList.add(new MonthTypeViewModel(23, "\u0645\u0631\u062f\u0627\u062f \u0648 \u0634\u0647\u0631\u064a\u0648\u0631"));
                        MonthTypeList.add(new MonthTypeViewModel(24, "\u0645\u0647\u0631 \u0648 \u0622\u0628\u0627\u0646"));
                        MonthTypeList.add(new MonthTypeViewModel(25, "\u0622\u0630\u0631 \u0648 \u062f\u064a"));
                        MonthTypeList.add(new MonthTypeViewModel(26, "\u0628\u0647\u0645\u0646 \u0648 \u0627\u0633\u0641\u0646\u062f"));

                        break;

                    case "3":
                        MonthTypeList.add(new MonthTypeViewModel(31, "سه ماهه اول"));
                        MonthTypeList.add(new MonthTypeViewModel(32, "سه ماهه دوم"));
                        MonthTypeList.add(new MonthTypeViewModel(33, "سه ماهه سوم"));
                        MonthTypeList.add(new MonthTypeViewModel(34, "سه ماهه چهارم"));



                        break;

                    case "4":
                        MonthTypeList.add(new MonthTypeViewModel(41, "چهار ماه اول"));
                        MonthTypeList.add(new MonthTypeViewModel(42, "چهار ماه دوم"));
                        MonthTypeList.add(new MonthTypeViewModel(43, "چهار ماه سوم"));

                        break;

                    case "5":
                        MonthTypeList.add(new MonthTypeViewModel(61, "شش ماهه اول"));
                        MonthTypeList.add(new MonthTypeViewModel(62, "شش ماهه دوم"));


                        break;

                    case "6":
                        MonthTypeList.add(new MonthTypeViewModel(99, "یکساله"));
                        break;

                    default:
                        MonthTypeList.add(new MonthTypeViewModel(90, "متفرقه"));
                }

                // When the selected type differs from the stored one, the stored checks for the
                // new type's ids, -1 included, are removed, so its month list opens with nothing
                // checked, and the new type is stored.
                if (savedGhabzTypeId != selectedGhabzTypeId) {
                    for (MonthTypeViewModel monthType : MonthTypeList) {
                        editor.remove("monthType_" + monthType.MonthTypeId);
                    }
                    editor.putInt("lastSelectedId_MyGhabz", selectedGhabzTypeId);
                    editor.apply();
                }

                // Clear checkedIds before adding new selections
                checkedIds = new HashSet<>();

                // Restore checked states from SharedPreferences
                for (MonthTypeViewModel monthType : MonthTypeList) {
                    // A missing key counts as unchecked.
                    monthType.isChecked = preferences.getBoolean("monthType_" + monthType.MonthTypeId, false);
                    Log.i("sina", "MonthType " + monthType.MonthTypeId + " isChecked: " + monthType.isChecked);
                    if (monthType.isChecked) {
                        checkedIds.add(monthType.MonthTypeId);
                    }
                }

                // Convert checked IDs to a comma-separated string
                StringBuilder idsBuilder = new StringBuilder();
                for (Integer id : checkedIds) {
                    idsBuilder.append(id).append(",");
                }
                String checkedIdsString = idsBuilder.toString();
                if (!checkedIdsString.isEmpty()) {
                    checkedIdsString = checkedIdsString.substring(0, checkedIdsString.length() - 1);
                }
                // Save the comma-separated string to SharedPreferences
                editor.putString("FilteredMonthType", checkedIdsString);
                editor.apply();
                Log.i("sina99", preferences.getString("FilteredMonthType", ""));

                // Set the adapter for BtsMonthTypeSpinner
                BtsMonthTypeSpinner.setAdapter(new AdapterMonthType(getActivity(), R.layout.spinner_item_checkbox, MonthTypeList));

                // Selects the entry whose id text equals FilteredMonthTypeId. A value in the [21,
                // 23] form matches no entry, which selects position 0.
                int lastPosition = -1;
                if (MonthTypeList.size() > 0) {
                    BtsMonthTypeSpinner.setAdapter(new AdapterMonthType(getActivity(), R.layout.spinner_item_checkbox, MonthTypeList));
                    for (int i = 0; i < MonthTypeList.size(); i++) {
                        if (String.valueOf(MonthTypeList.get(i).MonthTypeId).equals(FilteredMonthTypeId)) {
                            lastPosition = i;
                        }
                    }
                }

                // Set the selected position in the spinner
                if (lastPosition != -1) {
                    BtsMonthTypeSpinner.setSelection(lastPosition);
                } else {
                    BtsMonthTypeSpinner.setSelection(0);
                }
                BtsMonthTypeSpinner.setTooltipText("انتخاب چندگزینه");
            } else {
                // Handle the case when selectedGhabzTypeId is -1
                BtsMonthTypeSpinner.setAdapter(null);
                checkedIds = new HashSet<>();
            }
        }

        /**
         * Fills the year spinner with two fixed entries, the current year at position 0 and the
         * previous year at position 1, and selects the saved position.
         */
        public void fillYearSpinner() {
            ArrayList<String> yearList = new ArrayList<>();
            yearList.add(0, "سال جاری");
            yearList.add(1, "سال گذشته");
            // Saved position, or 0 (the current year) when the key is missing or has been reset by
            // Clear.
            int lastSelectedPosition = Master.PREFERENCES.getInt(preferenceKey_YearSpinner, 0);
            Log.i("sinaqoqoqoq22", String.valueOf(lastSelectedPosition));
            BtsGhabzYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, yearList, preferenceKey_YearSpinner));
            BtsGhabzYearSpinner.setSelection(lastSelectedPosition);
        }
    }

    /**
     * Copies the sheet's checkedIds into FilteredMonthTypeId and the FilteredMonthType key using
     * the set's text form, for example [21, 23]; an empty set clears both.
     */
    public static void Fill_Check_Ids() {
        SharedPreferences preferences = Master.PREFERENCES;
        SharedPreferences.Editor editor = preferences.edit();
        if (FilterGhabzBottomSheet.checkedIds.size() > 0) {
            FilteredMonthTypeId = String.valueOf(FilterGhabzBottomSheet.checkedIds);
            editor.putString("FilteredMonthType", FilteredMonthTypeId).apply();
        } else {
            editor.putString("FilteredMonthType","").apply();
            FilteredMonthTypeId = "";
            Log.i("sina1234","");
        }

    }


    /**
     * Requests CurrentPage with every static filter as a GET parameter and appends the new rows.
     * It returns early when CurrentPage equals previousPage, when the network is unreachable, or
     * when a request is already in flight. The loading view is shown before the in-flight test, so
     * after a refused call the running request's response is what hides it. On success with
     * TotalRecord above zero it adds each row not seen before, numbers it, creates or refreshes
     * the adapter and advances CurrentPage.
     */
    public static void Get_Ghabz_Takhlie_From_Server() {
        if (CurrentPage == previousPage) {
            return;
        }

        // Without network the call does nothing: no view changes and no message is shown.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // Page 1 uses the centre progress bar; later pages use the load-more row at the
            // bottom.
            if (MyGhabzActivity.CurrentPage > 1) {
                MyGhabzActivity.LayoutLoadMore.setVisibility(View.VISIBLE);
            } else
                MyGhabzActivity.PrgLoading.setVisibility(View.VISIBLE);
            if (isGettingFromServer) {
                return;
            }

            isGettingFromServer = true;

            // Request The Server
            String url = Master.GET_MyGhabz_Takhlie_URL() + "?mamorid=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&gholakTakhliehTypeId=" + FilteredGhabzTypeId + "&monthTypeId=" + FilteredMonthTypeId + "&streetId=" + FilteredStreetId + "&radif=" + Uri.encode(FilteredRadif) + "&filterShomareshDateFrom=" + FilteredShomareshDateFrom + "&filterShomareshDateTo=" + FilteredShomareshDateTo + "&Name=" + Uri.encode(FilteredPersonName) + "&Family=" + Uri.encode(FilteredPersonFamily) + "&filterSaderShodeh=" + filterSaderShodeh + "&filterChapShodeh=" + filterChapShodeh + "&filterTakhliehShodeh=" + filterTakhliehShodeh + "&filterTakhliehDarAyandeh=" + filterTakhliehDarAyandeh + "&filterBatelShodeh=" + filterBatelShodeh + "&filterEnseraf=" + filterEnseraf + "&filterShomareshShodeh=" + filterCounted + "&gholakNo=" + Uri.encode(FilteredGhollakNo) + "&gholakId=" + Uri.encode(FilteredGhollakId) + "&gholakTypeId=" + FilteredGhabzTypeId + "&LastYear=" + LastYear + "&currentPage=" + CurrentPage;
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // An empty JSON object means no rows. The message appears only for page 1, so
                    // an empty later page only hides the loading views.
                    if (response.length() != 0) {

                        try {
                            // TotalRecord is updated on every response, which moves the page limit
                            // used by the scroll listeners.
                            totalRecord = response.getInt("TotalRecord");
                            JSONArray data = response.getJSONArray("Data");
                            // Set the new data
                            if (totalRecord > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject ghabz = data.getJSONObject(i);
                                    long GhollakGhabzId = ghabz.getLong("GholakGhabzId");
                                    // Rows whose GholakGhabzId is already in the set are skipped
                                    // with a message, so a row that arrives on two pages appears
                                    // once.
                                    if (addedGhabzIds.contains(GhollakGhabzId)) {
                                        // Duplicate GhollakGhabzId, show some feedback
                                        Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "قبض با شناسه " + GhollakGhabzId + " قبلاً اضافه شده است");
                                        // Skip processing this ghabz by continuing to the next iteration
                                        continue;
                                    } else {
                                        // previousPage is set only when at least one new row from
                                        // this page is added.
                                        previousPage = CurrentPage;
                                        addedGhabzIds.add(GhollakGhabzId);
                                        long GholakId = ghabz.getLong("GholakId");
                                        long GholakNo = ghabz.getLong("GholakNo");
                                        String PersonFullName = ghabz.getString("PersonFullName");
                                        int Year = ghabz.getInt("Year");
                                        int MonthTypeId = ghabz.getInt("MonthTypeId");
                                        String MonthTypeName = ghabz.getString("MonthTypeName");
                                        int Radif = ghabz.getInt("Radif");
                                        long Amount = ghabz.getLong("Amount");
                                        int StreetId = ghabz.getInt("StreetId");
                                        String StreetName = ghabz.getString("StreetName");
                                        int GhollakTakhliehTypeId = ghabz.getInt("GholakTakhliehTypeId");
                                        String GhollakTakhliehTypeName = ghabz.getString("GholakTakhliehTypeName");
                                        String Name = ghabz.getString("Name");
                                        String Family = ghabz.getString("Family");
                                        String Address = ghabz.getString("Address");
                                        String Mobile = ghabz.getString("Mobile");
                                        String Tell = ghabz.getString("Tell");
                                        int GhollakGhabzStateId = ghabz.getInt("GholakGhabzStateId");
                                        String GhollakGhabzStateName = ghabz.getString("GholakGhabzStateName");
                                        String TakhliehDate = ghabz.getString("TakhliehDate");
                                        String ShomareshDate = ghabz.getString("ShomareshDate");
                                        // Numbers rows across pages, so after 30 rows on page 1,
                                        // page 2 starts at 31. Skipped duplicates do not advance
                                        // it.
                                        GhabzRadif++;
                                        if (i == 30) {
                                            GhabzRadif = GhabzRadif + 29;
                                        }
                                        // Add to the list
                                        GhabzListTakhlie.add(new GhabzListTakhlieViewModel(GhollakGhabzId, GholakId, GholakNo, PersonFullName, Year, MonthTypeId, MonthTypeName, Radif, Amount, StreetId, StreetName, GhollakTakhliehTypeId, GhollakTakhliehTypeName, Name, Family, Address, Mobile, Tell, GhollakGhabzStateId, GhollakGhabzStateName, TakhliehDate, ShomareshDate, GhabzRadif));
                                    }
                                }

                                // Whichever loading view this page showed is hidden now that its
                                // rows are in.
                                if (MyGhabzActivity.PrgLoading.getVisibility() == View.VISIBLE)
                                    MyGhabzActivity.PrgLoading.setVisibility(View.GONE);
                                if (MyGhabzActivity.LayoutLoadMore.getVisibility() == View.VISIBLE)
                                    MyGhabzActivity.LayoutLoadMore.setVisibility(View.GONE);

                                // The first page after a reset builds the adapter and a fresh
                                // ItemTouchHelper; later pages refresh the same adapter, which
                                // shares GhabzListTakhlie.
                                if (AdapterGhabzList == null) {
                                    AdapterGhabzList = new AdapterMyGhabzTakhlieActivity(GhabzListTakhlie);
                                    GhabzListRecyclerVieItemMoveCallback callback = new GhabzListRecyclerVieItemMoveCallback(AdapterGhabzList);
                                    // The helper of the previous adapter is detached first.
                                    if (touchHelper != null)
                                        touchHelper.attachToRecyclerView(null);
                                    touchHelper = new ItemTouchHelper(callback);
                                    touchHelper.attachToRecyclerView(MyGhabzActivity.RecyclerView);
                                    MyGhabzActivity.RecyclerView.setAdapter(AdapterGhabzList);
                                } else {
                                    AdapterGhabzList.notifyDataSetChanged();
                                }
                                // The count shows TotalRecord, the server's total, not the number
                                // of rows loaded so far.
                                MyGhabzActivity.TxtCount.setText("تعداد: " + totalRecord);
                                // Advanced only in this branch, after the rows have been added.
                                MyGhabzActivity.CurrentPage++;
                            } else {
                                // TotalRecord of zero: the message and the zero count appear only
                                // for page 1, and both loading views are hidden in any case.
                                if (CurrentPage == 1) {
                                    Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "هیچ اطلاعاتی یافت نشد");
                                    MyGhabzActivity.TxtCount.setText("تعداد: 0 ");
                                }
                                if (MyGhabzActivity.PrgLoading.getVisibility() == View.VISIBLE)
                                    MyGhabzActivity.PrgLoading.setVisibility(View.GONE);
                                if (MyGhabzActivity.LayoutLoadMore.getVisibility() == View.VISIBLE)
                                    MyGhabzActivity.LayoutLoadMore.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A missing or mistyped field stops the page. Rows already added from
                            // it stay in the list, the error text is shown and the count shows
                            // zero.
                            if (MyGhabzActivity.PrgLoading.getVisibility() == View.VISIBLE)
                                MyGhabzActivity.PrgLoading.setVisibility(View.GONE);
                            if (MyGhabzActivity.LayoutLoadMore.getVisibility() == View.VISIBLE)
                                MyGhabzActivity.LayoutLoadMore.setVisibility(View.GONE);
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, e.toString());
                            e.printStackTrace();
                            MyGhabzActivity.TxtCount.setText("تعداد: 0 ");
                        }
                    } else {
                        if (CurrentPage == 1) {
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "هیچ اطلاعاتی یافت نشد");
                        }
                        if (MyGhabzActivity.PrgLoading.getVisibility() == View.VISIBLE)
                            MyGhabzActivity.PrgLoading.setVisibility(View.GONE);
                        if (MyGhabzActivity.LayoutLoadMore.getVisibility() == View.VISIBLE)
                            MyGhabzActivity.LayoutLoadMore.setVisibility(View.GONE);
                    }
                    // Released after every delivered response, so the next page can be requested.
                    isGettingFromServer = false;
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors end here. The flag is released so a later scroll
                    // or refresh can retry the page that failed, and the count text is reset to zero.
                    isGettingFromServer = false;
                    if (MyGhabzActivity.PrgLoading.getVisibility() == View.VISIBLE)
                        MyGhabzActivity.PrgLoading.setVisibility(View.GONE);
                    if (MyGhabzActivity.LayoutLoadMore.getVisibility() == View.VISIBLE)
                        MyGhabzActivity.LayoutLoadMore.setVisibility(View.GONE);
                    MyGhabzActivity.TxtCount.setText("تعداد: 0 ");
                    Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    Log.i("Error", error.toString());
                    error.printStackTrace();
                }
            });
            // Adds Request to the Threads Manager to call later
            getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The class tag lets RefreshPage and the filter buttons cancel this request with
            // cancelAll.
            getRequest.setTag(MyGhabzActivity.class);
            Master.REQUEST_QUEUE.add(getRequest);
        }
    }

    /**
     * Replaces any scroll listener with one that fetches the next page while the list is not empty
     * and CurrentPage is within totalRecord / 30 + 1.
     */
    public static void setupRecyclerView() {
        RecyclerView.clearOnScrollListeners();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (MyGhabzActivity.GhabzListTakhlie.size() > 0 && MyGhabzActivity.CurrentPage <= MyGhabzActivity.totalRecord / 30 + 1) {
                    // loading more data
                    Get_Ghabz_Takhlie_From_Server();
                }
            }
        });
    }
    /**
     * Binds GhabzListTakhlieViewModel rows to list_item_my_ghabz_takhlie views and reorders its
     * list when a row is dragged. It works on the list object it is given, which MyGhabzActivity
     * passes as its static GhabzListTakhlie.
     */
    public static class AdapterMyGhabzTakhlieActivity extends RecyclerView.Adapter<AdapterMyGhabzTakhlieActivity.ViewHolder>
            implements GhabzListRecyclerVieItemMoveCallback.ItemTouchHelperContract {
        private ArrayList<GhabzListTakhlieViewModel> GhabzListTakhlie;

        public AdapterMyGhabzTakhlieActivity(ArrayList<GhabzListTakhlieViewModel> ghabzListTakhlie) {
            GhabzListTakhlie = ghabzListTakhlie;
        }

        /**
         * Replaces the list reference without notifying the view; the caller has to notify it.
         */
        public void setItems(ArrayList<GhabzListTakhlieViewModel> list) {
            this.GhabzListTakhlie = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_ghabz_takhlie, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            GhabzListTakhlieViewModel model = GhabzListTakhlie.get(position);
            Bitmap savedBackground = PicDownloader.getImageFromSharedPreferences(MyGhabzActivity.MainLayout.getContext(), "background");
            // With no saved background the layout keeps its current background, so a recycled
            // holder keeps whatever it was last given.
            if (savedBackground != null) {
                // Use the image as the background of a layout dynamically

                BitmapDrawable background = new BitmapDrawable(holder.ItemListLayout.getResources(), savedBackground);
                // Centred, untiled and unfiltered, so the image is drawn once at its own size in
                // the middle of the row.
                background.setGravity(Gravity.CENTER);
                background.setTileModeXY(null, null);  // No tiling
                background.setFilterBitmap(false);
                holder.ItemListLayout.setBackground(background);
            }
            // Company name from the name key; an empty value clears the text, so a recycled row
            // does not show an old name.
            String companyName = Master.PREFERENCES.getString("name", "");
            if (!companyName.equals("")) {
                holder.TxtCompanyName.setText(companyName);
            } else {
                holder.TxtCompanyName.setText("");
            }
            holder.TxtGhabzState.setText(model.GhollakGhabzStateName);
            holder.TxtGhollakSerial.setText(Lib.persianNumber(String.valueOf(model.GhollakId)));
            holder.TxtGhollakNo.setText(Lib.persianNumber(String.valueOf(model.GhollakNo)));
            holder.TxtGhollakTakhlieTypeName.setText(model.GhollakTakhliehTypeName);
            holder.TxtRadif.setText(Lib.persianNumber(String.valueOf(model.Radif)));
            holder.TxtMonthTypeName.setText(model.MonthTypeName);
            holder.TxtYear.setText(Lib.persianNumber(String.valueOf(model.Year)));
            holder.TxtEhdakonandeh.setText(model.PersonFullName);
            String amountString = Lib.formatAmount(String.valueOf(model.Amount));
            holder.TxtAmount.setText(Lib.persianNumber(amountString));
            // A null or empty mobile or address clears the field for the same reason.
            if (model.Mobile != null && !model.Mobile.isEmpty()) {
                holder.TxtMobile.setText(Lib.persianNumber(model.Mobile));

            } else {
                holder.TxtMobile.setText("");
            }
            if (model.Address != null && !model.Address.isEmpty()) {
                holder.TxtAddress.setText(Lib.persianNumber(model.Address));

            } else {
                holder.TxtAddress.setText("");
            }
            // State ids 2, 3 and 7 get one style, 5 and 6 another, and every other id a third.
            if (model.GhollakGhabzStateId == 3 || model.GhollakGhabzStateId == 2 || model.GhollakGhabzStateId == 7) {
                holder.TxtGhabzState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                holder.TxtGhabzState.setTextColor(Color.rgb(94, 91, 9));
            } else if (model.GhollakGhabzStateId == 5 || model.GhollakGhabzStateId == 6) {
                holder.TxtGhabzState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                holder.TxtGhabzState.setTextColor(Color.rgb(129, 37, 16));
            } else {
                holder.TxtGhabzState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                holder.TxtGhabzState.setTextColor(Color.rgb(129, 36, 16));
            }
            // Shows the running row number from GhabzRadif, not the Radif value shown above.
            holder.TxtNumRadif.setText(Lib.persianNumber(String.valueOf(model.GhabzRadif)));
        }

        @Override
        public int getItemCount() {
            return GhabzListTakhlie.size();
        }


        /**
         * Looks up each row view once, when the holder is created, so binding only sets values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout MainLayout, ItemListLayout;
            TextView TxtGhabzType, TxtGhabzState, TxtCompanyName, TxtGhollakSerial, TxtGhollakNo, TxtGhollakTakhlieTypeName, TxtRadif, TxtMonthTypeName,
                    TxtYear, TxtAmount, TxtGhabzId, TxtEhdakonandeh, TxtAddress, TxtMobile, TxtNumRadif;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                MainLayout = itemView.findViewById(R.id.layout_list_item_a_myGhabz_main);
                ItemListLayout = itemView.findViewById(R.id.list_layout);
                TxtCompanyName = itemView.findViewById(R.id.comapny_name);
                TxtGhabzType = itemView.findViewById(R.id.txt_ghollakTypeName);
                TxtGhabzState = itemView.findViewById(R.id.txt_ghabzStateName);
                TxtGhollakSerial = itemView.findViewById(R.id.txt_ghollakId);
                TxtGhollakNo = itemView.findViewById(R.id.txt_ghollakNo);
                TxtGhollakTakhlieTypeName = itemView.findViewById(R.id.txt_ghollakTakhlieTypeName);
                TxtRadif = itemView.findViewById(R.id.txt_radif);
                TxtMonthTypeName = itemView.findViewById(R.id.txt_monthType);
                TxtYear = itemView.findViewById(R.id.txt_year);
                TxtEhdakonandeh = itemView.findViewById(R.id.txt_ehdakonandeh);
                TxtAmount = itemView.findViewById(R.id.txt_ghabzAmount);
                TxtMobile = itemView.findViewById(R.id.txt_mobile);
                TxtAddress = itemView.findViewById(R.id.txt_address);
                TxtNumRadif = itemView.findViewById(R.id.txt_num_radif);

            }
        }

        /**
         * Moves one row by swapping neighbours step by step. Moving from 1 to 4 swaps 1 and 2,
         * then 2 and 3, then 3 and 4, so the dragged row lands at 4 and the rows between shift up
         * by one. Only the in-memory list changes, and the GhabzRadif numbers move with their
         * rows.
         */
        @Override
        public void onRowMoved(int fromPosition, int toPosition) {
            if (fromPosition < toPosition)
                for (int i = fromPosition; i < toPosition; i++)
                    Collections.swap(GhabzListTakhlie, i, i + 1);
            else
                for (int i = fromPosition; i > toPosition; i--)
                    Collections.swap(GhabzListTakhlie, i, i - 1);

            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Nothing changes on screen when a row is picked up or released; the callback still calls
         * these hooks.
         */
        @Override
        public void onRowSelected(@NonNull AdapterMyGhabzTakhlieActivity.ViewHolder myViewHolder) {
        }

        @Override
        public void onRowClear(@NonNull AdapterMyGhabzTakhlieActivity.ViewHolder myViewHolder) {
        }

    }

    /**
     * ItemTouchHelper callback that allows long-press dragging up and down but no swiping, and
     * passes moves and selection changes to the adapter through ItemTouchHelperContract.
     */
    public static class GhabzListRecyclerVieItemMoveCallback extends ItemTouchHelper.Callback {
        private final ItemTouchHelperContract mAdapter;

        public GhabzListRecyclerVieItemMoveCallback(ItemTouchHelperContract adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * Passes the adapter positions of the dragged row and the row it crossed; returning true
         * tells ItemTouchHelper the move was applied, so the drag goes on from the new position.
         */
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        }

        /**
         * onRowSelected is called only for active drag or swipe states; the idle state sent when a
         * drag ends goes straight to super.
         */
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof AdapterMyGhabzTakhlieActivity.ViewHolder) {
                    AdapterMyGhabzTakhlieActivity.ViewHolder myViewHolder = (AdapterMyGhabzTakhlieActivity.ViewHolder) viewHolder;
                    mAdapter.onRowSelected(myViewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * super runs first to restore the row's view, then the adapter is told that the drag has
         * ended.
         */
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof AdapterMyGhabzTakhlieActivity.ViewHolder) {
                AdapterMyGhabzTakhlieActivity.ViewHolder myViewHolder = (AdapterMyGhabzTakhlieActivity.ViewHolder) viewHolder;
                mAdapter.onRowClear(myViewHolder);
            }
        }

        /**
         * Contract between the callback and the adapter: one move hook and two hooks for pick-up
         * and release.
         */
        public interface ItemTouchHelperContract {
            void onRowMoved(int fromPosition, int toPosition);

            void onRowSelected(AdapterMyGhabzTakhlieActivity.ViewHolder myViewHolder);

            void onRowClear(AdapterMyGhabzTakhlieActivity.ViewHolder myViewHolder);
        }
    }

}
