package com.beltavia.leap2.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen. Only the smallest form for now: it shows nothing and sets no result.
 */
public class SettingsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
