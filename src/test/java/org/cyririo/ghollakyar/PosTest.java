/*
 * Checks the point-of-sale handling: finding the device at startup, printing through it, and the
 * result broadcast that sets the last transaction's RRN. printedText is shared with the other
 * tests to compare a printed receipt with the text it should show, pixel by pixel.
 */
package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cyririo.ghollakyar.Activity.SplashActivity;
import org.cyririo.ghollakyar.NewPOS.NEWPOS_Util;
import org.cyririo.ghollakyar.NewPOS.PosDeviceDetector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.PosDevice;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PosTest extends AppTestBase {

    /** True when the receipt the device kept shows exactly the given text as NEWPOS_Util draws it. */
    public static boolean printedText(java.io.File print, String text) throws java.io.IOException {
        // The kept receipt is a PNG; the expected text is drawn by NEWPOS_Util.drawText and sent
        // through a PNG round trip as well, so both bitmaps come out of BitmapFactory with the
        // same settings. PNG is lossless and ignores the quality 90, and sameAs then compares
        // size, config and every pixel.
        byte[] png = java.nio.file.Files.readAllBytes(print.toPath());
        Bitmap kept = BitmapFactory.decodeByteArray(png, 0, png.length);
        java.io.ByteArrayOutputStream drawn = new java.io.ByteArrayOutputStream();
        NEWPOS_Util.drawText(text, 500, 45).compress(Bitmap.CompressFormat.PNG, 90, drawn);
        Bitmap expected = BitmapFactory.decodeByteArray(drawn.toByteArray(), 0, drawn.size());
        return kept.sameAs(expected);
    }

    @Test
    public void startFindsTheDeviceAndPrintsReachIt() throws Exception {
        // The stub device exists before the splash screen starts, so the probe can find it; the
        // probe info is the failure message if it does not. Startup leaves one print on the
        // device.
        PosDevice device = new PosDevice();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(PosDeviceDetector::isProbeDone);
        assertTrue(PosDeviceDetector.getProbeInfo(), PosDeviceDetector.isPosDevice());
        waitUntil(() -> Master.IsPosDevice); // set by the probe thread just after it saves
        assertEquals(1, device.prints.size());

        downloadPics();
        NEWPOS_Util.printText("hello\nworld");
        waitUntil(() -> device.prints.size() == 2);
        assertTrue(printedText(device.prints.get(1), "hello\nworld"));
        // A one-letter change in the text is enough to fail the comparison.
        assertFalse(printedText(device.prints.get(1), "hello\nword"));
    }

    @Test
    public void startWithoutTheDeviceIsNoPos() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(PosDeviceDetector::isProbeDone);
        assertFalse(PosDeviceDetector.isPosDevice());
        // Without the stub the probe reports no-service, and printing must still return without
        // throwing.
        assertTrue(PosDeviceDetector.getProbeInfo().endsWith("no-service"));
        NEWPOS_Util.printText("no device");
    }

    @Test
    public void resultBroadcastSetsLastTransactionRrn() {
        // The broadcast is limited to the app's package. Response code "00" stores the RRN; the
        // copy made by new Intent(result) keeps the RRN extra, yet with code "51" the RRN becomes
        // "-1".
        Intent result = new Intent(PosDevice.RESPONSE_ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(result.putExtra("ResponseCode", "00").putExtra("RRN", "778899"));
        waitUntil(() -> "778899".equals(Master.LastTransactionRRN));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(result).putExtra("ResponseCode", "51"));
        waitUntil(() -> "-1".equals(Master.LastTransactionRRN));
    }
}
