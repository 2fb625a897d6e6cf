/*
 * Shows a paged list of requests fetched from the server, filtered by values kept in static fields
 * and saved in SharedPreferences, and lets the user act on each row. onCreate resets the static
 * paging state, loads the saved filters through SetChanges and Fill_All, and calls
 * Get_Requests_From_Server, which appends each page to RequestList and attaches the adapter on the
 * first page; scroll listeners ask for later pages. FilterGhollakBottomSheet writes the chosen
 * filters back to the statics and preferences, and then, like the refresh button and both delivery
 * calls, clears the list and paging and asks for page 1 again. AdapetrRequestsListActivity binds
 * rows and starts two delivery flows, one through a number dialog and one through
 * AgentToPersonBottomSheet. When the server answers true, the list is reloaded and the flow goes
 * on to GetLocationFromServer, which may save the device location through SetLocation.
 */
package org.cyririo.ghollakyar.Activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.cyririo.ghollakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhollakTakhlieType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterGhollakType;
import org.cyririo.ghollakyar.AdapterSpinner.AdapterYear;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GhollakTakhlieTypeViewModel;
import org.cyririo.ghollakyar.Model.GhollakTypeViewModel;
import org.cyririo.ghollakyar.Model.RequestListViewModel;
import org.cyririo.ghollakyar.NewPOS.NEWPOS_Util;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is held in static fields. The static request methods, the nested bottom sheets
 * and the adapter read and write these fields directly instead of passing values around, so every
 * instance of this screen shares one list, one paging position and one filter set.
 */
public class MyRequestsActivity extends BaseActivity {
    /**
     * Preference key for the year spinner index, where 0 is the current year and 1 is the previous
     * year. fillYearSpinner reads it, AdapterYear receives it, and BtnClearFilter writes 0 to it.
     */
    static final String preferenceKey_YearSpinner = "LastYearSelected_Request";
    /**
     * The street filter. The id is sent unencoded as streetid and the name is only shown in the
     * filter sheet. Fill_All loads both from preferences, and the filter sheet sets them or clears
     * them.
     */
    public static String FilteredStreetName = "", FilteredStreetId = "";
    /**
     * Eight request type and state flags, each sent as true or false in its own query parameter.
     * SetChanges only ever sets them to true. A flag whose preference is false keeps whatever
     * value the static field already holds.
     */
    public static boolean FilteredNewRequest, FilteredDischargeRequest, FilteredRegistration, FilteredKH_To_M, FilteredM_To_N, FilteredN_To_M, FilteredM_To_KH, FilteredReturned;
    /**
     * The support fragment manager captured in onCreate. The filter sheet uses it to show the
     * street search sheet. Inside this class the bare name FragmentManager refers to this field,
     * not to the androidx type.
     */
    public static FragmentManager FragmentManager;
    /**
     * An empty FilteredGhollakTypeId means no type filter. Fill_All and the filter sheet map the
     * stored sentinel -1, and the select-all entry, to an empty string.
     */
    public static String FilteredGhollakTypeId = "", FilteredMonthTypeId = "";
    public static String FilteredGhollakNo = "";
    public static String FilteredGhollakId = "";
    public static String FilteredReceiver = "";
    /**
     * FilteredVisitDateFrom and FilteredVisitDateTo are the values sent as filterdatefrom and
     * filterdateto, formatted as year/MM/dd by the filter sheet. FilteredDateFrom and
     * FilteredDateTo only hold the date set by the today button.
     */
    public static String FilteredDateFrom = "";
    public static String FilteredVisitDateFrom = "";
    public static String FilteredVisitDateTo = "";
    public static String FilteredDateTo = "";
    public static String FilteredMobile = "";
    /**
     * Ghollak types for the filter spinner. Get_GhollakTypes rebuilds it with a leading entry
     * whose id is -1.
     */
    public static ArrayList<GhollakTypeViewModel> GhollakTypeList = new ArrayList<>();
    /**
     * View references set in onCreate. The static methods use them, so Get_Requests_From_Server
     * and setupRecyclerView can only run after onCreate has assigned them.
     */
    public static LinearLayout MainLayout;
    public static LinearLayout LayoutLoadMore;
    public static LinearLayout LayoutRefresh;
    public static TextView TxtCount;
    /**
     * Null means the next page that adds rows creates a new adapter over RequestList and attaches
     * it. Every reset path sets this back to null.
     */
    public static AdapetrRequestsListActivity AdapterRequestsList;
    public static ProgressBar PrgLoading;
    /**
     * Passed to the adapter, so a row can call instance methods such as GetLocationFromServer and
     * onButtonClick. It also backs the toasts in Deliver_Agent_To_Person.
     */
    public static MyRequestsActivity MyRequestActivityContext;
    public static RecyclerView RecyclerView;
    /**
     * Shared by SetLocation and GetLocationFromServer. Each call replaces it, so a later dismiss
     * acts on whichever snackbar was created last.
     */
    private static Snackbar snackbar;
    /**
     * GholakRequestId values already added to RequestList. A row whose id is already in the set is
     * reported and left out. The set is cleared by every reset that goes back to page 1.
     */
    private static Set<Long> addedRequestIds = new HashSet<>();
    /**
     * The page whose response last added a row, or -1 after a reset. Get_Requests_From_Server
     * returns at once when CurrentPage equals it.
     */
    private static int previousPage = -1;
    /**
     * Running row number shown in each row. It goes up by one for every row added and is reset to
     * 0 together with the list.
     */
    private static int RequestRadif = -1;
    /**
     * Holds the last scanned value, or -1 before any scan. Long.parseLong throws
     * NumberFormatException if the scanned text is not a decimal long.
     */
    public static long SCannedId = -1;
    /**
     * The last non-null GholakId parsed from a response row. The duplicate message uses it, so a
     * row whose GholakId is null shows the id from an earlier row.
     */
    public static long GhollakId;
    /**
     * Reset to 0 in onStop.
     */
    private static long DraggingGhabzId = 0;
    private static int DragFromPosition = -1, DragToPosition = -1;
    /**
     * TotalRecord from the last response that carried one. The load-more check compares
     * CurrentPage against totalRecord / 30 + 1. Before any response it is 0, which still allows
     * page 1.
     */
    static int totalRecord;
    /**
     * True while a page request is in flight. The response listener and the error listener clear
     * it, and a request for page 1 also clears it after cancelling the old one.
     */
    static boolean isGettingFromServer = false;
    /**
     * Cleared on back, on refresh and on the reload after a delivery.
     */
    public static boolean IN_PROGRESS = false;
    /**
     * Used as the Dialog context in showNumberInputDialog. onBackPressed sets it to null.
     */
    public static Context RequestListActivityContext = null;
    /**
     * The adapter keeps this same list object, so rows appended here appear after
     * notifyDataSetChanged. Clearing it empties the adapter's data as well.
     */
    public static ArrayList<RequestListViewModel> RequestList = new ArrayList<>();
    /**
     * The next page to request, starting at 1. It only advances after a response whose TotalRecord
     * is above 0.
     */
    public static int CurrentPage = 1;
    /**
     * Sent as the LastYear parameter. It is true when the year spinner is on index 1, and the
     * preference LastYear_Request persists it.
     */
    public static boolean LastYear = false;
    /**
     * Registered as a field initializer, which runs during construction, before the activity
     * starts; the Activity Result API needs registration at that point. Null contents mean the
     * scan was cancelled. Otherwise the text is stored in SCannedId and echoed in a toast.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                if (result.getContents() == null) {
                    Toast.makeText(MyRequestsActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
                } else {
                    SCannedId = Long.parseLong(result.getContents());
                    Toast.makeText(MyRequestsActivity.this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                }
            });
    private RelativeLayout LayoutBack;
    private TextView TxtShowFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RequestListActivityContext hosts the number-input dialog. MyRequestActivityContext backs
        // the adapter and the toasts shown by the static delivery calls.
        RequestListActivityContext = this;
        super.onCreate(savedInstanceState);
        MyRequestActivityContext = this;
        setContentView(R.layout.activity_my_requests_takhlie);
        MainLayout = findViewById(R.id.linear_layout_a_myRequests_main);
        LayoutBack = findViewById(R.id.layout_back);
        RecyclerView = findViewById(R.id.recyclerView_a_myRequests);
        PrgLoading = findViewById(R.id.prgBar_loading);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutLoadMore = findViewById(R.id.layout_laodMore);
        LayoutRefresh = findViewById(R.id.layout_refresh);
        TxtCount = findViewById(R.id.txt_showNum);
        // Stored statically for the street search sheet opened from the filter sheet.
        FragmentManager = getSupportFragmentManager();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // These fields are static and outlive an earlier instance, so the list, the adapter, the
        // row counter and paging are reset before the first request.
        RequestList.clear();
        AdapterRequestsList = null;
        RequestRadif = 0;
        CurrentPage = 1;
        previousPage = -1;
        addedRequestIds.clear();
        // SetChanges and Fill_All load the saved filters before the first request, so page 1
        // already uses them.
        SetChanges();

        Fill_All();
        Get_Requests_From_Server();

        // This first listener has no check on the list size. setupRecyclerView, which every later
        // reset calls, removes it and installs one that also requires a non-empty list.
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Integer division. With totalRecord 65, 65 / 30 + 1 is 3, so pages 1 to 3 are
                // requested and CurrentPage 4 stops. With 60, the limit is also 3, so a third page
                // is still requested.
                if (CurrentPage <= (totalRecord / 30) + 1)
                    Get_Requests_From_Server();
            }
        });

        TxtShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is created on every tap. It reads the current static filters when it
                // builds its dialog.
                FilterGhollakBottomSheet filterGhollakBottomSheet = new FilterGhollakBottomSheet();
                filterGhollakBottomSheet.show(getSupportFragmentManager(), "MyRequestsActivity-FilterRequest");
            }
        });

        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LayoutRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to page 1 with the current filters, without reopening the filter
                // sheet.
                RefreshPage();
            }
        });
    }

    /**
     * Paging is kept, so a screen that only stopped goes on from its next page; a new screen starts
     * again at page 1 with no remembered ids in onCreate.
     */
    @Override
    protected void onStop() {
        // Only the drag id is cleared; the list, the paging and the filters stay as they are.
        DraggingGhabzId = 0;
        super.onStop();
    }

    /**
     * Resets the list, the adapter, the paging and the duplicate set, then asks for page 1.
     * Because CurrentPage is 1, Get_Requests_From_Server cancels any tagged page request still in
     * flight. setupRecyclerView then swaps the scroll listener for one that waits until the list
     * has rows.
     */
    private void RefreshPage() {
        AdapterRequestsList = null;
        // Detaching the adapter clears the rows on screen at once. The next page that adds rows
        // attaches a fresh adapter.
        RecyclerView.setAdapter(null);
        IN_PROGRESS = false;
        CurrentPage = 1;
        RequestRadif = 0;
        addedRequestIds.clear();
        RequestList.clear();
        previousPage = -1;
        Get_Requests_From_Server();
        setupRecyclerView();
    }

    @Override
    public void onBackPressed() {
        // IN_PROGRESS and the dialog context are cleared before the activity finishes. A dialog
        // requested through showNumberInputDialog after this has no context.
        IN_PROGRESS = false;
        RequestListActivityContext = null;
        super.onBackPressed();
    }

    /** The server answers a plain true or false; anything else counts as a failure. */
    public static boolean parseServerSuccess(String response) {
        // parseBoolean is true only for the text true in any letter case, and trim removes
        // surrounding whitespace and line breaks. For example " TRUE\n" gives true, while "1" or
        // "ok" gives false. A null response makes trim throw.
        return Boolean.parseBoolean(response.trim());
    }

    /**
     * A new LocationFetcher is made for each call, bound to this activity. The result arrives only
     * through the callback's two methods.
     */
    private void GetLocationFromDevice(LocationFetcher.Callback locationReady) {
        LocationFetcher locationFetcher = new LocationFetcher(this);
        locationFetcher.fetchLocation(locationReady);
    }

    /**
     * Saves the device location for a ghollak. It shows an indefinite snackbar, asks the device
     * for a position and sends it as a POST whose data is all in the query string. Every outcome
     * dismisses the snackbar and shows a message. Nothing is sent when the network is unreachable.
     */
    private void SetLocation(String ghollakNo, long personId) {
        if (Lib.isNetworkReachable(MyRequestsActivity.this)) {
            try {
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView textView = snackbarView.findViewById(org.cyririo.ghollakyar.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();

                GetLocationFromDevice(new LocationFetcher.Callback() {
                    @Override
                    public void onLocationReceived(double latitude, double longitude) {
                        String y = String.valueOf(latitude);
                        String x = String.valueOf(longitude);
                        // Longitude goes in x and latitude in y. ghollakNo is put in the URL as
                        // given, without encoding.
                        String url = Master.SetLocation_URL() + "?gholakId=" + ghollakNo + "&PersonId=" + personId + "&x=" + x + "&y=" + y;
                        StringRequest request = new StringRequest(Request.Method.POST,
                                url, new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                snackbar.dismiss();
                                // The reply is read the same way as in parseServerSuccess: only
                                // the text true counts as saved.
                                if (!Boolean.parseBoolean(response.trim()))
                                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات1");
                                else {
                                    Lib.bottomInfoMessage(MainLayout, "مکان با موفقیت ذخیره شد");
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                snackbar.dismiss();
                                Log.i("Debug1", error.toString());
                                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");
                            }
                        });
                        // A 60 second timeout with zero retries, so a POST that times out is
                        // reported as an error and not sent again.
                        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(request);
                    }

                    @Override
                    public void onLocationFailed(String error) {
                        snackbar.dismiss();
                        Log.e("Location", "Error: " + error);
                        Lib.bottomErrorMessage(MainLayout, "خطا در دریافت موقعیت مکانی");
                    }
                });


            } catch (Exception ex) {
                // Reached only if building the request or the snackbar throws. The snackbar is
                // assigned before anything else in the try block that could fail.
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
            }
        } else
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
    }

    /**
     * GetLocationFromServer calls it when its location step is over: after the user answers the
     * dialog, or straight away when no stored location came back.
     */
    public interface LocationCallback {
        void onLocationConfirmed(); // call this once user has chosen YES or NO
    }

    /**
     * Asks the server for the stored location of a ghollak. If X and Y both hold values, a dialog
     * offers to save the device location over it, and either button ends with the callback. If
     * either value is missing, the device location is saved straight away and the callback runs at
     * once. Network errors and parse errors only show a message, and the callback is not called.
     */
    private void GetLocationFromServer(String ghollakNo, long personId, LocationCallback callback) {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // The number "0" is rejected before any snackbar or request, and the callback is not
            // called.
            if (ghollakNo.equals("0")) {
                Lib.bottomErrorMessage(MainLayout, "شماره اشتراک نامعتبر است");
                return;
            }

            Log.d("DEBUG", "GetLocationFromServer called for ghollakId: " + ghollakNo);
            snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
            TextView textView = snackbarView.findViewById(org.cyririo.ghollakyar.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textView.setTypeface(Master.MAIN_FONT_LIGHT);
            snackbar.show();
            JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET,
                    Master.GetLocation_URL() + "?gholakId=" + ghollakNo + "&personId=" + personId, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    Log.d("DEBUG", "onResponse called for ghollakId: " + ghollakNo);
                                    // optString returns the fallback "" for a missing key, and the
                                    // text "null" for a JSON null, so both cases are checked
                                    // below.
                                    String longitude = response.optString("X", "");
                                    String latitude = response.optString("Y", "");
                                    if (!longitude.equals("null") && !latitude.equals("null")
                                            && !longitude.isEmpty() && !latitude.isEmpty()) {
                                        final Dialog dialog = new Dialog(MyRequestsActivity.this);
                                        dialog.setContentView(R.layout.dialog_location);
                                        dialog.setCancelable(false);
                                        Button showOnMapButton = dialog.findViewById(R.id.btn_dialog_resid_yes);
                                        Button UpdateLocationButton = dialog.findViewById(R.id.btn_dialog_resid_no);

                                        showOnMapButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The device location is saved before the dialog
                                                // closes and SetLocation shows the outcome. The
                                                // callback follows 400 ms later.
                                                SetLocation(ghollakNo, personId);
                                                dialog.dismiss();
                                                Master.HANDLER.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onLocationConfirmed();
                                                    }
                                                }, 400);
                                            }
                                        });
                                        UpdateLocationButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The "no" button saves nothing; both the callback
                                                // and the dismiss run 400 ms later.
                                                Master.HANDLER.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onLocationConfirmed();
                                                        dialog.dismiss();
                                                    }
                                                }, 400);
                                            }
                                        });
                                        // The dialog opens 350 ms after the response, on
                                        // Master.HANDLER.
                                        Master.HANDLER.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("DEBUG", "Showing dialog...");
                                                dialog.show();
                                            }
                                        }, 350);
                                    } else {
                                        // With no stored location, the device location is saved
                                        // without asking, and the callback runs right away, before
                                        // SetLocation has finished.
                                        SetLocation(ghollakNo, personId);
                                        snackbar.dismiss();
                                        callback.onLocationConfirmed();
                                    }
                                    // Dismisses whichever snackbar is current, after either
                                    // branch.
                                    snackbar.dismiss();
                                } catch (Exception e) {
                                    snackbar.dismiss();
                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                }

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                }
            });

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
        else
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
    }

    /**
     * A missing key counts as true here, so on a fresh install all eight flags start set. After
     * the filter sheet has stored false for a key, that flag is not touched here.
     */
    private void SetChanges() {
        SharedPreferences preferences = Master.PREFERENCES;
        if (preferences.getBoolean("checkBoxNewRequest", true)) {
            FilteredNewRequest = true;
        }
        if (preferences.getBoolean("checkBoxDischargeRequest", true)) {
            FilteredDischargeRequest = true;
        }
        if (preferences.getBoolean("checkBoxRegistration", true)) {
            FilteredRegistration = true;
        }
        if (preferences.getBoolean("checkBoxKH_To_M", true)) {
            FilteredKH_To_M = true;
        }
        if (preferences.getBoolean("checkBoxM_To_N", true)) {
            FilteredM_To_N = true;
        }
        if (preferences.getBoolean("checkBoxN_To_M", true)) {
            FilteredN_To_M = true;
        }
        if (preferences.getBoolean("checkBoxM_To_KH", true)) {
            FilteredM_To_KH = true;
        }
        if (preferences.getBoolean("checkBoxReturned", true)) {
            FilteredReturned = true;
        }
    }

    /**
     * Loads the type, year, street, receiver, id, number and mobile filters from preferences.
     * Visit dates are not stored, so they keep their static values, and the eight flags come from
     * SetChanges instead.
     */
    public static void Fill_All() {
        SharedPreferences preferences = Master.PREFERENCES;

        // The type id is saved as an int, with -1 meaning none. For example a saved 4 becomes "4",
        // while a missing key or -1 becomes "", which means no type filter.
        FilteredGhollakTypeId = String.valueOf(preferences.getInt("lastSelectedGhollakTypeId-Request", -1));
        if (FilteredGhollakTypeId.equals("-1"))
            FilteredGhollakTypeId = "";

        LastYear = preferences.getBoolean("LastYear_Request", false);
        FilteredStreetId = preferences.getString("FilteredStreetId_Request", "");
        FilteredStreetName = preferences.getString("FilteredStreetName_Request", "");
        FilteredReceiver = preferences.getString("FilteredGhollakReceiver_Request", "");
        FilteredGhollakId = preferences.getString("FilteredGhollakId_Request", "");
        FilteredGhollakNo = preferences.getString("FilteredGhollakNo_Request", "");
        FilteredMobile = preferences.getString("FilteredMobile_Request", "");
    }

    /**
     * Loads page CurrentPage with the current Filtered* values and appends its rows to
     * RequestList. The order of the guards matters. A page equal to previousPage is never
     * requested again. The loading indicator is shown before the in-flight check, so a second
     * scroll still shows it. isGettingFromServer keeps another request from starting until the
     * first listener has run, except page 1, which drops the request in flight. The load-more
     * checks assume 30 rows per page.
     */
    public static void Get_Requests_From_Server() {

        if (CurrentPage == previousPage) return;
        // Without a network nothing is requested and no indicator is shown.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // Later pages show the load-more row under the list, while page 1 shows the full
            // progress bar.
            if (CurrentPage > 1)
                LayoutLoadMore.setVisibility(View.VISIBLE);
            else PrgLoading.setVisibility(View.VISIBLE);
            // Page 1 starts the list again, so a page still in flight for the old list is dropped.
            if (CurrentPage == 1) {
                // Matches the tag set just before queueing, so only page requests from this screen
                // are cancelled.
                Master.REQUEST_QUEUE.cancelAll(MyRequestsActivity.class);
                isGettingFromServer = false;
            }
            if (isGettingFromServer)
                return;
            isGettingFromServer = true;
            // Typed filters go through Uri.encode, so spaces, Persian letters and "&" stay inside
            // their parameter; the rest go in as they are. An empty string sends an empty
            // parameter, booleans are sent as true or false, and a missing MAMOR_ID preference
            // sends -1.
            JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET,
                    Master.GET_Requests_URL() +
                            "?" + "mamortakhliehid=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") +
                            "&" + "gholakid=" + Uri.encode(FilteredGhollakId) +
                            "&" + "gholakno=" + Uri.encode(FilteredGhollakNo) +
                            "&" + "personname=" + Uri.encode(FilteredReceiver) +
                            "&" + "streetid=" + FilteredStreetId +
                            "&" + "filterdatefrom=" + FilteredVisitDateFrom +
                            "&" + "filterdateto=" + FilteredVisitDateTo +
                            "&" + "gholaktypeid=" + FilteredGhollakTypeId +
                            "&" + "GholakRequstTypeNew=" + FilteredNewRequest +
                            "&" + "GholakRequstTypeTakhlieh=" + FilteredDischargeRequest +
                            "&" + "GholakRequestStateTahvilNikokarBeMamor=" + FilteredN_To_M +
                            "&" + "GholakRequestStateGholakBargashti=" + FilteredReturned +
                            "&" + "GholakRequestStateSabtAvalieh=" + FilteredRegistration +
                            "&" + "GholakRequestStateTahvilKheiriehBeMamor=" + FilteredKH_To_M +
                            "&" + "GholakRequestStateTahvilMamorBeKheirieh=" + FilteredM_To_KH +
                            "&" + "GholakRequestStateTahvilMamorBeNikokar=" + FilteredM_To_N +
                            "&" + "filterMobile=" + Uri.encode(FilteredMobile) +
                            "&" + "LastYear=" + LastYear +
                            "&" + "currentpage=" + CurrentPage, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // An empty JSON object is treated like no data: the indicators are
                            // hidden, and the "nothing found" message appears only on page 1.
                            if (response.length() != 0) {
                                try {
                                    // getInt and getJSONArray throw JSONException when TotalRecord
                                    // or Data is missing; the catch below hides the indicators and
                                    // shows the exception text.
                                    int totalrecord = response.getInt("TotalRecord");
                                    totalRecord = totalrecord;
                                    JSONArray data = response.getJSONArray("Data");
                                    if (totalrecord > 0) {
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject object = data.getJSONObject(i);
                                            String ghollakId = object.getString("GholakId");
                                            // getString turns a JSON null into the text "null". In
                                            // that case GhollakId keeps the value from an earlier
                                            // row, and the "null" text is still stored in the
                                            // model.
                                            if (!ghollakId.equals("null"))
                                                GhollakId = Long.parseLong(ghollakId);
                                            // A row whose request id is already in addedRequestIds
                                            // is reported and left out. The set is emptied
                                            // wherever paging restarts from page 1.
                                            if (!addedRequestIds.add(object.getLong("GholakRequestId")))
                                                Lib.bottomErrorMessage(MainLayout, "قلک با شناسه " + GhollakId + " قبلاً اضافه شده است");
                                            else {
                                                // Set for each row that is added, so a page with at
                                                // least one new row becomes previousPage.
                                                previousPage = CurrentPage;
                                                String GhollakTypeName = object.getString("GholakTypeName");
                                                String GhollakRequestStateName = object.getString("GholakRequestStateName");
                                                int GhollakRequestStateId = object.getInt("GholakRequestStateId");
                                                String GhollakRequestId = object.getString("GholakRequestId");
                                                String GhollakRequestTypeName = object.getString("GholakRequestTypeName");
                                                int GhollakRequestTypeid = object.getInt("GholakRequestTypeId");
                                                long PersonId = object.getLong("PersonId");
                                                String SabtDate = object.getString("SabtDate");
                                                String TahvilGirandeh = object.getString("TahvilGirandeh");
                                                String Mobile = object.getString("Mobile");
                                                String Phone = object.getString("Phone");
                                                String Address = object.getString("Address");
                                                String Comment = object.getString("Comment");
                                                // RequestRadif goes up by one per added row, plus 29
                                                // more on the row at index 30. Pages of 30 rows only
                                                // reach index 29. If a page had a 31st row and
                                                // RequestRadif was 30 before it, that row would get
                                                // 31 + 29 = 60.
                                                RequestRadif++;
                                                if (i == 30) RequestRadif += 29;
                                                RequestListViewModel model = new RequestListViewModel(GhollakTypeName,
                                                        GhollakRequestStateName, GhollakRequestStateId, GhollakRequestId, GhollakRequestTypeName, GhollakRequestTypeid
                                                        , ghollakId, PersonId, SabtDate, TahvilGirandeh, Mobile, Phone, Address, Comment, RequestRadif);
                                                RequestList.add(model);
                                            }
                                        }
                                        if (PrgLoading.getVisibility() == View.VISIBLE)
                                            PrgLoading.setVisibility(View.GONE);
                                        if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                            LayoutLoadMore.setVisibility(View.GONE);
                                        // Only the first page after a reset builds and attaches
                                        // the adapter. Later pages reuse it, since it holds the
                                        // same list object.
                                        if (AdapterRequestsList == null) {
                                            AdapterRequestsList = new AdapetrRequestsListActivity(MyRequestActivityContext, RequestList);
                                            RecyclerView.setAdapter(AdapterRequestsList);
                                        }
                                        if (totalrecord == 0)
                                            Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                                        else
                                            AdapterRequestsList.notifyDataSetChanged();
                                        // Shows the server's TotalRecord, not the number of rows
                                        // loaded so far.
                                        TxtCount.setText("تعداد: " + totalrecord);
                                        // Advancing here, and nowhere else, means a failed or
                                        // empty page is asked for again on the next scroll.
                                        CurrentPage++;
                                    } else {
                                        // TotalRecord is 0 or below. The zero count is written
                                        // only on page 1, so an empty later page leaves the
                                        // earlier count showing.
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
                            // Reached after the JSON branch, the catch and the empty-object branch
                            // alike, so the next page can be requested.
                            isGettingFromServer = false;
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // CurrentPage was not advanced, so the next scroll asks for the failed page
                    // again. Cleared on failure as well, otherwise one failed request would block
                    // every later page.
                    isGettingFromServer = false;
                    if (PrgLoading.getVisibility() == View.VISIBLE)
                        PrgLoading.setVisibility(View.GONE);
                    if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                        LayoutLoadMore.setVisibility(View.GONE);
                    TxtCount.setText("تعداد: 0 ");
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    Log.i("Error", error.toString());
                    error.printStackTrace();
                }
            });

            // A 60 second timeout with no retries. A slow page fails once and the error listener
            // lets the next scroll try it again.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonArrayRequest.setTag(MyRequestsActivity.class);
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
    }

    /**
     * Sends the agent-to-person delivery as a GET with the stored MAMOR_ID, or -1 when it is
     * missing, and three unencoded ids. On a true reply it runs the callback, shows a success
     * message, and one second later resets the list and paging and reloads page 1. Any other
     * reply, or an error, only shows a toast, and the callback is not called.
     */
    public static void Deliver_Agent_To_Person(String ghollakId, String GhollakRequestId, String ghollakTakhliehTypeId, DeliveriApiCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET,
                Master.TahvilMamoorBeNikokar_URL() + "?" + "mamorid=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") +
                        "&" + "gholakid=" + ghollakId +
                        "&" + "gholakRequestId=" + GhollakRequestId +
                        "&" + "gholakTakhliehTypeId=" + ghollakTakhliehTypeId, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Boolean.parseBoolean(response.trim())) {
                    try {
                        // The callback runs before the success message and before the reload is
                        // posted.
                        callback.onDeliveryApiFinished();
                        Lib.bottomInfoMessage(MainLayout, "عملیات با موفقیت ذخیره شد");
                        // The reset repeats RefreshPage step by step and runs 1000 ms after the
                        // reply, on Master.HANDLER.
                        Master.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RequestList.clear();
                                RecyclerView.setAdapter(null);
                                IN_PROGRESS = false;
                                AdapterRequestsList = null;
                                CurrentPage = 1;
                                RequestRadif = 0;
                                previousPage = -1;
                                addedRequestIds.clear();
                                Get_Requests_From_Server();
                                setupRecyclerView();
                            }
                        }, 1000);

                    } catch (Exception e) {
                        Lib.bottomErrorMessage(MainLayout, e.toString());
                        Log.e("agenttoperson", e.toString());
                        e.printStackTrace();
                    }

                } else
                    Toast.makeText(MyRequestActivityContext, "مشکلی در ذخیره اطلاعات رخ داده", Toast.LENGTH_LONG).show();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyRequestActivityContext, "هنگام دریافت اطلاعات از سرور خطایی رخ داد", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * Sends the person-to-agent delivery. An empty number, or the text "null", stops here with a
     * message and no request. On a true reply it shows the success message, then runs the
     * callback, then reloads page 1 one second later, the same way as Deliver_Agent_To_Person.
     */
    public static void Deliver_Person_To_Agent(String ghollakId, String GhollakRequestId, DeliveriApiCallback callback) {
        if (ghollakId.equals("") || ghollakId.equals("null")) {
            Lib.bottomErrorMessage(MainLayout, "شماره قلک وارد نشده است");
        } else {
            StringRequest request = new StringRequest(Request.Method.GET,
                    Master.TahvilNikokarBeMamoor_URL() + "?" + "mamorid=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") +
                            "&" + "gholakid=" + ghollakId +
                            "&" + "gholakRequestId=" + GhollakRequestId, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the text true counts as saved; any other reply shows an error message,
                    // and neither the callback nor the reload runs.
                    if (Boolean.parseBoolean(response.trim())) {
                        try {
                            Lib.bottomInfoMessage(MainLayout, "عملیات با موفقیت ذخیره شد");
                            callback.onDeliveryApiFinished();
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RequestList.clear();
                                    RecyclerView.setAdapter(null);
                                    IN_PROGRESS = false;
                                    AdapterRequestsList = null;
                                    CurrentPage = 1;
                                    RequestRadif = 0;
                                    previousPage = -1;
                                    addedRequestIds.clear();
                                    Get_Requests_From_Server();
                                    setupRecyclerView();
                                }
                            }, 1000);


                        } catch (Exception ex) {
                            Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                            Lib.bottomErrorMessage(MainLayout, ex.toString());
                            ex.printStackTrace();
                        }

                    } else
                        Lib.bottomErrorMessage(MainLayout, "مشکلی در ذخیره اطلاعات رخ داده");
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(request);

        }
    }

    /**
     * Opens the barcode scanner through barcodeLauncher, with a beep and free orientation. The
     * result only reaches SCannedId and the toast in the launcher's callback.
     */
    public void onButtonClick() {
        ScanOptions options = new ScanOptions();
        options.setBeepEnabled(true);
        options.setOrientationLocked(false);
        barcodeLauncher.launch(options);
    }

    /**
     * Removes every scroll listener, including the one added in onCreate, and adds one that also
     * requires RequestList to hold rows. Each reset calls it, so only one listener is active at a
     * time.
     */
    public static void setupRecyclerView() {
        RecyclerView.clearOnScrollListeners();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // An empty list does not ask for more pages; page 1 has to be requested by the
                // reset that called this method.
                if (RequestList.size() > 0) {
                    if (CurrentPage <= (totalRecord / 30) + 1)
                        Get_Requests_From_Server();
                }
            }
        });
    }

    /**
     * Filter sheet for the request list. Its controls are filled from the static filters and
     * preferences when the dialog is built. Filter copies them back, resets paging and reloads.
     * Clear filter empties them all and reloads as well.
     */
    public static class FilterGhollakBottomSheet extends BottomSheetDialogFragment {
        /**
         * Static, so the click handlers reach the latest sheet's dialog to dismiss it.
         */
        public static Dialog dialog;
        /**
         * Static, and set in onCreateDialog. Get_GhollakTypes later fills it from onStart, after
         * the dialog exists.
         */
        static CustomSpinner BtsGhollakTypeSpinner;
        public static TextView TxtStreetName;
        /**
         * The street picked for this sheet. Filter copies these into FilteredStreetId and
         * FilteredStreetName while TxtStreetName shows any text.
         */
        public static String BtsFilteredStreetName = "", BtsFilteredStreetId = "";
        LinearLayout BtsMainLayout;
        CustomSpinner BtsGhollakYearSpinner;
        ImageView BtsImgGhollakTypeDropDown, BtsImgGhollakYearDropDown;
        EditText EdtGhollakNo, EdtMobile, EdtReceiver, EdtVisitateFromMonth, EdtVisitDateFromDay, EdtVisitDateToMonth, EdtVisitDateToDay, EdtGhollakid;
        CheckBox Check_NewRequest, Check_DischargeRequest, Check_Registration, Check_KH_To_M, Check_M_To_N, Check_N_To_M, Check_M_To_KH, Check_Returned;
        RelativeLayout LayoutSearchStreet, LayoutSearchStreetDelete;
        Button BtnFilter, BtnClearFilter, BtnTodaysDate, BtnDeleteDate;
        /**
         * ThisYear is read when Filter is pressed. SelectedYear is ThisYear, or ThisYear - 1 when
         * LastYear_Request is true, and is used as the year of both visit dates.
         */
        public int ThisYear, SelectedYear;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            dialog = super.onCreateDialog(savedInstanceState);
            // This editor is shared by the delete-street listener below.
            final SharedPreferences.Editor editor = Master.PREFERENCES.edit();
            View view = View.inflate(getContext(), R.layout.bottomsheet_a_my_request_list_filter_takhlie, null);
            BtsMainLayout = view.findViewById(R.id.bottomSheet_a_myRequest_main);
            BtsGhollakTypeSpinner = view.findViewById(R.id.spinner_bts_a_requestlist_filter_ghollaktype);
            BtsImgGhollakTypeDropDown = view.findViewById(R.id.img_bts_a_requestlist_filter_ghollaktype);
            BtsGhollakYearSpinner = view.findViewById(R.id.spinner_bts_a_myghabz_filter_year);
            BtsImgGhollakYearDropDown = view.findViewById(R.id.img_bts_a_myghabz_filter_ghabzyear_dropDown);
            Check_NewRequest = view.findViewById(R.id.checkNewRequest);
            Check_DischargeRequest = view.findViewById(R.id.checkDischargeRequest);
            Check_Registration = view.findViewById(R.id.check_registration);
            Check_KH_To_M = view.findViewById(R.id.check_KH_to_M);
            Check_M_To_N = view.findViewById(R.id.check_M_to_N);
            Check_N_To_M = view.findViewById(R.id.check_N_to_M);
            Check_M_To_KH = view.findViewById(R.id.check_M_to_KH);
            Check_Returned = view.findViewById(R.id.check_returned);
            LayoutSearchStreet = view.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = view.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = view.findViewById(R.id.txt_bts_streetName);
            EdtGhollakid = view.findViewById(R.id.edt_bts_filterGhollakId);
            EdtGhollakNo = view.findViewById(R.id.edt_bts_filterGhollakNo);
            EdtReceiver = view.findViewById(R.id.edt_bts_filterReceiver);
            EdtMobile = view.findViewById(R.id.edt_bts_filterMobile);
            EdtVisitateFromMonth = view.findViewById(R.id.edt_bts_filterBazdidDateFrom_month);
            EdtVisitDateFromDay = view.findViewById(R.id.edt_bts_filterBazdidDateFrom_day);
            EdtVisitDateToMonth = view.findViewById(R.id.edt_bts_filterBazdidDateTo_month);
            EdtVisitDateToDay = view.findViewById(R.id.edt_bts_filterBazdidDateTo_day);
            BtnTodaysDate = view.findViewById(R.id.todays_date);
            BtnDeleteDate = view.findViewById(R.id.delete_date);
            BtnFilter = view.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = view.findViewById(R.id.btn_bts_clear_filter);

            // The year adapter and its saved selection are set before the selection listener is
            // attached further down.
            fillYearSpinner();
            // A missing key shows as unchecked here, while SetChanges treats a missing key as
            // true.
            EnableCheckBoxes();

            // فیلتر عدد روز بین 1 تا 31
            InputFilter dayFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        String input = dest.toString() + source.toString();
                        int number = Integer.parseInt(input);
                        if (number >= 1 && number <= 31) return null; // مجاز
                    } catch (NumberFormatException ignored) { }
                    return ""; // رد
                }
            };

            EdtVisitDateFromDay.setFilters(new InputFilter[]{dayFilter});
            EdtVisitDateToDay.setFilters(new InputFilter[]{dayFilter});

            // فیلتر ماه بین 1 تا 12
            InputFilter monthFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        String input = dest.toString() + source.toString();
                        int number = Integer.parseInt(input);
                        if (number >= 1 && number <= 12) return null; // مجاز
                    } catch (NumberFormatException ignored) { }
                    return ""; // رد
                }
            };

            EdtVisitateFromMonth.setFilters(new InputFilter[]{monthFilter});
            EdtVisitDateToMonth.setFilters(new InputFilter[]{monthFilter});

            dialog.setContentView(view);

            // Each text filter is copied into its field only when it is not empty, so an empty
            // filter leaves the layout's default text.
            if (!Objects.equals(FilteredStreetId, "")) {//Filter StreetName
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;


                TxtStreetName.setText(BtsFilteredStreetName);
            }
            if (!Objects.equals(FilteredGhollakId, "")) {
                EdtGhollakid.setText(FilteredGhollakId);
            }
            if (!Objects.equals(FilteredGhollakNo, "")) {//Filter Ghollak
                EdtGhollakNo.setText(FilteredGhollakNo);
            }

            if (!Objects.equals(FilteredReceiver, "")) {//Filter Receiver
                EdtReceiver.setText(FilteredReceiver);
            }

            if (!Objects.equals(FilteredMobile, "")) {
                EdtMobile.setText(FilteredMobile);
            }


            if (!Objects.equals(FilteredVisitDateFrom, "")) {
                // Stored visit dates have the form year/MM/dd. For example "1402/05/09" splits
                // into three parts, and month "05" and day "09" go into the fields. A value with
                // no slash splits into one part and is skipped.
                String[] TempDateFrom = FilteredVisitDateFrom.split("/");
                if (Arrays.stream(TempDateFrom).count() != 1) {
                    EdtVisitateFromMonth.setText(TempDateFrom[1]);
                    EdtVisitDateFromDay.setText(TempDateFrom[2]);
                }
            }
            if (!Objects.equals(FilteredVisitDateTo, "")) {
                String[] TempDateTo = FilteredVisitDateTo.split("/");
                if (Arrays.stream(TempDateTo).count() != 1) {
                    EdtVisitDateToMonth.setText(TempDateTo[1]);
                    EdtVisitDateToDay.setText(TempDateTo[2]);
                }
            }
            LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the street search with source 9. BtsSearchStreet receives no reference
                    // to this sheet.
                    BtsSearchStreet searchStreet = new BtsSearchStreet();
                    searchStreet.source = 9;
                    searchStreet.show(FragmentManager, "MyRequeststActivity_Takhlie-SearchStreet");
                }
            });
            // The street filter is cleared in the statics and the preferences at once, even if the
            // sheet is then closed without pressing Filter.
            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TxtStreetName.setText("");
                    editor.putString("FilteredStreetId_Request","").apply();
                    editor.putString("FilteredStreetName_Request","").apply();
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                }
            });

            // Once shown, the sheet's container is given the full display height in pixels and
            // expanded, so the whole form is visible without dragging.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int windowHeight = displayMetrics.heightPixels;

                    if (layoutParams != null) {
                        layoutParams.height = (windowHeight);
                    }

                    bottomSheet.setLayoutParams(layoutParams);

                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            });

            BtsGhollakTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    // The arrow turns 180 degrees in 300 ms while the list is open and turns back
                    // when it closes.
                    ObjectAnimator.ofFloat(BtsImgGhollakTypeDropDown, "Rotation", 0, 180).setDuration(300).start();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator.ofFloat(BtsImgGhollakTypeDropDown, "Rotation", 180, 0).setDuration(300).start();
                }
            });

            BtsGhollakYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation", 0, 180).setDuration(300).start();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator.ofFloat(BtsImgGhollakYearDropDown, "Rotation", 180, 0).setDuration(300).start();
                }
            });

            // Index 1 means last year. The choice goes to LastYear and its preference straight
            // away, so it takes effect even if the sheet is closed without pressing Filter.
            BtsGhollakYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences preferences = Master.PREFERENCES;
                SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((AdapterYear) BtsGhollakYearSpinner.getAdapter()).setSelectedValue(i);
                    if (i == 1) {
                        LastYear = true;
                        editor.putBoolean("LastYear_Request", LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("LastYear_Request", LastYear).apply();
                    }
                    Log.i("LastYear", String.valueOf(LastYear));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Sets FilteredDateFrom and FilteredDateTo both to today and copies their month and day
            // into the visit date fields, which Filter then sends as filterdatefrom and
            // filterdateto. The date string is split on slashes as year/month/day.
            BtnTodaysDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilteredDateFrom = ShamsiDateUtil.getCurrentShamsiDate();
                    FilteredDateTo = FilteredDateFrom;
                    Log.i("date", FilteredDateFrom + "/" + FilteredDateTo);
                    if (!FilteredDateFrom.equals("")) {
                        String[] TempDateFrom = FilteredDateFrom.split("/");
                        EdtVisitateFromMonth.setText(TempDateFrom[1]);
                        EdtVisitDateFromDay.setText(TempDateFrom[2]);
                    }
                    if (!FilteredDateTo.equals("")) {
                        String[] TempDateTo = FilteredDateTo.split("/");
                        EdtVisitDateToMonth.setText(TempDateTo[1]);
                        EdtVisitDateToDay.setText(TempDateTo[2]);
                    }

                }
            });

            // Only the fields and the today values are cleared. The sent visit dates stay until
            // Filter reads the empty fields and sets them to "".
            BtnDeleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Filter Date
                    FilteredDateFrom = "";
                    FilteredDateTo = "";
                    EdtVisitateFromMonth.setText("");
                    EdtVisitDateFromDay.setText("");
                    EdtVisitDateToMonth.setText("");
                    EdtVisitDateToDay.setText("");
                }
            });

            // Reads every control into the static filters and preferences, checks that each visit
            // date is complete, then resets paging and reloads page 1. The two date checks can
            // return early. By then the flags, type, year, street and text filters are already
            // stored, but the dialog stays open and the list is not reloaded.
            BtnFilter.setOnClickListener(new View.OnClickListener() {
                SharedPreferences preferences = Master.PREFERENCES;
                SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onClick(View v) {

                    ThisYear = ShamsiDateUtil.GetCurrentShamsiYear();


                    // -1 is the leading select-all entry added in Get_GhollakTypes and means no
                    // type filter.
                    // Before the type list has loaded nothing is selected, which also means no filter.
                    GhollakTypeViewModel selectedGhollakType = (GhollakTypeViewModel) BtsGhollakTypeSpinner.getSelectedItem();
                    int tempGhollakTypeId = selectedGhollakType == null ? -1 : selectedGhollakType.GhollakTypeId;

                    // A real type is saved and then read back as text. For example 4 is stored and
                    // FilteredGhollakTypeId becomes "4". The select-all entry leaves the saved
                    // preference untouched and only clears the static.
                    if (tempGhollakTypeId != -1) {
                        editor.putInt("lastSelectedGhollakTypeId-Request", tempGhollakTypeId);
                        editor.apply();
                        FilteredGhollakTypeId = String.valueOf(preferences.getInt("lastSelectedGhollakTypeId-Request", -1));
                    } else {
                        FilteredGhollakTypeId = "";
                    }


                    // The year comes from the preference written by the spinner listener. For
                    // example, with ThisYear 1403 and last year chosen, SelectedYear is 1402.
                    if (preferences.getBoolean("LastYear_Request", false)) {
                        LastYear = true;
                        SelectedYear = ThisYear - 1;
                    } else {
                        LastYear = false;
                        SelectedYear = ThisYear;
                    }

                    // Each checkbox sets its flag and stores it under the same key that SetChanges
                    // and EnableCheckBoxes read.
                    if (Check_NewRequest.isChecked()) {
                        FilteredNewRequest = true;
                        editor.putBoolean("checkBoxNewRequest", true);
                        editor.apply();
                    } else {
                        FilteredNewRequest = false;
                        editor.putBoolean("checkBoxNewRequest", false);
                        editor.apply();
                    }
                    if (Check_DischargeRequest.isChecked()) {
                        FilteredDischargeRequest = true;
                        editor.putBoolean("checkBoxDischargeRequest", true);
                        editor.apply();
                    } else {
                        FilteredDischargeRequest = false;
                        editor.putBoolean("checkBoxDischargeRequest", false);
                        editor.apply();
                    }
                    if (Check_Registration.isChecked()) {
                        FilteredRegistration = true;
                        editor.putBoolean("checkBoxRegistration", true);
                        editor.apply();
                    } else {
                        FilteredRegistration = false;
                        editor.putBoolean("checkBoxRegistration", false);
                        editor.apply();
                    }
                    if (Check_KH_To_M.isChecked()) {
                        FilteredKH_To_M = true;
                        editor.putBoolean("checkBoxKH_To_M", true);
                        editor.apply();
                    } else {
                        FilteredKH_To_M = false;
                        editor.putBoolean("checkBoxKH_To_M", false);
                        editor.apply();
                    }
                    if (Check_M_To_N.isChecked()) {
                        FilteredM_To_N = true;
                        editor.putBoolean("checkBoxM_To_N", true);
                        editor.apply();
                    } else {
                        FilteredM_To_N = false;
                        editor.putBoolean("checkBoxM_To_N", false);
                        editor.apply();
                    }
                    if (Check_N_To_M.isChecked()) {
                        FilteredN_To_M = true;
                        editor.putBoolean("checkBoxN_To_M", true);
                        editor.apply();
                    } else {
                        FilteredN_To_M = false;
                        editor.putBoolean("checkBoxN_To_M", false);
                        editor.apply();
                    }
                    if (Check_M_To_KH.isChecked()) {
                        FilteredM_To_KH = true;
                        editor.putBoolean("checkBoxM_To_KH", true);
                        editor.apply();
                    } else {
                        FilteredM_To_KH = false;
                        editor.putBoolean("checkBoxM_To_KH", false);
                        editor.apply();
                    }
                    if (Check_Returned.isChecked()) {
                        FilteredReturned = true;
                        editor.putBoolean("checkBoxReturned", true);
                        editor.apply();
                    } else {
                        FilteredReturned = false;
                        editor.putBoolean("checkBoxReturned", false);
                        editor.apply();
                    }
                    // The street is taken from the sheet's own copy while its name is on screen.
                    // An empty name clears the statics but leaves the stored street preference as
                    // it was.
                    if (!TxtStreetName.getText().toString().isEmpty()) {//Filter Street
                        FilteredStreetId = String.valueOf(BtsFilteredStreetId);
                        FilteredStreetName = BtsFilteredStreetName;
                        editor.putString("FilteredStreetId_Request", BtsFilteredStreetId).apply();
                        editor.putString("FilteredStreetName_Request", BtsFilteredStreetName).apply();
                    } else {
                        FilteredStreetId = "";
                        FilteredStreetName = "";
                    }
                    String strFilterReceiver = EdtReceiver.getText().toString();

                    if (strFilterReceiver != "") {//Filter Receiver
                        FilteredReceiver = strFilterReceiver;
                        editor.putString("FilteredGhollakReceiver_Request", strFilterReceiver).apply();
                    } else {
                        FilteredReceiver = "";
                    }

                    String strFilterGhollakId = EdtGhollakid.getText().toString();

                    if (strFilterGhollakId != "") {//Filter GhollakId
                        FilteredGhollakId = strFilterGhollakId;
                        editor.putString("FilteredGhollakId_Request", strFilterGhollakId).apply();
                    } else {
                        FilteredGhollakId = "";
                    }

                    String strFilterGhollak = EdtGhollakNo.getText().toString();

                    if (strFilterGhollak != "") {//Filter Ghollak
                        FilteredGhollakNo = strFilterGhollak;
                        editor.putString("FilteredGhollakNo_Request", strFilterGhollak).apply();
                    } else {
                        FilteredGhollakNo = "";
                    }

                    String strFilterMobile = EdtMobile.getText().toString();

                    if (strFilterMobile != "") {//Filter Mobile
                        FilteredMobile = strFilterMobile;
                        editor.putString("FilteredMobile_Request", strFilterMobile).apply();
                    } else {
                        FilteredMobile = "";
                    }

                    // Single digits are padded, so month "5" becomes "05". The month and day
                    // filters allow at most two digits.
                    String FilterVisitDateFromMonth = EdtVisitateFromMonth.getText().toString();
                    if (FilterVisitDateFromMonth.length() == 1) {
                        FilterVisitDateFromMonth = "0" + FilterVisitDateFromMonth;
                    }

                    String FilterVisitDateFromDay = EdtVisitDateFromDay.getText().toString();
                    if (FilterVisitDateFromDay.length() == 1) {
                        FilterVisitDateFromDay = "0" + FilterVisitDateFromDay;
                    }

                    // Exactly one of day and month is filled. The error snackbar is attached to
                    // the sheet's own window, and the method returns without touching the visit
                    // dates.
                    if (FilterVisitDateFromDay.isEmpty() && !FilterVisitDateFromMonth.isEmpty()
                            || !FilterVisitDateFromDay.isEmpty() && FilterVisitDateFromMonth.isEmpty()) {
                        Snackbar snackbar;
                        snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView textView = snackbarView.findViewById(org.cyririo.ghollakyar.R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        return;
                    }

                    if (!FilterVisitDateFromDay.isEmpty() && !FilterVisitDateFromMonth.isEmpty()) {//Filter VisitDateFrom
                        // For example SelectedYear 1402, month "05" and day "09" give
                        // "1402/05/09". Fill-in on the next opening depends on this slash form.
                        FilteredVisitDateFrom = SelectedYear + "/" + FilterVisitDateFromMonth + "/" + FilterVisitDateFromDay;
                    } else {
                        FilteredVisitDateFrom = "";
                    }

                    String FilterVisitDateToMonth = EdtVisitDateToMonth.getText().toString();
                    if (FilterVisitDateToMonth.length() == 1) {
                        FilterVisitDateToMonth = "0" + FilterVisitDateToMonth;
                    }

                    String FilterVisitDateToDay = EdtVisitDateToDay.getText().toString();
                    if (FilterVisitDateToDay.length() == 1) {
                        FilterVisitDateToDay = "0" + FilterVisitDateToDay;
                    }

                    if (FilterVisitDateToDay.isEmpty() && !FilterVisitDateToMonth.isEmpty()
                            || !FilterVisitDateToDay.isEmpty() && FilterVisitDateToMonth.isEmpty()) {
                        Snackbar snackbar;
                        snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView textView = snackbarView.findViewById(org.cyririo.ghollakyar.R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        return;
                    }

                    if (!FilterVisitDateToDay.isEmpty() && !FilterVisitDateToMonth.isEmpty()) {//Filter VisitDateTo
                        FilteredVisitDateTo = SelectedYear + "/" + FilterVisitDateToMonth + "/" + FilterVisitDateToDay;
                    } else {
                        FilteredVisitDateTo = "";
                    }

                    // The same reset as RefreshPage. The dialog is dismissed before the request,
                    // and setupRecyclerView replaces the scroll listener.
                    AdapterRequestsList = null;
                    RequestList.clear();
                    CurrentPage = 1;
                    previousPage = -1;
                    RequestRadif = 0;
                    addedRequestIds.clear();
                    RecyclerView.setAdapter(null);
                    dialog.dismiss();
                    Get_Requests_From_Server();
                    setupRecyclerView();
                }
            });

            BtnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                    // The flags are stored as false, not removed. A later SetChanges therefore
                    // leaves them false instead of turning them back on, and the next request
                    // sends all eight as false.
                    editor.putBoolean("checkBoxNewRequest", false);
                    editor.putBoolean("checkBoxDischargeRequest", false);
                    editor.putBoolean("checkBoxRegistration", false);
                    editor.putBoolean("checkBoxKH_To_M", false);
                    editor.putBoolean("checkBoxM_To_N", false);
                    editor.putBoolean("checkBoxN_To_M", false);
                    editor.putBoolean("checkBoxM_To_KH", false);
                    editor.putBoolean("checkBoxReturned", false);
                    // -1 is the same sentinel Fill_All maps to no type, and year index 0 is the
                    // current year.
                    editor.putInt("lastSelectedGhollakTypeId-Request", -1);
                    editor.putInt(preferenceKey_YearSpinner, 0);
                    editor.putBoolean("LastYear_Request", false);

                    FilteredNewRequest = false;
                    FilteredDischargeRequest = false;
                    FilteredRegistration = false;
                    FilteredKH_To_M = false;
                    FilteredM_To_N = false;
                    FilteredN_To_M = false;
                    FilteredM_To_KH = false;
                    FilteredReturned = false;
                    LastYear = false;
                    editor.putString("FilteredStreetId_Request","");
                    editor.putString("FilteredStreetName_Request","");
                    editor.putString("FilteredGhollakReceiver_Request","");
                    editor.putString("FilteredGhollakId_Request","");
                    editor.putString("FilteredGhollakNo_Request","");
                    editor.putString("FilteredMobile_Request","");
                    editor.apply();

                    TxtStreetName.setText("");
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                    FilteredVisitDateFrom = "";
                    FilteredVisitDateTo = "";
                    FilteredDateFrom = "";
                    FilteredDateTo = "";
                    FilteredReceiver = "";
                    FilteredGhollakId = "";
                    FilteredGhollakNo = "";
                    FilteredMobile = "";
                    FilteredMonthTypeId = "";
                    FilteredGhollakTypeId = "";
                    previousPage = -1;
                    RequestRadif = 0;
                    AdapterRequestsList = null;
                    RequestList.clear();
                    CurrentPage = 1;
                    addedRequestIds.clear();
                    RecyclerView.setAdapter(null);
                    dialog.dismiss();
                    Get_Requests_From_Server();
                    setupRecyclerView();
                }
            });

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The type list is requested each time the sheet starts, so the spinner gets its
            // adapter only after the reply arrives.
            Get_GhollakTypes();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
        }

        /**
         * Two fixed entries: index 0 is the current year and index 1 is the previous year, as the
         * selection listener reads them. The saved index is applied right after the adapter is
         * set.
         */
        public void fillYearSpinner() {
            ArrayList<String> list = new ArrayList<>();
            list.add(0, "سال جاری");
            list.add(1, "سال گذشته");

            int lastselected = Master.PREFERENCES.getInt(preferenceKey_YearSpinner, 0);
            Log.i("yeardebug22", String.valueOf(lastselected));

            BtsGhollakYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, list, preferenceKey_YearSpinner));
            BtsGhollakYearSpinner.setSelection(lastselected);
        }

        public void EnableCheckBoxes() {
            SharedPreferences preferences = Master.PREFERENCES;
            Check_NewRequest.setChecked(preferences.getBoolean("checkBoxNewRequest", false));
            Check_DischargeRequest.setChecked(preferences.getBoolean("checkBoxDischargeRequest", false));
            Check_Registration.setChecked(preferences.getBoolean("checkBoxRegistration", false));
            Check_KH_To_M.setChecked(preferences.getBoolean("checkBoxKH_To_M", false));
            Check_M_To_N.setChecked(preferences.getBoolean("checkBoxM_To_N", false));
            Check_N_To_M.setChecked(preferences.getBoolean("checkBoxN_To_M", false));
            Check_M_To_KH.setChecked(preferences.getBoolean("checkBoxM_To_KH", false));
            Check_Returned.setChecked(preferences.getBoolean("checkBoxReturned", false));

        }

        /**
         * Rebuilds the shared type list with a leading select-all entry of id -1, sets it on the
         * spinner, and selects the entry whose id text equals FilteredGhollakTypeId, or entry 0
         * when none matches. Nothing happens without a network. An empty array only shows a
         * message.
         */
        public void Get_GhollakTypes() {
            if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                        Master.GET_GhollakTypes_URL(), null,
                        new com.android.volley.Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                if (response.length() != 0) {
                                    try {
                                        GhollakTypeList.clear();
                                        GhollakTypeList.add(new GhollakTypeViewModel(-1, "انتخاب همه"));
                                        int ghollakTypeIdCheck = -1;

                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject object = response.getJSONObject(i);
                                            int GhollakTypeId = object.getInt("GholakTypeId");
                                            String GhollakTypeName = object.getString("GholakTypeName");
                                            object.getBoolean("YekbarMasraf");
                                            object.getBoolean("Active");
                                            GhollakTypeList.add(new GhollakTypeViewModel(GhollakTypeId, GhollakTypeName));
                                        }
                                        if (GhollakTypeList.size() > 0) {
                                            BtsGhollakTypeSpinner.setAdapter(new AdapterGhollakType(getActivity(), R.layout.spinner_item, GhollakTypeList));
                                            // The loop keeps the last matching index. For example,
                                            // with FilteredGhollakTypeId "3" and ids [-1, 2, 3],
                                            // index 2 is selected. An empty filter matches no id
                                            // and leaves index 0.
                                            for (int i = 0; i < GhollakTypeList.size(); i++) {
                                                if (String.valueOf(GhollakTypeList.get(i).GhollakTypeId).equals(FilteredGhollakTypeId)) {
                                                    ghollakTypeIdCheck = i;
                                                }
                                            }
                                        }

                                        if (ghollakTypeIdCheck != -1) {
                                            BtsGhollakTypeSpinner.setSelection(ghollakTypeIdCheck);
                                        } else {
                                            BtsGhollakTypeSpinner.setSelection(0);
                                        }
                                    } catch (JSONException e) {
                                        Lib.bottomErrorMessage(MainLayout, e.toString());
                                        e.printStackTrace();
                                    }
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی برای نوع قلک یافت نشد");
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    // A failure here also hides the list's loading indicators and sets the count
                    // to 0, because it uses the same handler body as a failed page load.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (PrgLoading.getVisibility() == View.VISIBLE)
                            PrgLoading.setVisibility(View.GONE);
                        if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                            LayoutLoadMore.setVisibility(View.GONE);
                        TxtCount.setText("تعداد: 0 ");
                        Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                        Log.i("Error", error.toString());
                        error.printStackTrace();
                    }
                });
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(jsonArrayRequest);
            }

        }


    }

    /**
     * Binds RequestList rows and offers the two delivery actions. instanceactivity is the activity
     * passed in, which the click handlers use to open sheets, scan and fetch locations.
     */
    public static class AdapetrRequestsListActivity extends RecyclerView.Adapter<AdapetrRequestsListActivity.ViewHolder> {
        MyRequestsActivity instanceactivity;
        /**
         * The constructor replaces this with the list it is given. The activity passes its static
         * RequestList, so both names point to one list.
         */
        private ArrayList<RequestListViewModel> RequestList = new ArrayList<>();

        public AdapetrRequestsListActivity(MyRequestsActivity context, ArrayList<RequestListViewModel> list) {
            this.RequestList = list;
            instanceactivity = context;
        }

        /**
         * Only swaps the list reference. The caller has to notify the adapter afterwards.
         */
        public void setItems(ArrayList<RequestListViewModel> list) {
            this.RequestList = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_request_takhlie, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final RequestListViewModel request = RequestList.get(position);
            // The saved background image is fetched on every bind. When one exists, it is drawn
            // centred, untiled and unfiltered behind the row.
            Bitmap image = PicDownloader.getImageFromSharedPreferences(MyRequestsActivity.MainLayout.getContext(), "background");
            if (image != null) {
                BitmapDrawable d = new BitmapDrawable(holder.ItemListLayout.getResources(), image);
                d.setGravity(Gravity.CENTER);
                d.setTileModeXY(null, null);
                d.setFilterBitmap(false);
                holder.ItemListLayout.setBackground(d);
            }

            holder.TxtGhollakRequestType.setText(request.GhollakRequestType);
            holder.TxtGholakRequestState.setText(request.GhollakRequestState);
            if (request.GhollakId != null && request.GhollakId != "" && request.GhollakId != "null") {
                holder.TxtGhollakId.setText(Lib.persianNumber(String.valueOf(request.GhollakId)));
            } else {
                holder.TxtGhollakId.setText("");
            }
            holder.TxtGhollakType.setText(request.GhollakType);
            holder.TxtRegDate.setText(Lib.persianNumber(request.GhollakRegDate));
            holder.TxtGhollakReceiver.setText(request.GhollakReceiver);

            // Mobile and telephone are joined when both are present. For example mobile 0912 and
            // phone 021 show as their Persian-digit forms separated by ", ".
            if (request.Mobile != null && request.Mobile != "") {
                if (request.Telephone != null && request.Telephone != "" && !request.Telephone.equals("null")) {
                    holder.TxtMobile.setText(Lib.persianNumber(request.Mobile) + ", " + Lib.persianNumber(request.Telephone));
                } else {
                    holder.TxtMobile.setText(Lib.persianNumber(request.Mobile));
                }

            } else {
                if (request.Telephone != null && !request.Telephone.isEmpty() && !request.Telephone.equals("null")) {
                    holder.TxtMobile.setText(Lib.persianNumber(request.Telephone));
                } else {
                    holder.TxtMobile.setText("");
                }
            }

            // getString turns a JSON null into the text "null", so that text is shown as empty,
            // like a missing value.
            if (request.Address != null && !request.Address.equals("") && !request.Address.equals("null")) {
                holder.TxtAddress.setText(Lib.persianNumber(request.Address));
            } else {
                holder.TxtAddress.setText("");
            }

            if (request.Comment != null && !request.Comment.equals("") && !request.Comment.equals("null")) {
                holder.TxtComment.setText(Lib.persianNumber(request.Comment));
            } else {
                holder.TxtComment.setText("");
            }

            holder.TxtNumRadif.setText(Lib.persianNumber(String.valueOf(request.RequestRadif)));
            Log.i("GholakRId", request.GhollakRequestStateId + "ghoalkTypeId" + request.GhollakRequestTypeId);

            // Type 1 rows show the agent-to-person button unless their state is 3. Type 2 rows
            // show the person-to-agent button unless their state is 4. Both visibilities are set
            // on every bind because holders are reused between rows.
            if (request.GhollakRequestTypeId == 1 && request.GhollakRequestStateId != 3)
                holder.BtnDeliveryAgentToPerson.setVisibility(View.VISIBLE);
            else
                holder.BtnDeliveryAgentToPerson.setVisibility(View.GONE);

            if (request.GhollakRequestTypeId == 2 && request.GhollakRequestStateId != 4)
                holder.BtnDeliveryPersonToAgent.setVisibility(View.VISIBLE);
            else
                holder.BtnDeliveryPersonToAgent.setVisibility(View.GONE);


            holder.BtnDeliveryPersonToAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog starts with the row's GhollakId. The number the user confirms is
                    // what gets sent and what is used for the location lookup. The receipt call
                    // uses the row's own GhollakId and receiver.
                    showNumberInputDialog(request.GhollakId, Master.MASTER_CONTEXT, new NumberInputListener() {
                        @Override
                        public void onNumberEntered(long number) {
                            // استفاده از عدد وارد شده
                            MyRequestsActivity.Deliver_Person_To_Agent(String.valueOf(number), request.GhollakRequestId, new DeliveriApiCallback() {
                                @Override
                                public void onDeliveryApiFinished() {
                                    Lib.bottomInfoMessage(MainLayout, "عملیات با موفقیت انجام شد");
                                    NEWPOS_Util.printTahviliGhollakReceipt(String.valueOf(request.GhollakId), String.valueOf(request.GhollakReceiver), null);
                                    instanceactivity.GetLocationFromServer(String.valueOf(number), request.PersonId, new LocationCallback() {
                                        @Override
                                        public void onLocationConfirmed() {

                                        }
                                    });
                                }
                            });
                            Log.d("Dialog", "عدد وارد شده: " + number);
                        }
                    });
                }
            });

            holder.BtnDeliveryAgentToPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request id and person id go through fragment arguments, so the sheet
                    // reads them again in onCreate.
                    AgentToPersonBottomSheet agentToPersonBottomSheet = AgentToPersonBottomSheet.newInstance(request.GhollakRequestId, request.PersonId);
                    agentToPersonBottomSheet.show(instanceactivity.getSupportFragmentManager(), "MyRequestsActivity-AgentToMamoor");
                }
            });
        }

        /**
         * Builds a non-cancelable number dialog on RequestListActivityContext and shows it 50 ms
         * later. The context parameter is only used for the toasts. Yes parses the trimmed text as
         * a long and passes it to the listener. Empty or non-numeric text shows a toast instead.
         * The dialog closes after Yes in every case.
         */
        public void showNumberInputDialog(String ghollakNo, Context context, MyRequestsActivity.AdapetrRequestsListActivity.NumberInputListener listener) {
            Dialog dialog = new Dialog(RequestListActivityContext);
            dialog.setContentView(R.layout.dialog_person_to_agent);
            dialog.setCancelable(false);
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView logoImage = dialog.findViewById(R.id.charity_logo);
            Bitmap image = PicDownloader.getImageFromSharedPreferences(MyRequestsActivity.MainLayout.getContext(), "logo");
            if (image != null) {
                BitmapDrawable d = new BitmapDrawable(logoImage.getResources(), image);
                d.setGravity(Gravity.CENTER);
                d.setTileModeXY(null, null);
                d.setFilterBitmap(false);
                logoImage.setBackground(d);
            }
            Button button_Yes = dialog.findViewById(R.id.btn_yes);
            Button button_cancel = dialog.findViewById(R.id.btn_cancel);
            ImageView button_scanner = dialog.findViewById(R.id.btn_addGhollakNum_withScanner);

            EditText editText = dialog.findViewById(R.id.editNumber);
            // A number containing "null", such as the text stored for a JSON null, leaves the
            // field empty.
            if (!ghollakNo.contains("null"))
                editText.setText(ghollakNo);

            button_Yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String numberString = editText.getText().toString().trim();
                    if (!numberString.isEmpty()) {
                        try {
                            long number = Long.parseLong(numberString);
                            listener.onNumberEntered(number); // ارسال عدد به Activity
                        } catch (NumberFormatException e) {
                            // نمایش پیام خطا یا هشدار
                            Toast.makeText(context, "عدد وارد شده معتبر نیست", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // نمایش پیام خطا یا هشدار
                        Toast.makeText(context, "لطفاً مقدار وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });

            button_scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (instanceactivity instanceof MyRequestsActivity) {
                        // Starts the scanner. The scanned value is stored in SCannedId and is not
                        // written into this dialog's field.
                        instanceactivity.onButtonClick();
                    }
                }
            });

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Master.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 50);
        }


        @Override
        public int getItemCount() {
            return RequestList.size();
        }

        /**
         * Moves one item by repeated adjacent swaps, so the items in between shift by one place.
         * For example, moving from 1 to 3 swaps (1,2) then (2,3): the item from 1 ends at 3, and
         * the items from 2 and 3 move to 1 and 2.
         */
        public void onRowMoved(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(RequestList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(RequestList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Receives the parsed number when Yes is pressed with valid text.
         */
        public interface NumberInputListener {
            void onNumberEntered(long number);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout BtnDeliveryPersonToAgent, BtnDeliveryAgentToPerson;
            LinearLayout MainLayout, ItemListLayout;

            TextView TxtGhollakRequestType, TxtGholakRequestState, TxtGhollakId, TxtGhollakType,
                    TxtRegDate, TxtGhollakReceiver, TxtMobile, TxtAddress, TxtComment, TxtNumRadif;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                MainLayout = itemView.findViewById(R.id.layout_list_item_a_myRequests_main);
                ItemListLayout = itemView.findViewById(R.id.list_layout);
                TxtGhollakRequestType = itemView.findViewById(R.id.txt_ghollakRequestName);
                TxtGholakRequestState = itemView.findViewById(R.id.txt_requestStateName);
                TxtGhollakId = itemView.findViewById(R.id.txt_ghollakId);
                TxtGhollakType = itemView.findViewById(R.id.txt_ghollakTypeName);
                TxtRegDate = itemView.findViewById(R.id.txt_regDate);
                TxtGhollakReceiver = itemView.findViewById(R.id.txt_receiver);
                TxtMobile = itemView.findViewById(R.id.txt_mobile);
                TxtAddress = itemView.findViewById(R.id.txt_address);
                TxtComment = itemView.findViewById(R.id.txt_comment);
                TxtNumRadif = itemView.findViewById(R.id.txt_num_radif);
                BtnDeliveryPersonToAgent = itemView.findViewById(R.id.deliver_person_to_agent);
                BtnDeliveryAgentToPerson = itemView.findViewById(R.id.deliver_agent_to_person);
            }
        }
    }

    /**
     * Sheet for delivering from agent to person. It takes a request id and a person id from its
     * arguments, a takhlie type from a fixed spinner and a ghollak number from the field, and
     * calls Deliver_Agent_To_Person.
     */
    public static class AgentToPersonBottomSheet extends BottomSheetDialogFragment {
        public static Dialog dialog;
        FrameLayout BtsMainLayout;
        static CustomSpinner BtsGhollakTakhlieTypeSpinner;
        ImageView BtsImgGhollakTakhlieTypeDropDown, BtnScan;
        EditText EdtGhollakNo;
        Button BtnSubmit;
        String GhollakTakhlieTypeId, GhollakNo, GhollakRequestId;
        /**
         * Stays -1 when the sheet has no arguments; Submit refuses to send while it is below 0.
         */
        long PersonId = -1;
        MyRequestsActivity instanceactivity;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set only when the host is this activity. The delivery callback calls
            // GetLocationFromServer through it.
            if (getActivity() instanceof MyRequestsActivity) {
                instanceactivity = (MyRequestsActivity) getActivity();
            }
            if (getArguments() != null) {
                GhollakRequestId = getArguments().getString("ghollakRequestId");
                PersonId = getArguments().getLong("PersonId");
            }
        }

        /**
         * Create the sheet through this method: fragment arguments are restored when the fragment
         * is recreated, and onCreate reads them back.
         */
        public static AgentToPersonBottomSheet newInstance(String requestId, long personId) {
            AgentToPersonBottomSheet fragment = new AgentToPersonBottomSheet();
            Bundle args = new Bundle();
            args.putString("ghollakRequestId", requestId);
            args.putLong("PersonId", personId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            dialog = super.onCreateDialog(savedInstanceState);
            View view = View.inflate(getContext(), R.layout.bottomsheet_a_agent_to_person, null);
            BtsMainLayout = view.findViewById(R.id.bottomSheet_a_myRequest_main);
            BtsGhollakTakhlieTypeSpinner = view.findViewById(R.id.spinner_bts_a_requestlist_ghollakTakhlieType);
            BtsImgGhollakTakhlieTypeDropDown = view.findViewById(R.id.img_bts_a_requestlist_ghollakTakhlieType);
            EdtGhollakNo = view.findViewById(R.id.edt_bts_filterGhollakNo);
            BtnScan = view.findViewById(R.id.btn_addGhollakNum_withScanner);

            BtnSubmit = view.findViewById(R.id.btn_bts_submit);

            dialog.setContentView(view);

            // The number field starts with the list's ghollak number filter, when one is set.
            if (!Objects.equals(FilteredGhollakNo, "")) {
                EdtGhollakNo.setText(FilteredGhollakNo);
            }

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // Like the filter sheet, this gives the container the full display height in
                    // pixels and expands it.
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int windowHeight = displayMetrics.heightPixels;

                    if (layoutParams != null) {
                        layoutParams.height = (windowHeight);
                    }

                    bottomSheet.setLayoutParams(layoutParams);

                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            });

            BtsGhollakTakhlieTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    ObjectAnimator.ofFloat(BtsImgGhollakTakhlieTypeDropDown, "Rotation", 0, 180).setDuration(300).start();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator.ofFloat(BtsImgGhollakTakhlieTypeDropDown, "Rotation", 180, 0).setDuration(300).start();
                }
            });

            BtnScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MyRequestsActivity) {
                        ((MyRequestsActivity) getActivity()).onButtonClick();
                    }
                }
            });


            // Checks that a ghollak number was typed and that a person id is known, then sends the
            // delivery. On a true reply, the callback shows success on this sheet and starts the
            // location step. The location callback shows its message on this sheet's window too.
            BtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example choosing "دو ماهه" sends "2". The leading -1 entry sends "7".
                    int tempTakhlieTypeId = ((GhollakTakhlieTypeViewModel) BtsGhollakTakhlieTypeSpinner.getSelectedItem()).GhollakTakhlieTypeId;
                    if (tempTakhlieTypeId != -1) {
                        GhollakTakhlieTypeId = String.valueOf(tempTakhlieTypeId);
                    } else {
                        // nothing chosen: fall back to the miscellaneous type
                        GhollakTakhlieTypeId = "7";
                    }

                    String tempGhollakNo = EdtGhollakNo.getText().toString();
                    if (tempGhollakNo.equals("")) {
                        Lib.bottomErrorMessage(getDialog().getWindow().getDecorView(), "شماره قلک وارد نشده است");
                    } else {
                        GhollakNo = tempGhollakNo;
                        if (PersonId < 0) {
                            Lib.bottomErrorMessage(getDialog().getWindow().getDecorView(), "شماره نیکوکار انتخاب نشده است");
                        } else {
                            MyRequestsActivity.Deliver_Agent_To_Person(GhollakNo, GhollakRequestId, GhollakTakhlieTypeId, new DeliveriApiCallback() {
                                @Override
                                public void onDeliveryApiFinished() {
                                    Lib.bottomInfoMessage(getDialog().getWindow().getDecorView(), "عملیات با موفقیت انجام شد");
                                    instanceactivity.GetLocationFromServer(String.valueOf(GhollakNo), PersonId, new LocationCallback() {
                                        @Override
                                        public void onLocationConfirmed() {
                                            Lib.bottomInfoMessage(getDialog().getWindow().getDecorView(), "مکان با موفقیت ذخیره شد");
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Rebuilt on every start, which also resets the selection to entry 0.
            Fill_GhollakTakhlieType_DropDown();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);

        }

        /**
         * A fixed list of eight entries whose ids are the values sent as gholakTakhliehTypeId,
         * with -1 first as the unselected entry.
         */
        public void Fill_GhollakTakhlieType_DropDown() {
            ArrayList<GhollakTakhlieTypeViewModel> list = new ArrayList<>();
            list.add(new GhollakTakhlieTypeViewModel(-1, "انتخاب همه"));
            list.add(new GhollakTakhlieTypeViewModel(1, "یک ماهه"));
            list.add(new GhollakTakhlieTypeViewModel(2, "دو ماهه"));
            list.add(new GhollakTakhlieTypeViewModel(3, "سه ماهه"));
            list.add(new GhollakTakhlieTypeViewModel(4, "چهار ماهه"));
            list.add(new GhollakTakhlieTypeViewModel(5, "شش ماهه"));
            list.add(new GhollakTakhlieTypeViewModel(6, "یکساله"));
            list.add(new GhollakTakhlieTypeViewModel(7, "متفرقه"));


            if (list.size() > 0) {
                BtsGhollakTakhlieTypeSpinner.setAdapter(new AdapterGhollakTakhlieType(BtsGhollakTakhlieTypeSpinner.getContext(), R.layout.spinner_item, list));
            }

            BtsGhollakTakhlieTypeSpinner.setSelection(0);


        }
    }

    /**
     * Called by the delivery requests only after the server answers true, and before the list
     * reload is posted.
     */
    public static interface DeliveriApiCallback {
        public void onDeliveryApiFinished();
    }
}
