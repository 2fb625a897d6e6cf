/*
 * Not a check but a walk-through. It boots the splash screen and lets its delayed step run. Each
 * time a screen starts another, it builds that one and prints its visible texts. The licence and
 * login steps run only when their properties are given and that screen is the current one. The run
 * fails only when a wait times out or something throws.
 */
package org.cyririo.ghollakyar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.cyririo.ghollakyar.Activity.LicenseActivity;
import org.cyririo.ghollakyar.Activity.LoginActivity;
import org.cyririo.ghollakyar.Activity.SplashActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app under Robolectric against the server stand-in and prints each screen it reaches.
 * -Dlicensed=true begins behind the licence check (as an entered licence would);
 * -Dlicense.code=X types a code on the licence screen; -Duser=.. -Dpassword=.. log in.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() {
        // Boolean.getBoolean is true only for the property text "true", ignoring case; commit
        // writes the flag before the splash reads it.
        if (Boolean.getBoolean("licensed"))
            Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).commit();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        // Runs main-looper tasks due within the next 1100 ms of virtual time, so work the splash
        // posts with a delay up to that long runs before next() looks for a started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen = next(screen);
        if (screen instanceof LicenseActivity && System.getProperty("license.code") != null) {
            ((EditText) screen.findViewById(R.id.edt_licenseCode)).setText(System.getProperty("license.code"));
            screen.findViewById(R.id.btn_submit).performClick();
            final Activity license = screen;
            // Any message ends the wait, whatever it says; after it the licence screen stays
            // current, so the login step is skipped.
            waitUntil(() -> !snackText(license).isEmpty());
            System.out.println("  message: " + snackText(license));
        }
        if (screen instanceof LoginActivity && System.getProperty("user") != null) {
            ((EditText) screen.findViewById(R.id.edt_userName)).setText(System.getProperty("user"));
            ((EditText) screen.findViewById(R.id.edt_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            final Activity login = screen;
            // A finishing login screen is followed to the screen it started; otherwise the
            // snackbar text is printed.
            waitUntil(() -> login.isFinishing() || !snackText(login).isEmpty());
            if (login.isFinishing())
                screen = next(login);
            else
                System.out.println("  message: " + snackText(login));
        }
    }

    /**
     * Returns the same activity when it started nothing, so the type checks in start() then still
     * see the old screen.
     */
    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return from;
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        show(screen);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * An invisible view is skipped with its whole subtree. Any TextView with text is printed,
     * buttons included, and an empty EditText shows its hint in parentheses, as "(hint)".
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            TextView t = (TextView) v;
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + (t.getText().length() > 0 ? t.getText() : "(" + hint + ")"));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
