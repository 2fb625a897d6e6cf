/*
 * Shows the full name stored at login and wires each of the six buttons to start its own screen.
 * MainActivity stays underneath those screens.
 */
package org.cyririo.ghollakyar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;

/** The home screen: one entry for each screen that starts from here. */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ((TextView) findViewById(R.id.txt_mamorName)).setText(Master.PREFERENCES.getString("MAMOR_FULL_NAME", ""));
        open(R.id.btn_myRequests, MyRequestsActivity.class);
        open(R.id.btn_myGhabz, MyGhabzActivity.class);
        open(R.id.btn_myStreets, MyStreetsActivity.class);
        open(R.id.btn_ghollakList, GhollakListActivity.class);
        open(R.id.btn_tahvilGhollak, TahvilGhollakActivity.class);
        open(R.id.btn_performanceReport, PerformanceReportActivity.class);
    }

    /**
     * The listener starts the given screen class with no extras. Each tap starts a new instance.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
