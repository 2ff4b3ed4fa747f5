/*
 * Screen with no content of its own; onCreate only runs the base activity's setup.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.os.Bundle;

import com.pellerex.zoobii.ui.BaseActivity;

public class GoogleFenceDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
