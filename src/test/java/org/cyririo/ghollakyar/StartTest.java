package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cyririo.ghollakyar.Activity.LicenseActivity;
import org.cyririo.ghollakyar.Activity.MainActivity;
import org.cyririo.ghollakyar.Activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutLicenceSplashOpensLicenseScreen() {
        assertEquals(LicenseActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void withLicenceAndAgentSplashOpensMain() {
        Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).putString("MAMOR_ID", "1").commit();
        assertEquals(MainActivity.class.getName(), routeFromSplash());
    }
}
