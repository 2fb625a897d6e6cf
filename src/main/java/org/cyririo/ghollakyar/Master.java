/*
 * onCreate fills the static fields once per process, and other classes read them from there, so
 * none may be used before the application object is created; BASE_URL() needs PREFERENCES to be
 * set already. The address methods call BASE_URL() each time, so a new "BASE_URL" preference takes
 * effect on the next address built. FILES_URL is computed once at start and keeps the old base
 * until something reassigns it.
 */
package org.cyririo.ghollakyar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: holds what every screen shares (preferences, Volley queue, main-thread handler,
 * inflater, font) and the server addresses. Every address is built on one base URL, read from the
 * preference "BASE_URL", else the system property "ghollakyar.baseUrl", else the local default.
 */
public class Master extends Application {

    public static final String DEFAULT_BASE_URL = "http://localhost:8080";

    public static SharedPreferences PREFERENCES;
    public static Context MASTER_CONTEXT;
    public static RequestQueue REQUEST_QUEUE;
    public static Handler HANDLER;
    public static LayoutInflater LAYOUT_INFLATER;
    public static Typeface MAIN_FONT_LIGHT;
    public static boolean IsPosDevice = false;
    public static String LastTransactionRRN = "-1";
    public static String FILES_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive.
        MASTER_CONTEXT = getApplicationContext();
        PREFERENCES = getSharedPreferences("ghollakyar", Context.MODE_PRIVATE);
        // Built as Volley.newRequestQueue does on current Android, without its legacy HttpClient path.
        REQUEST_QUEUE = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // Starts Volley's cache and network dispatcher threads; requests added to a queue that was
        // never started are not sent.
        REQUEST_QUEUE.start();
        // Lets code on any thread post work to the main thread, where views may be touched.
        HANDLER = new Handler(Looper.getMainLooper());
        LAYOUT_INFLATER = LayoutInflater.from(MASTER_CONTEXT);
        // Loaded once here and reused by Lib for its snackbars and setLightFont.
        MAIN_FONT_LIGHT = Typeface.createFromAsset(getAssets(), "fonts/IRANSansFaNum_Light.ttf");
        // Fixed at start: a later change to the preference does not move FILES_URL.
        FILES_URL = BASE_URL() + "/files";
    }

    public static String BASE_URL() {
        // The system property is looked up on every call, even when the preference is set, because
        // it is the default argument; with neither set, DEFAULT_BASE_URL comes back.
        return PREFERENCES.getString("BASE_URL", System.getProperty("ghollakyar.baseUrl", DEFAULT_BASE_URL));
    }

    private static String api(String path) {
        // Joins without checking slashes: with the default base, api("Person/Addresses") gives
        // DEFAULT_BASE_URL + "/api/Person/Addresses", and a base ending in "/" would give a double
        // slash.
        return BASE_URL() + "/api/" + path;
    }

    /**
     * Each address is rebuilt per call, so one fetched before a base change keeps the old base.
     */
    public static String CheckLicense_URL() { return api("License/Check"); }
    public static String Login_URL() { return api("Mamor/Login"); }
    public static String GET_Requests_URL() { return api("GholakRequest/List"); }
    public static String TahvilMamoorBeNikokar_URL() { return api("GholakRequest/TahvilMamorBeNikokar"); }
    public static String TahvilNikokarBeMamoor_URL() { return api("GholakRequest/TahvilNikokarBeMamor"); }
    public static String GetLocation_URL() { return api("Gholak/GetLocation"); }
    public static String SetLocation_URL() { return api("Gholak/SetLocation"); }
    public static String GET_GhollakTypes_URL() { return api("GholakType/List"); }
    public static String GET_Requests_Report_URL() { return api("GholakRequest/Report"); }
    public static String GET_MyGhabz_Takhlie_URL() { return api("GholakGhabz/List"); }
    public static String CreateGhollakGhabz_URL() { return api("GholakGhabz/Create"); }
    public static String CreateIssuedGholakGhabz_URL() { return api("GholakGhabz/CreateIssued"); }
    public static String GholakGhabzAction_URL() { return api("GholakGhabz/Action"); }
    public static String GET_Ghabz_Reort_URL() { return api("GholakGhabz/Report"); }
    public static String GET_Ghollaks_URL() { return api("Gholak/List"); }
    public static String GET_GholakFind_URL() { return api("Gholak/Find"); }
    public static String GET_GholakReceivers_URL() { return api("Gholak/Receivers"); }
    public static String GET_PersonGholaks_URL() { return api("Person/Gholaks"); }
    public static String GET_CreateTahvili_URL() { return api("Gholak/CreateTahvili"); }
    public static String GET_Street_Takhlie_URL() { return api("Street/List"); }
    public static String GET_PersonTells_URL() { return api("Person/Tells"); }
    public static String GET_PersonMobiles_URL() { return api("Person/Mobiles"); }
    public static String GET_PersonContactInfo_URL() { return api("Person/ContactInfo"); }
    public static String EDIT_PersonContactInfo_URL() { return api("Person/EditContactInfo"); }
    public static String SearchPerson_URL() { return api("Person/Search"); }
    public static String GET_PersonAddresses_URL() { return api("Person/Addresses"); }
    public static String AddPerson_URL() { return api("Person/Add"); }
    public static String SendSms_URL() { return api("Sms/Send"); }
}
