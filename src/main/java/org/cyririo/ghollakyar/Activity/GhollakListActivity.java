/*
 * Shows a paged, filterable list of boxes fetched from the server and lets the user open any box's
 * folder. onCreate resets shared static state, loads saved filters from preferences, and requests
 * page 1. The Volley response appends rows to the static GhollakList, which the adapter renders
 * directly, and then advances CurrentPage. A scroll listener asks for the next page near the end
 * of the list. FilterGhollakBottomSheet edits the static filter fields and saves most of them to
 * preferences, then clears the list and paging and calls the same fetch again. Almost all state is
 * static, so it is shared by every instance of the activity and the sheet and outlives any one of
 * them.
 */
package org.cyririo.ghollakyar.Activity;

import android.animation.ObjectAnimator;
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
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.cyririo.ghollakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhollakType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterYear;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhollakListViewModel;
import org.cyririo.ghollakyar.Model.GhollakTypeViewModel;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhollakListActivity extends BaseActivity {

    /**
     * Stored first thing in onCreate and cleared to null in onBackPressed, so it refers to the
     * most recent live instance or is null after back navigation.
     */
    public static Context GhollakListActivityContext;
    /**
     * Filter values copied into the query string on every fetch. An empty string means that filter
     * is not applied; Fill_All and the filter sheet's buttons fill them in.
     */
    public static String FilteredGhollakId = "";
    public static String FilteredGhollakNo = "";
    public static String FilteredGhollakTypeId = "";
    public static String FilteredMonthTypeId = "";
    public static String FilteredMobile = "";
    public static String FilteredReceiver = "";
    public static String FilteredStreetId = "";
    public static String FilteredStreetName = "";
    /**
     * Held as "year/MM/DD" (the sheet builds them that way and splits them on "/"), or empty.
     * Fill_All does not restore them from preferences, so they only keep their in-memory value.
     */
    public static String FilteredVisitDateFrom = "";
    public static String FilteredVisitDateTo = "";
    /**
     * True asks the server for the previous year's data instead of the current year's. It mirrors
     * the "LastYear_GhollakList" preference, which the year spinner writes.
     */
    public static boolean LastYear;
    /**
     * Sent as filterdelivered and filteruseless. SetChanges and the sheet's Filter and Clear
     * buttons set them.
     */
    public static boolean FilteredDelivered;
    public static boolean FilteredUseless;
    //recyure viewes variable
    public static RecyclerView RecyclerView;
    public static AdapetrGhollakListActivity AdapterGhollakList;
    /**
     * The same list object is handed to the adapter, so rows the response appends show up after
     * notifyDataSetChanged and no copy is needed. Each reset path clears it in place and never
     * replaces it.
     */
    public static ArrayList<GhollakListViewModel> GhollakList = new ArrayList<GhollakListViewModel>();
    /**
     * Rebuilt by each successful type request from the filter sheet, and used as that sheet's
     * spinner data.
     */
    public static ArrayList<GhollakTypeViewModel> GhollakTypeList = new ArrayList<GhollakTypeViewModel>();
    /**
     * Preference key for the year spinner's stored position. The Clear button resets it, and
     * fillYearSpinner reads it to pick the initial selection.
     */
    static final String preferenceKey_YearSpinner = "LastYearSelected_GhollakList";
    /**
     * The next page to request, starting at 1. It advances only after a page with TotalRecord > 0
     * is parsed, so failed or empty responses leave it unchanged.
     */
    public static int CurrentPage = 1;
    private static long DraggingGhabzId = 0;
    /**
     * Set to the page whose rows are being added. A fetch returns at once while it equals
     * CurrentPage. Every reset path sets it to -1 so page 1 can be fetched again.
     */
    private static int previousPage = -1;
    /**
     * Ids already shown in the current list. A row whose id is here is skipped with a message
     * instead of being added twice.
     */
    private static Set<Long> addedGhollakIds = new HashSet<>();
    private static int DragFromPosition = -1;
    private static int DragToPosition = -1;
    private static Snackbar snackbar;
    /**
     * True while a list request is in flight. Later pages are not requested until it clears, but
     * page 1 forces it false after cancelling the old request.
     */
    static boolean isGettingFromServer;
    /**
     * Total row count the server reports for the current filter. It limits how many pages the
     * scroll listeners request and is shown in TxtCount.
     */
    static int totalRecord;
    /**
     * Running row number shown in each item's radif column. It counts only rows actually added, so
     * skipped duplicates do not use up a number.
     */
    static int ghollakRadif = 0;
    /**
     * The views are static so the static fetch method and the nested sheet can reach them. They
     * point at the views of the most recent onCreate.
     */
    public static LinearLayout LayoutLoadMore;
    public static LinearLayout LayoutRefresh;
    public static TextView TxtCount;
    private RelativeLayout LayoutBack;
    public static FragmentManager FragmentManager;
    public static ProgressBar PrgLoading;
    /**
     * onBackPressed and RefreshPage set this to false.
     */
    public static boolean IN_PROGRESS = false;
    public static LinearLayout MainLayout;
    private TextView TxtShowFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the static reference is already in place when the rest
        // of creation runs.
        GhollakListActivityContext = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghollak_list_takhlie);
        MainLayout = findViewById(R.id.linear_layout_a_myGhabz_main);
        LayoutBack = findViewById(R.id.layout_back);
        RecyclerView = findViewById(R.id.recyclerView_a_myGhollaks);
        PrgLoading = findViewById(R.id.prgBar_loading);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutRefresh = findViewById(R.id.layout_refresh);
        LayoutLoadMore = findViewById(R.id.layout_laodMore);
        TxtCount = findViewById(R.id.txt_showNum);
        FragmentManager = getSupportFragmentManager();

        // A vertical LinearLayoutManager; the endless scroll listener below depends on this layout
        // manager to detect the end of the list.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        RecyclerView.setLayoutManager(lm);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The static list, ids, adapter, row counter and paging outlive this activity instance.
        // They are reset here so a new instance does not show rows from an earlier one.
        addedGhollakIds.clear();
        CurrentPage = 1;
        previousPage = -1;
        RecyclerView.clearOnScrollListeners();
        GhollakList.clear();
        AdapterGhollakList = null;
        ghollakRadif = 0;

        // Order matters here. SetChanges and Fill_All set the filter statics before
        // Get_Ghollak_From_Server builds its query from them.
        SetChanges();
        Fill_All();
        Get_Ghollak_From_Server();

        // This first listener checks only the page count. The one setupRecyclerView installs after
        // a refresh or filter also requires GhollakList to be non-empty.
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {

                // Pages are taken to hold 30 rows. With totalRecord 65, 65 / 30 + 1 = 3, so pages
                // 1 to 3 are requested; after page 3 CurrentPage becomes 4 and no more loads
                // start.
                if (CurrentPage <= (totalRecord / 30) + 1) {
                    Get_Ghollak_From_Server();
                }
            }
        });


        TxtShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet instance is shown each time. It reads the current static filters to
                // prefill its fields.
                FilterGhollakBottomSheet filterGhollakBottomSheet = new FilterGhollakBottomSheet();
                filterGhollakBottomSheet.show(getSupportFragmentManager(), "GhollakListActivity-FilterGhabz");
            }
        });


        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so its static cleanup also runs when the on-screen
                // back button is used.
                GhollakListActivity.this.onBackPressed();
            }
        });

        LayoutRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RefreshPage();
            }
        });
    }

    @Override
    protected void onStop() {
        // Paging is kept, so a screen that only stopped goes on from its next page. GhollakList
        // and paging restart in onCreate, refresh, filter or clear.
        DraggingGhabzId = 0;
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // Clears the shared flags and the context reference before the activity finishes, so they
        // do not keep pointing at this instance.
        GhollakListActivity.IN_PROGRESS = false;
        addedGhollakIds.clear();
        GhollakListActivityContext = null;
        super.onBackPressed();
    }

    /**
     * Sets FilteredDelivered and FilteredUseless to true when their preference is true, or when it
     * was never saved (the default is true). When the preference is false, the flag keeps its
     * current value.
     */
    private void SetChanges() {
        SharedPreferences prefs = Master.PREFERENCES;
        if (prefs.getBoolean("checkBoxDelivered", true)) {
            FilteredDelivered = true;
        }
        if (prefs.getBoolean("checkBoxUseless", true)) {
            FilteredUseless = true;
        }
    }

    /**
     * Resets everything the list depends on, then fetches page 1 with the current filters. The
     * adapter is nulled so the response attaches a fresh one to the new rows.
     */
    private void RefreshPage() {
        AdapterGhollakList = null;
        // Detaching the adapter right away stops the RecyclerView from drawing the list that was
        // just cleared.
        RecyclerView.setAdapter(null);
        GhollakListActivity.IN_PROGRESS = false;
        CurrentPage = 1;
        ghollakRadif = 0;
        addedGhollakIds.clear();

        GhollakList.clear();
        previousPage = -1;
        // setupRecyclerView runs after the fetch is queued, so the old scroll listener is replaced
        // before any new load-more can fire.
        Get_Ghollak_From_Server();
        setupRecyclerView();

    }


    /**
     * Restores the saved filter values into the statics. It reads only the type, street, receiver,
     * id, number, mobile and last-year preferences.
     */
    public static void Fill_All() {
        SharedPreferences prefs = Master.PREFERENCES;
        LastYear = prefs.getBoolean("LastYear_GhollakList", false);
        // A stored -1 means no type (both unset and "all"), and it is turned into an empty filter
        // so no gholaktypeid value is sent.
        FilteredGhollakTypeId = String.valueOf(prefs.getInt("lastSelectedGhollakTypeId", -1));
        if (FilteredGhollakTypeId.equals("-1"))
            FilteredGhollakTypeId = "";
        FilteredStreetId = prefs.getString("FilteredStreetId_GhollakList", "");
        FilteredStreetName = prefs.getString("FilteredStreetName_GhollakList", "");
        FilteredReceiver = prefs.getString("FilteredGhollakReceiver_GhollakList", "");
        FilteredGhollakId = prefs.getString("FilteredGhollakId_GhollakList", "");
        FilteredGhollakNo = prefs.getString("FilteredGhollakNo_GhollakList", "");
        FilteredMobile = prefs.getString("FilteredMobile_GhollakList", "");

    }


    /**
     * Requests CurrentPage with the current filters. On success it appends new rows to
     * GhollakList, updates the count and advances CurrentPage. Callers reset CurrentPage,
     * previousPage, GhollakList and the adapter first when they want a fresh list.
     */
    public static void Get_Ghollak_From_Server() {
        // Blocks a repeat request for a page already being filled in. If a JSON error stops a page
        // partway, previousPage stays equal to CurrentPage and every call returns here until a
        // reset sets it to -1.
        if (CurrentPage == previousPage)
            return;

        // Without a network nothing happens at all: no request, no message and no change to the
        // loading indicators.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

            // Later pages show the small load-more footer, while page 1 shows the full-screen
            // progress bar.
            if (CurrentPage > 1) {
                LayoutLoadMore.setVisibility(View.VISIBLE);
            } else {
                PrgLoading.setVisibility(View.VISIBLE);
            }
            // Page 1 starts the list again, so a page still in flight for the old list is dropped.
            if (CurrentPage == 1) {
                // Every list request carries this class as its tag, so this removes only list
                // requests. The type request from the filter sheet has no tag and goes on.
                Master.REQUEST_QUEUE.cancelAll(GhollakListActivity.class);
                isGettingFromServer = false;
            }
            // The loading indicator is shown before this check. A later page asked for while a
            // request is in flight still shows it, then returns without sending anything. The
            // in-flight response hides it again.
            if (isGettingFromServer) {
                return;
            }
            isGettingFromServer = true;
            // The typed filter values go through Uri.encode, so spaces, Persian letters and "&" stay
            // inside their parameter. gholakpersonid is always sent empty and filternotdelivered
            // always "false". The boolean filters appear as "true" or "false".
            JsonObjectRequest request = new JsonObjectRequest

                    (Request.Method.GET, Master.GET_Ghollaks_URL() +
                            "?mamortakhliehid=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&gholakpersonid=" +
                            "&gholakid=" + Uri.encode(FilteredGhollakId) + "&gholakno=" + Uri.encode(FilteredGhollakNo) + "&personname=" +
                            Uri.encode(FilteredReceiver) + "&streetid=" + FilteredStreetId + "&filterdatefrom=" + FilteredVisitDateFrom +
                            "&filterdateto=" + FilteredVisitDateTo + "&mobile=" + Uri.encode(FilteredMobile) + "&gholaktypeid=" +
                            FilteredGhollakTypeId + "&filternotdelivered=" + "false" + "&filterdelivered=" + FilteredDelivered +
                            "&filteruseless=" + FilteredUseless + "&LastYear=" + LastYear + "&currentpage=" + CurrentPage, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    // An empty JSON object is treated as no data. A no-data
                                    // message appears only when it is the first page.
                                    if (response.length() != 0) {
                                        try {
                                            // TotalRecord and Data are required. If either is
                                            // missing, getInt or getJSONArray throws and the catch
                                            // below hides the indicators and shows the exception
                                            // text.
                                            totalRecord = response.getInt("TotalRecord");
                                            JSONArray Data = response.getJSONArray("Data");

                                            if (totalRecord > 0) {
                                                for (int i = 0; i < Data.length(); i++) {
                                                    JSONObject jsonObject = Data.getJSONObject(i);
                                                    // Each row must have every field read below. A
                                                    // missing one throws JSONException, and rows added
                                                    // earlier in the same page stay in the list.
                                                    long mGhollakId = jsonObject.getLong("GholakId");

                                                    if (addedGhollakIds.contains(mGhollakId)) {
                                                        Lib.bottomErrorMessage(MainLayout, "قلک با شناسه " + mGhollakId + " قبلاً اضافه شده است");
                                                        continue;
                                                    }

                                                    // Set inside the loop, so a page where every row is
                                                    // a duplicate leaves previousPage unchanged.
                                                    previousPage = CurrentPage;
                                                    addedGhollakIds.add(mGhollakId);
                                                    String mGhollakType = jsonObject.getString("GholakTypeName");
                                                    String mGhollakStateName = jsonObject.getString("GholakStateName");
                                                    long mGhollakNo = jsonObject.getLong("GholakNo");
                                                    String mGhollakTakhlieType = jsonObject.getString("GholakTakhliehTypeName");
                                                    String mGhollakRegDate = jsonObject.getString("SabtDate");
                                                    String mGhollakReceiver = jsonObject.getString("TahvilGirandeh");
                                                    String mStreetName = jsonObject.getString("StreetName");
                                                    String mMobile = jsonObject.getString("Mobile");
                                                    String mAddress = jsonObject.getString("Address");
                                                    ghollakRadif++;

                                                    // Only a page with more than 30 rows reaches i ==
                                                    // 30. There the 31st row gets ghollakRadif + 1 + 29;
                                                    // for example, after 30 rows numbered 1 to 30 it is
                                                    // numbered 60.
                                                    if (i == 30)
                                                        ghollakRadif = ghollakRadif + 29;

                                                    GhollakList.add(new GhollakListViewModel(mGhollakType, mGhollakStateName, mGhollakId, mGhollakNo, mGhollakTakhlieType, mGhollakRegDate, mGhollakReceiver, mStreetName, mMobile, mAddress, ghollakRadif));
                                                }

                                                if (PrgLoading.getVisibility() == View.VISIBLE)
                                                    PrgLoading.setVisibility(View.GONE);

                                                if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                                    LayoutLoadMore.setVisibility(View.GONE);


                                                // The adapter is created only for the first
                                                // successful page after a reset. Later pages reuse
                                                // it and only notify it.
                                                if (AdapterGhollakList == null) {
                                                    AdapterGhollakList = new AdapetrGhollakListActivity(GhollakList);
                                                    RecyclerView.setAdapter(AdapterGhollakList);
                                                }

                                                if (totalRecord == 0)
                                                    Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                                                else AdapterGhollakList.notifyDataSetChanged();
                                                // Shows the server's total for the filter, not the
                                                // number of rows loaded so far.
                                                TxtCount.setText("تعداد: " + totalRecord);
                                                // Advanced after all rows are parsed, so the next
                                                // scroll-triggered call asks for the following page.
                                                CurrentPage++;
                                            } else {
                                                // TotalRecord of 0 leaves CurrentPage unchanged. The
                                                // message and zero count appear only when it is the
                                                // first page.
                                                if (CurrentPage == 1) {
                                                    Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                                                    TxtCount.setText("تعداد: 0 ");

                                                }
                                                if (PrgLoading.getVisibility() == View.VISIBLE)
                                                    PrgLoading.setVisibility(View.GONE);

                                                if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                                    LayoutLoadMore.setVisibility(View.GONE);
                                            }

                                        } catch (JSONException e) {
                                            if (PrgLoading.getVisibility() == View.VISIBLE)
                                                PrgLoading.setVisibility(View.GONE);

                                            if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                                LayoutLoadMore.setVisibility(View.GONE);

                                            // The exception text is shown as is, and the count is
                                            // forced to zero even though rows may already be on
                                            // screen.
                                            Lib.bottomErrorMessage(MainLayout, e.toString());
                                            e.printStackTrace();
                                            TxtCount.setText("تعداد: 0 ");
                                        }
                                    } else {
                                        if (CurrentPage == 1)
                                            Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");

                                        if (PrgLoading.getVisibility() == View.VISIBLE)
                                            PrgLoading.setVisibility(View.GONE);

                                        if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                            LayoutLoadMore.setVisibility(View.GONE);
                                    }

                                    // Cleared on every success path, including the empty and
                                    // JSON-error cases, so the next page can be requested.
                                    isGettingFromServer = false;
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // CurrentPage was not advanced, so the next call asks for the failed
                            // page again.
                            isGettingFromServer = false;

                            if (PrgLoading.getVisibility() == View.VISIBLE)
                                PrgLoading.setVisibility(View.GONE);

                            if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                LayoutLoadMore.setVisibility(View.GONE);

                            // A failed later page also sets the count to zero, while the rows
                            // already loaded stay visible.
                            TxtCount.setText("تعداد: 0 ");

                            Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                            Log.i("Error", error.toString());

                            error.printStackTrace();
                        }
                    });

            // A 60-second timeout with zero retries and a backoff multiplier of 1, so a timed-out
            // page is not resent automatically and goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    1.0f));
            request.setTag(GhollakListActivity.class);
            // Volley delivers both listeners on the main thread, which is why they can touch the
            // views directly.
            Master.REQUEST_QUEUE.add(request);
        }
    }

    /**
     * Replaces every scroll listener with one that loads more only while the list has rows and
     * pages remain. With an empty list, for example right after a reset before page 1 arrives,
     * scrolling starts no request.
     */
    public static void setupRecyclerView() {
        RecyclerView.clearOnScrollListeners();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {

                if (GhollakList.size() > 0 && CurrentPage <= (totalRecord / 30) + 1) {
                    Get_Ghollak_From_Server();
                }
            }
        });

    }

    /**
     * Renders GhollakListViewModel rows into list_item_my_ghollak_takhlie. A tap on a row starts
     * GholakFolderActivity for that box.
     */
    public static class AdapetrGhollakListActivity extends RecyclerView.Adapter<AdapetrGhollakListActivity.ViewHolder> {

        /**
         * Holds the list passed in, not a copy, so changes the caller makes to that list show
         * after a notify call.
         */
        private ArrayList<GhollakListViewModel> GhollakList = new ArrayList<>();

        public AdapetrGhollakListActivity(ArrayList<GhollakListViewModel> ghollakList) {
            GhollakList = ghollakList;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View Item = inflater.inflate(R.layout.list_item_my_ghollak_takhlie, parent, false);
            ViewHolder viewHolder = new ViewHolder(Item);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            GhollakListViewModel item = GhollakList.get(position);
            // The background bitmap is read from preferences again on every bind, and when it is
            // null the row keeps the background from its layout.
            Bitmap backgroundBitmap = PicDownloader.getImageFromSharedPreferences(MainLayout.getContext(), "background");

            if (backgroundBitmap != null) {
                BitmapDrawable tileDrawable = new BitmapDrawable(holder.ItemListLayout.getResources(), backgroundBitmap);
                tileDrawable.setGravity(Gravity.CENTER);
                // Passing null for both tile modes turns tiling off, so the bitmap is drawn once,
                // centred, with bitmap filtering disabled.
                tileDrawable.setTileModeXY(null, null);
                tileDrawable.setFilterBitmap(false);
                holder.ItemListLayout.setBackground(tileDrawable);
            }
            holder.TxtGhollakType.setText(item.GhollakType);
            holder.TxtGholakState.setText(item.GhollakState);
            // Numeric and date fields go through Lib.persianNumber before display. Type, state,
            // take-out type and receiver are shown unchanged.
            holder.TxtGhollakId.setText(Lib.persianNumber(String.valueOf(item.GhollakId)));
            holder.TxtGhollakNo.setText(Lib.persianNumber(String.valueOf(item.GhollakNo)));
            holder.TxtGhollakTakhlieType.setText(String.valueOf(item.GhollakTakhlieType));
            holder.TxtRegDate.setText(Lib.persianNumber(item.GhollakRegDate));
            holder.TxtGhollakReceiver.setText(item.GhollakReceiver);
            holder.TxtStreetName.setText(Lib.persianNumber(item.StreetName));


            // Null or empty mobile and address are set to "" explicitly, because a recycled holder
            // would otherwise keep the previous row's text.
            if (item.Mobile != null && !item.Mobile.isEmpty()) {
                holder.TxtMobile.setText(Lib.persianNumber(item.Mobile));
            } else {
                holder.TxtMobile.setText("");
            }
            if (item.Address != null && !item.Address.isEmpty()) {
                holder.TxtAddress.setText(Lib.persianNumber(item.Address));
            } else {
                holder.TxtAddress.setText("");
            }
            holder.TxtNumRadif.setText(Lib.persianNumber(String.valueOf(item.GhollakRadif)));

            // A tap opens the box's folder.
            holder.MainLayout.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), GholakFolderActivity.class);
                // The extras are the box id and number as longs and the type name as a String,
                // under the keys GholakId, GholakNo and GholakType.
                intent.putExtra("GholakId", item.GhollakId);
                intent.putExtra("GholakNo", item.GhollakNo);
                intent.putExtra("GholakType", item.GhollakType);
                v.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return GhollakList.size();
        }

        /**
         * Swaps the backing list reference without notifying, so the caller must call a notify
         * method afterwards.
         */
        public void setItems(ArrayList<GhollakListViewModel> items) {
            this.GhollakList = items;
        }

        /**
         * Caches the row's views once at creation, so binding does not call findViewById for each
         * row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout MainLayout;
            LinearLayout ItemListLayout;
            TextView TxtGhollakType;
            TextView TxtGholakState;
            TextView TxtGhollakId;
            TextView TxtGhollakNo;
            TextView TxtGhollakTakhlieType;
            TextView TxtRegDate;
            TextView TxtGhollakReceiver;
            TextView TxtStreetName;
            TextView TxtMobile;
            TextView TxtAddress;
            TextView TxtNumRadif;

            public ViewHolder(View item) {
                super(item);
                MainLayout = item.findViewById(R.id.layout_list_item_a_myGhabz_main);
                ItemListLayout = item.findViewById(R.id.list_layout);
                TxtGhollakType = item.findViewById(R.id.txt_ghollakTypeName);
                TxtGholakState = item.findViewById(R.id.txt_ghollakStateName);
                TxtGhollakId = item.findViewById(R.id.txt_ghollakId);
                TxtGhollakNo = item.findViewById(R.id.txt_ghollakSerial);
                TxtGhollakTakhlieType = item.findViewById(R.id.txt_ghollakTakhlieTypeName);
                TxtRegDate = item.findViewById(R.id.txt_regDate);
                TxtGhollakReceiver = item.findViewById(R.id.txt_receiver);
                TxtStreetName = item.findViewById(R.id.txt_streetName);
                TxtMobile = item.findViewById(R.id.txt_mobile);
                TxtAddress = item.findViewById(R.id.txt_address);
                TxtNumRadif = item.findViewById(R.id.txt_num_radif);
            }
        }
    }

    /**
     * Filter sheet for the list. It prefills from the static filters, saves the user's choices to
     * preferences and statics when Filter is pressed, resets the paging and fetches page 1. Clear
     * resets every filter, sets both checkbox preferences to false, and reloads the list.
     */
    public static class FilterGhollakBottomSheet extends BottomSheetDialogFragment {
        LinearLayout BtsMainLayout;
        /**
         * Static so the type request's response listener and the sheet's listeners all use the
         * spinner from the latest dialog.
         */
        static CustomSpinner BtsGhollakTypeSpinner;
        ImageView BtsImgGhollakTypeDropDown;
        CustomSpinner BtsGhollakYearSpinner;
        ImageView BtsImgGhollakYearDropDown;
        Button BtnFilter;
        Button BtnClearFilter;
        Button BtnTodaysDate;
        Button BtnDeleteDate;
        RelativeLayout LayoutSearchStreet;
        RelativeLayout LayoutSearchStreetDelete;
        EditText EdtGhollakid;
        EditText EdtGhollakNo;
        EditText EdtReceiver;
        EditText EdtMobile;
        EditText EdtVisitDateFromMonth;
        EditText EdtVisitDateFromDay;
        EditText EdtVisitDateToMonth;
        EditText EdtVisitDateToDay;
        /**
         * Static fields written on every onCreateDialog, so they refer to the most recently
         * created sheet. The Filter and Clear buttons dismiss through this dialog.
         */
        public static Dialog dialog;
        public static TextView TxtStreetName;
        /**
         * Street choice held in the sheet until Filter copies it into FilteredStreetId and
         * FilteredStreetName. onCreateDialog fills it in from an active street filter.
         */
        public static String BtsFilteredStreetId = "";
        public static String BtsFilteredStreetName = "";
        /**
         * ThisYear is the current solar year. SelectedYear is ThisYear or ThisYear - 1, depending
         * on the last-year preference, and is used as the year of both visit dates.
         */
        private int ThisYear;
        private int SelectedYear;
        CheckBox CheckBoxDelivered;

        CheckBox CheckBoxUseless;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // All views must be found before fillYearSpinner and EnableCheckBoxes run, because
            // those methods set values on the spinner and checkboxes.
            dialog = super.onCreateDialog(savedInstanceState);
            // Used only by the street-delete button below. The year listener and the Filter button
            // each create their own editor.
            SharedPreferences.Editor editor = Master.PREFERENCES.edit();
            View view = View.inflate(getContext(), R.layout.bottomsheet_a_gollak_list_filter, null);
            BtsMainLayout = view.findViewById(R.id.bottomSheet_a_ghollakList_main);
            BtsGhollakTypeSpinner = view.findViewById(R.id.spinner_bts_a_ghollaklist_filter_ghollaktype);
            BtsImgGhollakTypeDropDown = view.findViewById(R.id.img_bts_a_ghollaklist_filter_ghollaktype);
            BtsGhollakYearSpinner = view.findViewById(R.id.spinner_bts_a_myghabz_filter_year);
            BtsImgGhollakYearDropDown = view.findViewById(R.id.img_bts_a_myghabz_filter_ghabzyear_dropDown);
            LayoutSearchStreet = view.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = view.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = view.findViewById(R.id.txt_bts_streetName);
            EdtGhollakid = view.findViewById(R.id.edt_bts_filterGhollakId);
            EdtGhollakNo = view.findViewById(R.id.edt_bts_filterGhollakNo);
            EdtReceiver = view.findViewById(R.id.edt_bts_filterReceiver);
            EdtMobile = view.findViewById(R.id.edt_bts_filter_number);
            EdtVisitDateFromMonth = view.findViewById(R.id.edt_bts_filterBazdidDateFrom_month);
            EdtVisitDateFromDay = view.findViewById(R.id.edt_bts_filterBazdidDateFrom_day);
            EdtVisitDateToMonth = view.findViewById(R.id.edt_bts_filterBazdidDateTo_month);
            EdtVisitDateToDay = view.findViewById(R.id.edt_bts_filterBazdidDateTo_day);
            BtnTodaysDate = view.findViewById(R.id.todays_date);
            BtnDeleteDate = view.findViewById(R.id.delete_date);
            BtnFilter = view.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = view.findViewById(R.id.btn_bts_clear_filter);
            CheckBoxDelivered = view.findViewById(R.id.checkDelivered);
            CheckBoxUseless = view.findViewById(R.id.checkUseless);
            fillYearSpinner();
            EnableCheckBoxes();
            // ThisYear is set after the view setup and is used only when Filter is pressed.
            ThisYear = ShamsiDateUtil.GetCurrentShamsiYear();
            InputFilter dayFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        // Treats the result as the old text with the new characters appended. For
                        // example, "3" then "2" gives 32 and is blocked, and a lone "0" gives 0
                        // and is blocked. Deleting passes an empty source, so "12" to "1" is
                        // checked as the old text "12" and is allowed.
                        int input = Integer.parseInt(dest.toString() + source.toString());
                        if (input >= 1 && input <= 31) {
                            // The input is within the valid range, so the filter passes it
                            return null;
                        }
                    } catch (NumberFormatException e) {
                        // Do nothing and let the filter block the input
                    }
                    // If the input is invalid or outside the valid range, the filter blocks it
                    return "";
                }
            };
            // The same day filter instance is shared by both day fields. It keeps no state, so
            // sharing it is fine.
            EdtVisitDateFromDay.setFilters(new InputFilter[]{dayFilter});
            EdtVisitDateToDay.setFilters(new InputFilter[]{dayFilter});
            InputFilter monthFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        int input = Integer.parseInt(dest.toString() + source.toString());
                        // Works like the day filter with a range of 1 to 12, so "1" followed by
                        // "3" (13) is blocked.
                        if (input >= 1 && input <= 12) {
                            // The input is within the valid range, so the filter passes it
                            return null;
                        }
                    } catch (NumberFormatException e) {
                        // Do nothing and let the filter block the input
                    }
                    // If the input is invalid or outside the valid range, the filter blocks it
                    return "";
                }
            };
            EdtVisitDateFromMonth.setFilters(new InputFilter[]{monthFilter});
            EdtVisitDateToMonth.setFilters(new InputFilter[]{monthFilter});

            // The content view is set before the fields are prefilled, and text set from code
            // still passes through the input filters.
            dialog.setContentView(view);
            // The sheet copies are loaded only when a street filter is active. Otherwise they keep
            // whatever value they had before.
            if (!FilteredStreetId.equals("")) {
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;
                TxtStreetName.setText(BtsFilteredStreetName);
            }

            if (!FilteredGhollakId.equals("")) {
                EdtGhollakid.setText(FilteredGhollakId);
            }
            if (!FilteredGhollakNo.equals("")) {
                EdtGhollakNo.setText(FilteredGhollakNo);
            }

            if (!FilteredReceiver.equals("")) {
                EdtReceiver.setText(FilteredReceiver);
            }
            if (!FilteredMobile.equals("")) {
                EdtMobile.setText(FilteredMobile);
            }
            if (!FilteredVisitDateFrom.equals("")) {
                // A stored "year/MM/DD" splits into year, month and day, and only the month and
                // day go into the fields. The year comes back from the year spinner when Filter is
                // pressed.
                String[] DateVisitFrom = FilteredVisitDateFrom.split("/");
                EdtVisitDateFromMonth.setText(DateVisitFrom[1]);
                EdtVisitDateFromDay.setText(DateVisitFrom[2]);
            }

            if (!FilteredVisitDateTo.equals("")) {
                String[] DateVisitTo = FilteredVisitDateTo.split("/");
                EdtVisitDateToMonth.setText(DateVisitTo[1]);
                EdtVisitDateToDay.setText(DateVisitTo[2]);
            }


            //-----------------------------------year drop down-----------------------------------
            BtsGhollakYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    // Animate the rotation of the dropdown image view
                    ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation", 0f, 180f).setDuration(300).start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {
                    // Animate the rotation of the dropdown image view back to its original position
                    ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation", 180f, 0f).setDuration(300).start();
                }
            });
            BtsGhollakYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences prefs = Master.PREFERENCES;
                SharedPreferences.Editor editor = prefs.edit();

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    AdapterYear adapterYear = (AdapterYear) BtsGhollakYearSpinner.getAdapter();
                    adapterYear.setSelectedValue(position);


                    // Position 1 is the last-year entry added in fillYearSpinner. The choice is
                    // written to the static field and to preferences as soon as it is selected,
                    // without waiting for Filter.
                    if (position == 1) {
                        LastYear = true;
                        editor.putBoolean("LastYear_GhollakList", LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("LastYear_GhollakList", LastYear).apply();
                    }
                    Log.i("LastYear_GhollakList", String.valueOf(LastYear));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //--------------------------------streetId and name--------------------------------
            LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen street is expected to reach BtsFilteredStreetId,
                    // BtsFilteredStreetName and TxtStreetName, which Filter then reads.
                    BtsSearchStreet SearchStreetItem = new BtsSearchStreet();
                    SearchStreetItem.source = 10;
                    SearchStreetItem.show(FragmentManager, "GhollakListActivity-SearchStreet");
                }
            });
            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the street filter in the statics and preferences at once. The list is
                    // not reloaded until Filter or Clear is pressed.
                    TxtStreetName.setText("");
                    editor.putString("FilteredStreetId_GhollakList", "").apply();
                    editor.putString("FilteredStreetName_GhollakList", "").apply();

                    FilteredStreetId = "";
                    FilteredStreetName = "";
                }
            });
            //--------------------------------
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // design_bottom_sheet is the Material container inside a BottomSheetDialog.
                    // Setting its height to the full screen height and expanding it opens the
                    // sheet at full size.
                    FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    if (layoutParams != null)
                        layoutParams.height = height;

                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            //-----------------------------------gholak type drop down-----------------------------------
            BtsGhollakTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spin) {
                    // Animate the rotation of the dropdown image view
                    ObjectAnimator.ofFloat(BtsImgGhollakTypeDropDown, "Rotation", 0f, 180f).setDuration(300).start();
                }

                @Override
                public void onSpinnerClosed(Spinner spin) {
                    // Animate the rotation of the dropdown image view back to its original position
                    ObjectAnimator.ofFloat(BtsImgGhollakTypeDropDown, "Rotation", 180f, 0f).setDuration(300).start();
                }
            });

            BtsGhollakTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences prefs = Master.PREFERENCES;

                @Override
                public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                    // Saves the chosen type id to preferences right away, and -1 is saved for the
                    // "all" entry. FilteredGhollakTypeId changes only when Filter is pressed.
                    GhollakTypeViewModel item = (GhollakTypeViewModel) parent.getItemAtPosition(position);
                    if (item != null) {
                        AdapterGhollakType adapter = (AdapterGhollakType) BtsGhollakTypeSpinner.getAdapter();
                        int selectedGhollakTypeId = item.GhollakTypeId;
                        adapter.setSelectedItemId(selectedGhollakTypeId);
                        prefs.edit().putInt("lastSelectedGhollakTypeId", selectedGhollakTypeId).apply();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //-----------------------------date visit---------------------------------
            BtnTodaysDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current solar date is assumed to split on "/" into year, month and day.
                    // Both ends of the range become today, and the statics change at once even if
                    // the sheet is then closed without pressing Filter.
                    FilteredVisitDateFrom = ShamsiDateUtil.getCurrentShamsiDate();
                    FilteredVisitDateTo = FilteredVisitDateFrom;

                    Log.i("date", FilteredVisitDateFrom + "/" + FilteredVisitDateTo);

                    if (!FilteredVisitDateFrom.equals("")) {
                        String[] DateVisitFrom = FilteredVisitDateFrom.split("/");
                        EdtVisitDateFromMonth.setText(DateVisitFrom[1]);
                        EdtVisitDateFromDay.setText(DateVisitFrom[2]);
                    }

                    if (!FilteredVisitDateTo.equals("")) {
                        String[] DateVisitTo = FilteredVisitDateTo.split("/");
                        EdtVisitDateToMonth.setText(DateVisitTo[1]);
                        EdtVisitDateToDay.setText(DateVisitTo[2]);
                    }
                }

            });
            BtnDeleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears both the statics and the fields, so the next Filter press sends no
                    // visit-date range.
                    FilteredVisitDateFrom = "";
                    FilteredVisitDateTo = "";
                    EdtVisitDateFromMonth.setText("");
                    EdtVisitDateFromDay.setText("");
                    EdtVisitDateToMonth.setText("");
                    EdtVisitDateToDay.setText("");
                }
            });
            //------------------------------filter--------------------------------
            BtnFilter.setOnClickListener(new View.OnClickListener() {
                SharedPreferences prefs = Master.PREFERENCES;
                SharedPreferences.Editor editor = prefs.edit();

                @Override
                public void onClick(View view) {
                    //-----------------------------------gholaktype----------------------------------
                    GhollakTypeViewModel item = (GhollakTypeViewModel) BtsGhollakTypeSpinner.getSelectedItem();
                    // Before the type list has loaded nothing is selected, which also means no filter.
                    int selectedGhollakTypeId = item == null ? -1 : item.GhollakTypeId;

                    if (selectedGhollakTypeId != -1) {
                        editor.putInt("lastSelectedGhollakTypeId", selectedGhollakTypeId);
                        editor.apply();
                        // Read back from the value just written, so the static holds the id as a
                        // decimal string, for example "7" for type 7.
                        FilteredGhollakTypeId = String.valueOf(prefs.getInt("lastSelectedGhollakTypeId", -1));
                    } else FilteredGhollakTypeId = "";
                    //----------------------------------year-------------------------------------------------
                    if (prefs.getBoolean("LastYear_GhollakList", false)) {
                        SelectedYear = ThisYear - 1;
                    } else {
                        SelectedYear = ThisYear;
                    }
                    //----------------------------------chechBoXes------------------------------------------------
                    if (FilterGhollakBottomSheet.this.CheckBoxDelivered.isChecked()) {
                        FilteredDelivered = true;
                        editor.putBoolean("checkBoxDelivered", true);
                        editor.apply();
                    } else {
                        FilteredDelivered = false;
                        editor.putBoolean("checkBoxDelivered", false);
                        editor.apply();
                    }
                    if (FilterGhollakBottomSheet.this.CheckBoxUseless.isChecked()) {
                        FilteredUseless = true;
                        editor.putBoolean("checkBoxUseless", true);
                        editor.apply();
                    } else {
                        FilteredUseless = false;
                        editor.putBoolean("checkBoxUseless", false);
                        editor.apply();
                    }


                    //-----------------------------------streetId and Name---------------------------------------------
                    if (!TxtStreetName.getText().toString().equals("")) {
                        FilteredStreetId = String.valueOf(BtsFilteredStreetId);
                        FilteredStreetName = BtsFilteredStreetName;

                        editor.putString("FilteredStreetId_GhollakList", BtsFilteredStreetId).apply();
                        editor.putString("FilteredStreetName_GhollakList", BtsFilteredStreetName).apply();
                    } else {
                        FilteredStreetId = "";
                        FilteredStreetName = "";
                    }
                    //---------------------------------------Receiver--------------------------------------------
                    String Temp_Receiver = EdtReceiver.getText().toString();
                    if (!Temp_Receiver.equals("")) {
                        FilteredReceiver = Temp_Receiver;
                        editor.putString("FilteredGhollakReceiver_GhollakList", Temp_Receiver).apply();

                    } else {
                        FilteredReceiver = "";
                        editor.putString("FilteredGhollakReceiver_GhollakList", "").apply();
                    }
//------------------------------------------------Ghollakid----------------------------------------------------

                    String Temp_GhollakId = EdtGhollakid.getText().toString();
                    if (!Temp_GhollakId.equals("")) {
                        FilteredGhollakId = Temp_GhollakId;
                        editor.putString("FilteredGhollakId_GhollakList", Temp_GhollakId).apply();

                    } else {
                        FilteredGhollakId = "";
                        editor.putString("FilteredGhollakId_GhollakList", "").apply();
                    }

//-----------------------------------------------GhollakNo-----------------------------------------------------
                    String Temp_GhollakNo = EdtGhollakNo.getText().toString();
                    if (!Temp_GhollakNo.equals("")) {
                        FilteredGhollakNo = Temp_GhollakNo;
                        editor.putString("FilteredGhollakNo_GhollakList", Temp_GhollakNo).apply();

                    } else {
                        FilteredGhollakNo = "";
                        editor.putString("FilteredGhollakNo_GhollakList", "").apply();
                    }
                    //----------------------------------------------mobile---------------------------------------------
                    String Mobile = EdtMobile.getText().toString();
                    if (!Mobile.equals("")) {
                        FilteredMobile = Mobile;
                        editor.putString("FilteredMobile_GhollakList", Mobile).apply();
                    } else {
                        FilteredMobile = "";
                        editor.putString("FilteredMobile_GhollakList", "").apply();
                    }

                    //----------------------------------------VisitDate-----------------------------------------------
                    String TempMonth = EdtVisitDateFromMonth.getText().toString();
                    if (TempMonth.length() == 1)
                        TempMonth = "0" + TempMonth;

                    String TempDay = EdtVisitDateFromDay.getText().toString();
                    if (TempDay.length() == 1)
                        TempDay = "0" + TempDay;
                    // Month and day must both be filled or both be empty. On a mismatch this
                    // returns before the reset and fetch, but the filters set above are already
                    // stored.
                    if ((TempDay.isEmpty() && !TempMonth.isEmpty()) || (!TempDay.isEmpty() && TempMonth.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();

                        sbView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        return;
                    }
                    if (!TempDay.isEmpty() && !TempMonth.isEmpty())
                        FilteredVisitDateFrom = SelectedYear + "/" + TempMonth + "/" + TempDay;
                    else FilteredVisitDateFrom = "";

                    // The to-date goes through the same padding and both-or-neither check as the
                    // from-date, using the same year.
                    TempMonth = EdtVisitDateToMonth.getText().toString();
                    if (TempMonth.length() == 1)
                        TempMonth = "0" + TempMonth;

                    TempDay = EdtVisitDateToDay.getText().toString();
                    if (TempDay.length() == 1)
                        TempDay = "0" + TempDay;
                    if ((TempDay.isEmpty() && !TempMonth.isEmpty()) || (!TempDay.isEmpty() && TempMonth.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();

                        sbView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        return;
                    }
                    if (!TempDay.isEmpty() && !TempMonth.isEmpty())
                        FilteredVisitDateTo = SelectedYear + "/" + TempMonth + "/" + TempDay;
                    else FilteredVisitDateTo = "";

                    // The list, paging and adapter are reset before the fetch so that page 1
                    // starts clean. A request still in flight is dropped for it.
                    AdapterGhollakList = null;
                    // Same reset as RefreshPage. The adapter is nulled so the page 1 response
                    // attaches a new one to the new rows.
                    GhollakList.clear();
                    CurrentPage = 1;
                    ghollakRadif = 0;
                    previousPage = -1;
                    RecyclerView.setAdapter(null);
                    // The sheet is dismissed before the fetch, and the fetch shows the list's own
                    // progress bar.
                    dialog.dismiss();
                    addedGhollakIds.clear();
                    Get_Ghollak_From_Server();
                    setupRecyclerView();
                }
            });

            // Resets every filter in preferences and statics and reloads. Unlike a fresh install,
            // the two checkboxes are saved as false here, so afterwards they open unchecked.
            BtnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                    // The year position is reset to 0 (current year) under
                    // preferenceKey_YearSpinner, which is the same key as the
                    // "LastYearSelected_GhollakList" literal below.
                    editor.putInt(preferenceKey_YearSpinner, 0);
                    editor.putBoolean("checkBoxNotDelivered", false);
                    editor.putBoolean("checkBoxDelivered", false);
                    editor.putBoolean("checkBoxUseless", false);
                    editor.putInt("lastSelectedGhollakTypeId", -1);
                    editor.putInt(preferenceKey_YearSpinner, 0);

                    editor.putInt("LastYearSelected_GhollakList", 0);
                    editor.putBoolean("LastYear_GhollakList", false);
                    editor.putInt(preferenceKey_YearSpinner, 0);
                    // Sets the statics directly, because Fill_All does not read the checkbox
                    // preferences and SetChanges only sets these flags to true.
                    FilteredDelivered = false;
                    FilteredUseless = false;
                    LastYear = false;

                    editor.putString("FilteredStreetId_GhollakList", "");
                    editor.putString("FilteredStreetName_GhollakList", "");

                    editor.putString("FilteredGhollakReceiver_GhollakList", "");

                    editor.putString("FilteredGhollakId_GhollakList", "");

                    editor.putString("FilteredGhollakNo_GhollakList", "");

                    editor.putString("FilteredMobile_GhollakList", "");
                    editor.apply();
                    TxtStreetName.setText("");
                    FilteredStreetId = "";
                    FilteredStreetName = "";

                    FilteredVisitDateFrom = "";
                    FilteredVisitDateTo = "";

                    FilteredReceiver = "";

                    FilteredGhollakId = "";

                    FilteredGhollakNo = "";

                    FilteredMobile = "";

                    // The same list and paging reset as in the Filter button, done after every
                    // filter is empty.
                    addedGhollakIds.clear();
                    FilteredMonthTypeId = "";
                    FilteredGhollakTypeId = "";
                    AdapterGhollakList = null;
                    GhollakList.clear();
                    CurrentPage = 1;
                    ghollakRadif = 0;
                    previousPage = -1;
                    RecyclerView.setAdapter(null);
                    dialog.dismiss();
                    Get_Ghollak_From_Server();
                    setupRecyclerView();

                }
            });
            return dialog;
        }


        @Override
        public void onStart() {
            super.onStart();
            // The types are requested again every time the sheet starts, and the spinner is filled
            // only when the response arrives.
            Get_GhollakTypes();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
        }


        /**
         * Builds the two-entry year list (current year at 0, last year at 1) and selects the
         * position saved under the year preference, which defaults to 0.
         */
        public void fillYearSpinner() {
            ArrayList<String> selectedYears = new ArrayList<>();

            selectedYears.add(0, "سال جاری");
            selectedYears.add(1, "سال گذشته");
            int selectedYear = Master.PREFERENCES.getInt("LastYearSelected_GhollakList", 0);
            Log.i("yearSpinnerLog", String.valueOf(selectedYear));
            BtsGhollakYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, selectedYears, preferenceKey_YearSpinner));
            BtsGhollakYearSpinner.setSelection(selectedYear);
        }

        /**
         * Both checkboxes default to checked when nothing has been saved yet, matching the default
         * in SetChanges.
         */
        public void EnableCheckBoxes() {
            SharedPreferences prefs = Master.PREFERENCES;
            CheckBoxDelivered.setChecked(prefs.getBoolean("checkBoxDelivered", true));
            CheckBoxUseless.setChecked(prefs.getBoolean("checkBoxUseless", true));
        }

        //region fill GhollakType spinner async

        public void Get_GhollakTypes() {
            // When the network is unreachable no request is sent, and the type spinner keeps
            // whatever adapter it already has.
            if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                        (Request.Method.GET, Master.GET_GhollakTypes_URL(), null, new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                if (response.length() != 0) {
                                    try {
                                        // The list is rebuilt from scratch with an "all" entry of
                                        // id -1 at position 0, so the spinner always offers a
                                        // no-filter choice.
                                        GhollakTypeList.clear();
                                        GhollakTypeList.add(new GhollakTypeViewModel(-1, "انتخاب همه"));
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject jsonObject = response.getJSONObject(i);
                                            int mGhollakTypeId = jsonObject.getInt("GholakTypeId");
                                            String mGhollakTypeName = jsonObject.getString("GholakTypeName");
                                            // These values are read and thrown away. getBoolean
                                            // still throws JSONException when a field is missing
                                            // or not a boolean, so every type must carry both
                                            // fields.
                                            jsonObject.getBoolean("YekbarMasraf");
                                            jsonObject.getBoolean("Active");
                                            GhollakTypeList.add(new GhollakTypeViewModel(mGhollakTypeId, mGhollakTypeName));

                                        }
                                        int positionToSelect = -1; // مقدار پیش‌فرض: -1 نشان‌دهنده عدم وجود موقعیت خاص

                                        if (GhollakTypeList.size() > 0) {
                                            // The size check always passes, because of the "all"
                                            // entry. The loop keeps the last position whose id
                                            // matches FilteredGhollakTypeId, and an empty filter
                                            // matches nothing and so falls to position 0.
                                            BtsGhollakTypeSpinner.setAdapter(new AdapterGhollakType(getActivity(), R.layout.spinner_item, GhollakTypeList));

                                            for (int i = 0; i < GhollakTypeList.size(); i++) {
                                                if (String.valueOf(GhollakTypeList.get(i).GhollakTypeId).equals(FilteredGhollakTypeId)) {
                                                    positionToSelect = i;
                                                }
                                            }
                                        }


                                        if (positionToSelect != -1) {
                                            BtsGhollakTypeSpinner.setSelection(positionToSelect);
                                        } else {
                                            // اگر موقعیت مورد نظر پیدا نشد، موقعیت پیش‌فرض انتخاب می‌شود
                                            BtsGhollakTypeSpinner.setSelection(0);
                                        }
                                    } catch (JSONException e) {
                                        Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                                        e.printStackTrace();
                                    }
                                } else Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی برای نوع قلک یافت نشد");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Hides the list's progress bar if it is still showing and reports
                                // the failure with the list's snackbar.
                                if (PrgLoading.getVisibility() == View.VISIBLE) PrgLoading.setVisibility(View.GONE);
                                Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                                Log.i("Error", error.toString());
                                error.printStackTrace();
                            }
                        });
                // The same policy as the list request: a 60-second timeout and no automatic retry.
                // It has no tag, so cancelAll for the list leaves it running.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        1.0f));
                Master.REQUEST_QUEUE.add(jsonArrayRequest);
            }
        }
        //endregion
    }

}
