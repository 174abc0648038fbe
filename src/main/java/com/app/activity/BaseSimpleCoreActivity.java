/*
 * A plain subclass of SimpleCoreActivity that adds no behaviour of its own.
 */
package com.app.activity;

import android.os.Bundle;

public class BaseSimpleCoreActivity extends SimpleCoreActivity {

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }
}
