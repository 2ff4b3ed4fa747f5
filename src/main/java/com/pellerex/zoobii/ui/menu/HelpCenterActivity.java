/*
 * Shows the fixed help-center text from a string resource in one TextView.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.BaseActivity;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		init("帮助中心", false, "");
		((TextView) findViewById(R.id.help_center_tv)).setText(R.string.help_center_text);
	}
}
