/*
 * Trims both fields, passes them through Lib.englishNumber, checks that neither is empty and that
 * the network is reachable, then POSTs them with the stored LicenseCode to Master.Login_URL. A
 * login counts only when IsSuccess is true and a Data object is present. Its fields are written to
 * PREFERENCES before PicDownloader runs. Both the completion and error callbacks of the download
 * lead to Open_Main, so a failed download still opens the home screen. MainOpened makes sure
 * MainActivity is started at most once.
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
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.R;
import org.json.JSONObject;

/**
 * The agent's login. On success the agent and the charity's settings are stored, the charity's
 * images are fetched, and MainActivity opens.
 */
public class LoginActivity extends BaseActivity {

    private LinearLayout MainLayout;
    private EditText EdtUserName, EdtPassword;
    private Button BtnLogin;
    /**
     * This flag is set on the first Open_Main call. It stops a second MainActivity from starting
     * if the download listener reports more than once.
     */
    private boolean MainOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        MainLayout = findViewById(R.id.layout_main);
        EdtUserName = findViewById(R.id.edt_userName);
        EdtPassword = findViewById(R.id.edt_password);
        BtnLogin = findViewById(R.id.btn_login);

        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password goes through englishNumber too, so it is sent in the same
                // normalized form as the user name.
                String userName = Lib.englishNumber(EdtUserName.getText().toString().trim());
                String password = Lib.englishNumber(EdtPassword.getText().toString().trim());
                if (userName.isEmpty() || password.isEmpty())
                    Lib.bottomErrorMessage(MainLayout, "نام کاربری و رمز عبور را وارد کنید");
                else if (!Lib.isNetworkReachable(LoginActivity.this))
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                else
                    Login(userName, password);
            }
        });
    }

    private void Login(String userName, String password) {
        // The button stays disabled while the request is pending and is re-enabled by both
        // listeners.
        BtnLogin.setEnabled(false);
        JsonObjectRequest request = ApiRequests.jsonObjectPost(Master.Login_URL(),
                ApiRequests.body().str("UserName", userName).str("Password", password)
                        .str("LicenseCode", Master.PREFERENCES.getString("LicenseCode", "")).build(),
                response -> {
                    BtnLogin.setEnabled(true);
                    JSONObject data = response.optJSONObject("Data");
                    // A response with IsSuccess true but no Data object is still a failure. The
                    // server's Message, or a fallback text, is shown.
                    if (!response.optBoolean("IsSuccess", false) || data == null) {
                        Lib.bottomErrorMessage(MainLayout, response.optString("Message", "نام کاربری یا رمز عبور اشتباه است"));
                        return;
                    }
                    // MAMOR_ID is stored as the text of optLong, so a missing MamorId becomes "0",
                    // not the "-1" default that other screens use when the key is absent. A
                    // missing UserId stores 0, and missing settings store empty strings.
                    Master.PREFERENCES.edit()
                            .putString("MAMOR_ID", String.valueOf(data.optLong("MamorId")))
                            .putInt("USER_ID", data.optInt("UserId"))
                            .putString("MAMOR_FULL_NAME", data.optString("FullName", ""))
                            .putString("color", data.optString("color", ""))
                            .putString("thanks", data.optString("thanks", ""))
                            .putString("phone", data.optString("phone", ""))
                            .putString("address", data.optString("address", ""))
                            .putString("social", data.optString("social", ""))
                            .apply();
                    // Both outcomes lead to the same place, so login finishes whether or not the
                    // images arrive.
                    PicDownloader.DownloadPics(LoginActivity.this, new PicDownloader.OnPicsDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Open_Main();
                        }

                        @Override
                        public void onError(String message) {
                            Open_Main();
                        }
                    });
                },
                error -> {
                    BtnLogin.setEnabled(true);
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
                });
        // The request has a 60000 ms timeout and no retries, so the login POST is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /** The images are shown once they are stored; a failed one leaves the placeholder. */
    private void Open_Main() {
        // Only the first call gets past this check. Later calls return at once.
        if (MainOpened)
            return;
        MainOpened = true;
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // Finishing keeps the login screen off the back stack under MainActivity.
        finish();
    }
}
