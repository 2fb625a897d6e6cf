package org.cyririo.ghollakyar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the server stand-in for each test and points the app's base URL at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        Master.PREFERENCES.edit().putString("BASE_URL", server.baseUrl()).commit();
        Master.FILES_URL = Master.BASE_URL() + "/files";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a port where nothing answers, so every request fails. */
    protected static void pointAtClosedPort() throws Exception {
        StubServer gone = new StubServer(0);
        gone.stop();
        Master.PREFERENCES.edit().putString("BASE_URL", gone.baseUrl()).commit();
    }

    protected void signIn() {
        Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).putString("MAMOR_ID", "1")
                .putInt("USER_ID", 11).putString("MAMOR_FULL_NAME", "agent").commit();
    }

    /** Fetches the charity's images as the login does; receipts print on the "print" image. */
    protected void downloadPics() {
        PicDownloader.DownloadPics(Master.MASTER_CONTEXT, new PicDownloader.OnPicsDownloadListener() {
            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onError(String message) {
            }
        });
        waitUntil(() -> PicDownloader.getImageFromSharedPreferences(Master.MASTER_CONTEXT, "print") != null
                && PicDownloader.getImageFromSharedPreferences(Master.MASTER_CONTEXT, "logo") != null);
    }

    /** Runs the main looper and its clock, where Volley and Master.HANDLER deliver, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last; fails when it started none. */
    public static Intent startedBy(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", started != null);
        return started;
    }

    /** The view with the given id in the list's row at the position, once that row is bound. */
    public static View rowView(RecyclerView rv, int position, int id) {
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The dialog shown after the given one, once it is showing. */
    public static Dialog nextDialog(Dialog old) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the snackbar shown on the activity, or "" when there is none. */
    public static String snackText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
