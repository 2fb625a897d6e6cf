/*
 * Launch screen that shows the app version and applies stored branding, a logo bitmap and a
 * background color. It then starts POS detection and, after one second, routes to the license,
 * login or main screen, finishing itself. The delayed routing is posted on Master.HANDLER with
 * this activity as its token. onDestroy removes every callback carrying that token, so leaving the
 * splash early cancels the routing.
 */
package org.cyririo.ghollakyar.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.NewPOS.PosDeviceDetector;
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;

public class SplashActivity extends Activity
{
    /**
     * Public and static, so other classes can read the version once this screen has run. It stays
     * null if the package lookup fails.
     */
    public static String VersionName;
    private TextView txtVersionName;
    private RelativeLayout MainLayout;
    private  ImageView ImgLogo;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        txtVersionName   =   findViewById(R.id.txt_a_splash_versionName);
        MainLayout  =   findViewById(R.id.main_layout);
        ImgLogo     =   findViewById(R.id.img_logo);

        try
        {
            // If the lookup throws, the version text keeps its layout value.
            VersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersionName.setText( "V " +  VersionName );
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // An empty default means no stored color, and the layout background is kept.
        String ColorCode  = Master.PREFERENCES.getString("color","");
        Bitmap bitmap  =  PicDownloader.getImageFromSharedPreferences(SplashActivity.this,"white");
        if (bitmap!=null) {
            // The background is cleared so the layout's placeholder does not show behind the
            // stored bitmap.
            ImgLogo.setBackground(null);
            ImgLogo.setImageBitmap(bitmap);
        }
        if (!ColorCode.equals("")) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. Any other stored string
            // throws IllegalArgumentException, which is not caught here.
            int convertedColor = Color.parseColor(ColorCode);
            MainLayout.setBackgroundColor(convertedColor);
        }
        // Decides once, in the background, whether this device is a POS.
        PosDeviceDetector.runOnce(null);
        // The routing runs 1000 ms later on the shared handler, unless this screen is gone by then.
        Master.HANDLER.postAtTime(new Runnable() {
            @Override
            public void run() {
                // "-1" is the same missing-id default used on the other screens.
                String MAMOR_ID = Master.PREFERENCES.getString("MAMOR_ID", "-1");

                // The license flag is checked first. Without it, LicenseActivity opens whatever
                // MAMOR_ID holds; with it, a "-1" id goes to LoginActivity and any other id to
                // MainActivity.
                if (Master.PREFERENCES.getBoolean("LicenseIsEntered", false))
                {
                    if (MAMOR_ID.equals("-1")) // Login Page
                    {
                        // Login Activity
                        Intent loginActivity = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(loginActivity);

                        // Finish Activity
                        SplashActivity.this.finish();
                    } else // Main Page
                    {
                        // Main Activity
                        Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(mainActivity);

                        // Finish Activity
                        SplashActivity.this.finish();
                    }
                } else // Get Licence Code From User
                {
                    // License Code Activity
                    Intent lisenceCodeActivity = new Intent(SplashActivity.this, LicenseActivity.class);
                    startActivity(lisenceCodeActivity);
                    // Finish Activity
                    SplashActivity.this.finish();
                }
                // The fade transition applies to whichever of the three screens was just started.
                SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, this, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    protected void onDestroy() {
        // This removes the pending routing before the activity is torn down. Without it, the
        // runnable could still fire and start a screen from a destroyed activity.
        Master.HANDLER.removeCallbacksAndMessages(this);
        super.onDestroy();
    }




}
