/*
 * Builds a full-width popup from the exit_dialog layout with two buttons: the cancel button closes
 * the popup itself, while the logout button runs the listener the caller passes in.
 */
package com.pellerex.zoobii.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;

public class ExitView extends PopupWindow {
	// 退出按钮
	private Button btn_seting_exit;
	// 取消按钮
	private Button btn_cancel;
	// 信息布局
	private View mMenuView;

	/**
	 * Suppresses the warning for FILL_PARENT, which is deprecated in favour of MATCH_PARENT and
	 * has the same value.
	 */
	@SuppressWarnings("deprecation")
	public ExitView(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a null root, the layout's top-level size attributes go unused; the width and height
		// set below decide the popup's size.
		mMenuView = inflater.inflate(R.layout.exit_dialog, (ViewGroup) null, false);
		btn_seting_exit = (Button) mMenuView.findViewById(R.id.btn_loginout);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		// 取消按钮监听
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 退出登录按钮
		btn_seting_exit.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}
}
