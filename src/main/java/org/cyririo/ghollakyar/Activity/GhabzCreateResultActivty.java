/*
 * Shows the outcome screen after a bill is created. It reads the person, bill, amount and issuer
 * values from the launching Intent's extras. On the first creation it prints a payment bill
 * through NEWPOS_Util, and it hands ReceiptSmsSender a receipt SMS built from the bill number, the
 * formatted amount and the stored "thanks" text. It then shows the bill number in Persian digits;
 * the home button opens MainActivity and closes this screen, while the back key is ignored.
 */
package org.cyririo.ghollakyar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.NewPOS.NEWPOS_Util;
import org.cyririo.ghollakyar.NewPOS.ReceiptSmsSender;
import org.cyririo.ghollakyar.R;

public class GhabzCreateResultActivty extends BaseActivity {

    /**
     * Each id and amount field keeps 0 when its extra is absent, and a GhabzId of 0 also leaves
     * the bill-number text unset below.
     */
    public long PersonId = 0;
    public long GhollakId = 0;
    public long GhabzId = 0;
    public long EshterakId = 0;
    public long Radif = 0;
    public long GhabzAmount = 0;
    public static int GhabzStateId = 0;
    public String Ehdakonandeh = "";
    public String GholakTypeId = "";
    public String Babat = "";

    /**
     * Static, so the layout reference is shared by every instance and points at the most recently
     * created screen's layout.
     */
    public static LinearLayout MainLayout;
    public static Snackbar snackbar;
    public TextView TxtGhabzId;
    public Button BtnGoHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_create_result);

        MainLayout = findViewById(R.id.layout_main);
        TxtGhabzId = findViewById(R.id.txt_ghabzId);
        BtnGoHome = findViewById(R.id.btn_go_home);

        // خواندن اطلاعات از Intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, nothing is printed or sent and all fields keep their defaults.
        if (bundle != null) {

            if (bundle.containsKey("PersonId")) {
                PersonId = bundle.getLong("PersonId");
            }
            // The "GholakId" extra fills GhollakId, which is the first value passed to the bill
            // printer.
            if (bundle.containsKey("GholakId")) {
                GhollakId = bundle.getLong("GholakId");
            }
            if (bundle.containsKey("GhabzAmount")) {
                GhabzAmount = bundle.getLong("GhabzAmount");
            }
            if (bundle.containsKey("Ehdakonandeh")) {
                Ehdakonandeh = bundle.getString("Ehdakonandeh");
            }
            if (bundle.containsKey("GholakTypeId")) {
                GholakTypeId = bundle.getString("GholakTypeId");
            }
            if (bundle.containsKey("GhabzId")) {
                GhabzId = bundle.getLong("GhabzId");
            }

            // Printed on the first onCreate only; a recreated screen gets the same extras again.
            if (savedInstanceState == null)
                NEWPOS_Util.printGhabzPaymentBill(String.valueOf(GhollakId), Ehdakonandeh, String.valueOf(GhabzAmount), null);
            // The payment-receipt SMS goes once per bill, so a recreated screen does not resend it.
            ReceiptSmsSender.sendIfNeeded(String.valueOf(PersonId), String.valueOf(GhabzId),
                    "قبض شماره " + GhabzId + " به مبلغ " + Lib.formatAmount(String.valueOf(GhabzAmount)) + " ریال ثبت شد\n" + Master.PREFERENCES.getString("thanks", ""));

        }

        // نمایش اطلاعات
        if (GhabzId != 0) {
            // The bill number is converted to Persian digits before display, so a GhabzId of 125
            // shows through Lib.persianNumber rather than as Latin digits.
            TxtGhabzId.setText("شماره قبض: " + Lib.persianNumber(String.valueOf(GhabzId)));
        }


        BtnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting MainActivity and then calling finish removes this screen from the back
                // stack, so it cannot be returned to.
                Intent intent = new Intent(GhabzCreateResultActivty.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Back presses are swallowed, so Back does not close this screen; BtnGoHome is the exit it
     * offers.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
