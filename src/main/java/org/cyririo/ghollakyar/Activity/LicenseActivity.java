/*
 * Trims the typed code, passes it through Lib.englishNumber, and rejects it when it is empty or
 * the network is unreachable. Otherwise it POSTs the code to Master.CheckLicense_URL and disables
 * the button until the server answers. On an answer with IsSuccess true, the preferences are
 * written and the screen is replaced by LoginActivity. Any other answer, or a network error, shows
 * a bottom message and re-enables the button so the user can try again.
 */
package org.cyririo.ghollakyar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;

/**
 * Asks for the licence code and has the server check it. Only an accepted code is stored
 * ("LicenseIsEntered", "LicenseCode") and leads on to LoginActivity.
 */
public class LicenseActivity extends BaseActivity {

    private LinearLayout MainLayout;
    private EditText EdtLicenseCode;
    private Button BtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        MainLayout = (LinearLayout) findViewById(R.id.layout_main);
        EdtLicenseCode = (EditText) findViewById(R.id.edt_licenseCode);
        BtnSubmit = (Button) findViewById(R.id.btn_submit);

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed before the empty check, so a field holding only spaces
                // counts as empty.
                String code = Lib.englishNumber(EdtLicenseCode.getText().toString().trim());
                if (code.isEmpty())
                    Lib.bottomErrorMessage(MainLayout, "کد لایسنس را وارد کنید");
                else if (!Lib.isNetworkReachable(LicenseActivity.this))
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                else
                    Check_License(code);
            }
        });
    }

    private void Check_License(final String code) {
        // This stops a second tap from queueing a duplicate check while one is pending. Both the
        // success and error listeners turn the button back on.
        BtnSubmit.setEnabled(false);
        JsonObjectRequest request = ApiRequests.jsonObjectPost(Master.CheckLicense_URL(),
                ApiRequests.body().str("LicenseCode", code).build(),
                response -> {
                    BtnSubmit.setEnabled(true);
                    // optBoolean defaults to false, so a missing or non-boolean IsSuccess is
                    // treated as a rejected code.
                    if (response.optBoolean("IsSuccess", false)) {
                        // LoginActivity later reads LicenseCode from this same PREFERENCES object
                        // and sends it with every login.
                        Master.PREFERENCES.edit()
                                .putBoolean("LicenseIsEntered", true)
                                .putString("LicenseCode", code)
                                .apply();
                        startActivity(new Intent(LicenseActivity.this, LoginActivity.class));
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the login screen does not return here.
                        finish();
                    } else
                        Lib.bottomErrorMessage(MainLayout, response.optString("Message", "کد لایسنس معتبر نیست"));
                },
                error -> {
                    BtnSubmit.setEnabled(true);
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
                });
        // The request has a 60000 ms timeout and 0 retries, so the POST is sent once. A timeout
        // reaches the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
