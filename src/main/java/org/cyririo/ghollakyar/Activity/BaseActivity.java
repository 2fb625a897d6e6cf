package org.cyririo.ghollakyar.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat base of the app's screens (fragment manager, result launchers, Material sheets). */
public class BaseActivity extends AppCompatActivity {
}
