/*
 * Drives the app's first screens under Robolectric and checks which activity each one starts and
 * what it leaves in Master.PREFERENCES. routeFromSplash builds the splash screen, runs its delayed
 * work and reads the class of the activity it started. This lets the first test add the licence
 * flag and then an agent id between calls and watch the route move from LicenseActivity to
 * LoginActivity to MainActivity. The licence and login tests click the submit buttons, then wait
 * for the text snackText reads or for the activity to finish before checking the stored values.
 */
package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.cyririo.ghollakyar.Activity.GhollakListActivity;
import org.cyririo.ghollakyar.Activity.LicenseActivity;
import org.cyririo.ghollakyar.Activity.LoginActivity;
import org.cyririo.ghollakyar.Activity.MainActivity;
import org.cyririo.ghollakyar.Activity.MyGhabzActivity;
import org.cyririo.ghollakyar.Activity.MyRequestsActivity;
import org.cyririo.ghollakyar.Activity.MyStreetsActivity;
import org.cyririo.ghollakyar.Activity.PerformanceReportActivity;
import org.cyririo.ghollakyar.Activity.SplashActivity;
import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    private String routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Under Robolectric's paused main looper, delayed posts run only when its clock moves, so
        // this moves it 1.1 s ahead to let anything the splash scheduled within that time run
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // getNextStartedActivity takes the intent off the queue and gives null when nothing was
        // started, so a splash that starts nothing fails here with an exception rather than an
        // assertion.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesByLicenceAndAgent() {
        // Each put below stays in the preferences for the next routeFromSplash call, so the three
        // checks only hold in this order: no flag, then the licence flag, then the licence flag
        // and an agent id.
        assertEquals(LicenseActivity.class.getName(), routeFromSplash());
        Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).commit();
        assertEquals(LoginActivity.class.getName(), routeFromSplash());
        Master.PREFERENCES.edit().putString("MAMOR_ID", "1").commit();
        assertEquals(MainActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void licenceCodeIsRefusedAndNotStored() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // Clicking with the code field still empty must already produce some text before a code is
        // typed.
        activity.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> !snackText(activity).isEmpty());
        ((EditText) activity.findViewById(R.id.edt_licenseCode)).setText("ABC-123");
        activity.findViewById(R.id.btn_submit).performClick();
        // Here the test waits for the refusal text itself rather than any message, then checks
        // that the flag stayed false and that no activity was started.
        waitUntil(() -> snackText(activity).contains("معتبر نیست"));
        assertFalse(Master.PREFERENCES.getBoolean("LicenseIsEntered", false));
        assertNotNull(activity);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Sets the licence flag, fills both fields and clicks, returning at once; each caller waits
     * for the outcome itself.
     */
    private LoginActivity login(String user, String password) {
        Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_userName)).setText(user);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresAgentAndCharityAndOpensMain() {
        LoginActivity activity = login("agent1", "1234");
        // A successful login finishes the activity, so waiting on isFinishing marks the point at
        // which the values below should be stored.
        waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Master.PREFERENCES.getString("MAMOR_ID", "-1"));
        assertEquals(11, Master.PREFERENCES.getInt("USER_ID", 0));
        assertEquals("#00695C", Master.PREFERENCES.getString("color", ""));
        assertNotNull(PicDownloader.getImageFromSharedPreferences(activity, "logo"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity empty = login("agent1", "");
        waitUntil(() -> !snackText(empty).isEmpty());
        LoginActivity wrong = login("agent1", "9999");
        waitUntil(() -> snackText(wrong).contains("اشتباه"));
        // Neither the empty nor the wrong password may store an agent, so MAMOR_ID must still give
        // the default "-1".
        assertEquals("-1", Master.PREFERENCES.getString("MAMOR_ID", "-1"));
    }

    @Test
    public void mainOpensEachScreen() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and screens are paired by index: clicking buttons[i] must start screens[i].
        int[] buttons = {R.id.btn_myRequests, R.id.btn_myGhabz, R.id.btn_myStreets, R.id.btn_ghollakList,
                R.id.btn_tahvilGhollak, R.id.btn_performanceReport};
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity>[] screens = new Class[]{MyRequestsActivity.class, MyGhabzActivity.class, MyStreetsActivity.class, GhollakListActivity.class,
                TahvilGhollakActivity.class, PerformanceReportActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The started intent is passed into building the target screen, so each screen must
            // get through setup with the extras MainActivity gave it.
            assertTrue(Robolectric.buildActivity(screens[i], started).setup().get() != null);
        }
    }
}
