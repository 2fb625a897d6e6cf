/*
 * Decides once whether the app runs on a PEC SmartPOS and keeps the verdict in Master.PREFERENCES
 * and Master.IsPosDevice. runOnce returns a saved verdict directly. Otherwise it starts one
 * background thread that checks the service resolves, calls probe, saves through save and posts
 * the result to Master.HANDLER. probe depends on notifyPosCallback being called from the
 * print-callback path, which updates the shared lastPosCallbackAt that the polling loop reads.
 */
package org.cyririo.ghollakyar.NewPOS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;

/**
 * Detects (once) whether the device is a PEC SmartPOS: the SmartPOS print service
 * resolves AND a test print either fires the print callback or removes the
 * pic0.bmp file from external storage. Runs on a background thread. The decision
 * is cached in preferences and can be reset by {@link #resetForRetest()}.
 */
public class PosDeviceDetector {

    private static final String TAG = "POS_PROBE";
    public static final String KEY_DONE = "POS_PROBE_DONE";
    public static final String KEY_IS_POS = "POS_DEVICE";
    public static final String KEY_INFO = "POS_PROBE_INFO";

    private static final int PRINT_WIDTH = 384;
    private static final int PRINT_HEIGHT = 80;
    /**
     * The probe polls every 150 ms up to this limit, so a silent device gets about 54 checks
     * before "timeout".
     */
    private static final long PROBE_TIMEOUT_MS = 8000;

    private static final String PIC_FILE_NAME = "pic0.bmp";

    /**
     * Set before the worker thread starts and cleared after it decides, so a runOnce call made in
     * the meantime returns at once without starting a second probe.
     */
    private static volatile boolean running = false;
    /**
     * 0 means no callback has been seen yet. The value is only compared against a probe's start
     * time, so a callback stamped before the probe started cannot count.
     */
    private static volatile long lastPosCallbackAt = 0;

    public interface Callback {
        void onResult(boolean isPos, String info);
    }

    private PosDeviceDetector() {
    }

    public static boolean isProbeDone() {
        return Master.PREFERENCES.getBoolean(KEY_DONE, false);
    }

    public static boolean isPosDevice() {
        return Master.PREFERENCES.getBoolean(KEY_IS_POS, false);
    }

    public static String getProbeInfo() {
        return Master.PREFERENCES.getString(KEY_INFO, "");
    }

    /**
     * Records the time of the latest PEC print callback, so the probe can tell
     * that the callback fired after it started.
     */
    public static void notifyPosCallback() {
        lastPosCallbackAt = System.currentTimeMillis();
    }

    /** True only when the PEC SmartPOS print service can be resolved. */
    public static boolean isPosResolvable(Context context) {
        try {
            ComponentName cn = new ComponentName(
                    "com.pec.smartpos",
                    "com.pec.smartpos.cpsdk.PecService");
            Intent intent = new Intent("com.pec.smartpos.cpsdk").setComponent(cn);
            return context.getPackageManager().resolveService(intent, 0) != null;
        } catch (Exception e) {
            Log.e(TAG, "isPosResolvable failed", e);
            return false;
        }
    }

    /** Forgets the previous decision so the probe runs again. */
    public static void resetForRetest() {
        Master.PREFERENCES.edit()
                .remove(KEY_DONE)
                .remove(KEY_IS_POS)
                .remove(KEY_INFO)
                .apply();
        // The in-memory flag is cleared too, so the app treats the device as non-POS until a new
        // probe saves a verdict.
        Master.IsPosDevice = false;
    }

    /**
     * Runs the one-time probe in a background thread and posts the result on the
     * main handler. If already decided, invokes the callback immediately with the
     * cached value.
     */
    public static void runOnce(final Callback callback) {
        // On this path the callback runs synchronously on the caller's thread with info "cached",
        // not the saved reason.
        if (isProbeDone()) {
            Master.IsPosDevice = isPosDevice();
            if (callback != null)
                callback.onResult(Master.IsPosDevice, "cached");
            return;
        }
        // While a probe is running, a further call returns here and its callback is never invoked.
        if (running)
            return;
        running = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isPos = false;
                boolean shouldSave = true;
                String info;
                try {
                    if (!isPosResolvable(Master.MASTER_CONTEXT)) {
                        info = "no-service";
                    } else {
                        info = probe();
                        // Only "callback" and "file-removed" mean POS. "timeout", "exception" and
                        // "no-service" are saved as a non-POS verdict and are not retried until
                        // resetForRetest.
                        isPos = "callback".equals(info) || "file-removed".equals(info);
                        // A "write-failed" outcome is left unsaved, so the next runOnce probes
                        // again.
                        if ("write-failed".equals(info))
                            shouldSave = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "probe failed", e);
                    info = "exception";
                }
                if (shouldSave)
                    save(isPos, info);
                running = false;
                final boolean result = isPos;
                final String resultInfo = info;
                Master.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onResult(result, resultInfo);
                    }
                });
            }
        }, "pos-probe").start();
    }

    /**
     * Prints a blank bitmap through printBitMap and waits for either the print
     * callback or the removal of pic0.bmp, which a SmartPOS deletes after printing.
     */
    private static String probe() {
        File picFile = new File(Environment.getExternalStorageDirectory(), PIC_FILE_NAME);
        // Clear stale leftovers so their absence means something.
        try {
            if (picFile.exists())
                picFile.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete stale pic failed", e);
        }
        // If the old file survives deletion, its later absence or presence would mean nothing, so
        // the probe gives up without saving.
        if (picFile.exists())
            return "write-failed"; // stale file could not be removed — cannot probe now

        Bitmap bitmap = Bitmap.createBitmap(PRINT_WIDTH, PRINT_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        // Taken before printBitMap so that a callback fired during that call still satisfies
        // lastPosCallbackAt >= startedAt.
        long startedAt = System.currentTimeMillis();
        boolean written;
        try {
            List<Bitmap> lst = new ArrayList<Bitmap>();
            lst.add(bitmap);
            written = NEWPOS_Util.printBitMap(Master.MASTER_CONTEXT, lst);
        } catch (Exception e) {
            Log.e(TAG, "printBitMap failed", e);
            return "exception";
        }
        // Asked of the write itself, since a device may already have printed and deleted the file.
        if (!written)
            return "write-failed"; // file was not created — try later

        long deadline = startedAt + PROBE_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The callback is checked before the file on each pass; e.g. with startedAt 1000 and a
            // callback stamped 1000, the probe returns "callback" on its first pass.
            if (lastPosCallbackAt >= startedAt)
                return "callback";
            if (!picFile.exists())
                return "file-removed"; // printed and deleted the file
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                // The interrupt status is restored and the loop ends early, so an interrupted
                // probe reports "timeout".
                Thread.currentThread().interrupt();
                break;
            }
        }
        return "timeout";
    }

    private static void save(boolean isPos, String info) {
        // The stored info gets the current Shamsi date prefixed, so getProbeInfo returns "<date> |
        // reason" rather than the bare reason passed to the callback.
        String stamped = ShamsiDateUtil.getCurrentShamsiDate() + " | " + info;
        Master.PREFERENCES.edit()
                .putBoolean(KEY_DONE, true)
                .putBoolean(KEY_IS_POS, isPos)
                .putString(KEY_INFO, stamped)
                .apply();
        Master.IsPosDevice = isPos;
        Log.i(TAG, "probe done: isPos=" + isPos + " reason=" + info);
    }
}
