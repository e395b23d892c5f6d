package com.dalvevex.protractor;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens. Layouts call back(View) from the top bar's return button.
 */
public class BaseActivity extends Activity {

    public void back(View v) {
        finish();
    }
}
