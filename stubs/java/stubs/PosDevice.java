/*
 * STAND-IN for the POS device's com.pec.smartpos print service, which is not here. Under
 * Robolectric it makes the service resolvable, takes each print request that NEWPOS_Util starts,
 * keeps the printed receipt (the pic<n>.bmp files NEWPOS_Util wrote to external storage) as PNG
 * files under target/pos-prints/, deletes the pic files as the device does, and answers with the
 * broadcast that NEWPOS_BroadCast reads.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class PosDevice {

    public static final ComponentName SERVICE = new ComponentName("com.pec.smartpos", "com.pec.smartpos.cpsdk.PecService");
    /** The action that the manifest registers NEWPOS_BroadCast for. */
    public static final String RESPONSE_ACTION = "com.pec.smartpos.cpsdk.response";

    /** Every receipt printed so far, in order. */
    public final List<File> prints = new ArrayList<>();
    private final Application app;
    private final File outDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean on = true;

    /** Installs the device's service and starts taking requests. */
    public PosDevice() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = SERVICE.getPackageName();
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg.packageName;
        service.name = SERVICE.getClassName();
        service.exported = true;
        service.applicationInfo = new android.content.pm.ApplicationInfo();
        service.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo = service.applicationInfo;
        pkg.services = new ServiceInfo[]{service};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        outDir = new File("target/pos-prints");
        outDir.mkdirs();
        handler.post(this::serve);
    }

    public void stop() {
        on = false;
    }

    /** Runs on the main looper, like the app's receivers, every 30 ms of its clock. */
    private void serve() {
        if (!on)
            return;
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null)
            if (SERVICE.equals(request.getComponent()) && "receiptBitMap".equals(request.getStringExtra("printType")))
                print(request.getIntExtra("NumOfBitMap", 0));
        handler.postDelayed(this::serve, 30);
    }

    private void print(int count) {
        String status = "OK";
        for (int i = 0; i < count; i++) {
            File pic = new File(Environment.getExternalStorageDirectory(), "pic" + i + ".bmp");
            File kept = new File(outDir, "print-" + System.nanoTime() + ".png");
            try {
                Files.copy(pic.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                pic.delete();
                prints.add(kept);
            } catch (IOException e) {
                status = "Error";
            }
        }
        app.sendBroadcast(new Intent(RESPONSE_ACTION).setPackage(app.getPackageName()).putExtra("PrintStatus", status));
    }
}
