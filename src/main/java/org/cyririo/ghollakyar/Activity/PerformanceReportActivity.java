/*
 * Menu screen that shows a stored logo and opens one of two report screens, RequestReportActivity
 * or GhabzReportActivity, or goes back.
 */
package org.cyririo.ghollakyar.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;

public class PerformanceReportActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_performance_report);

        Button             BtnRequest   =   findViewById(R.id.btn_request);
        Button             BtnGhabz     =   findViewById(R.id.btn_ghabz);
        RelativeLayout     LayoutBack   =   findViewById(R.id.layout_back);
        ImageView          ImgLogo      =   findViewById(R.id.img_logo);

        // The logo is read through PicDownloader under the key "logo". When it returns null, the
        // image from the layout stays.
        Bitmap bitmap  =  PicDownloader.getImageFromSharedPreferences(PerformanceReportActivity.this,"logo");

        if (bitmap!=null)
            ImgLogo.setImageBitmap(bitmap);


        // Report screens are started without finishing this one, so pressing back from them
        // returns here.
        BtnRequest.setOnClickListener(a_view -> startActivity(new Intent(PerformanceReportActivity.this, RequestReportActivity.class)));

        BtnGhabz.setOnClickListener(a_view -> startActivity(new Intent(PerformanceReportActivity.this, GhabzReportActivity.class)));

        LayoutBack.setOnClickListener(a_view -> onBackPressed());

    }


}
