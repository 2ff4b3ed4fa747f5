/*
 * Collects an account, name, phone, email and a password typed twice, checks them locally, then
 * sends a registration request and swaps the form for a success panel when the server answers with
 * code 0. bindViews must run in onCreate before any click, since onClick, checkInput and the
 * listener all read the fields it assigns. goRegister checks the network, checkInput and two
 * account-shape rules before it creates an AllRequest, whose result comes back through
 * allListener. The success button hands the account and password back to the caller as a RESULT_OK
 * result and closes the screen.
 */
package com.pellerex.zoobii.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.CharsFilter;
import com.pellerex.zoobii.weight.CharsWithouEmailFilter;

/**
 * 描述：用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the input form; it is hidden once registration succeeds.
	 */
	private ScrollView mSl_register_eidt_panel;
	/**
	 * Shown in place of the form after a code-0 response; its button sends the result back to the
	 * caller.
	 */
	private RelativeLayout mRl_register_success_panel;

	private EditText mEt_register_account, mEt_register_name,
			mEt_register_phone, mEt_register_email, mEt_register_set_pwd,
			mEt_register_confirm_pwd;
	private Button mBtn_register_go, mBtn_register_success;

	/**
	 * The current registration request; it is cancelled and cleared when a new attempt starts and
	 * in onDestroy.
	 */
	private AllRequest allRequest;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no request was started or it was already cleared.
		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		super.init("用户注册", false, "");
		bindViews();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		mSl_register_eidt_panel = (ScrollView) findViewById(R.id.sl_register_eidt_panel);
		mRl_register_success_panel = (RelativeLayout) findViewById(R.id.rl_register_success_panel);

		mEt_register_account = (EditText) findViewById(R.id.et_register_account);
		mEt_register_name = (EditText) findViewById(R.id.et_register_name);
		mEt_register_phone = (EditText) findViewById(R.id.et_register_phone);
		mEt_register_email = (EditText) findViewById(R.id.et_register_email);
		mEt_register_set_pwd = (EditText) findViewById(R.id.et_register_set_pwd);
		mEt_register_confirm_pwd = (EditText) findViewById(R.id.et_register_confirm_pwd);

		// Name, password and confirmation are capped at 15 characters and phone at 11; the account
		// field gets no filter here.
		mEt_register_name.setFilters(new InputFilter[] { new CharsFilter(),
				new InputFilter.LengthFilter(15) });
		mEt_register_phone.setFilters(new InputFilter[] { new CharsFilter(),
				new InputFilter.LengthFilter(11) });
		// Email gets its own character filter and no length cap.
		mEt_register_email
				.setFilters(new InputFilter[] { new CharsWithouEmailFilter() });
		mEt_register_confirm_pwd.setFilters(new InputFilter[] {
				new CharsFilter(), new InputFilter.LengthFilter(15) });
		mEt_register_set_pwd.setFilters(new InputFilter[] { new CharsFilter(),
				new InputFilter.LengthFilter(15) });

		mBtn_register_go = (Button) findViewById(R.id.btn_register_go);
		mBtn_register_success = (Button) findViewById(R.id.btn_register_success);

		mBtn_register_go.setOnClickListener(this);
		mBtn_register_success.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_go:
			goRegister();
			break;
		case R.id.btn_register_success:

			// 注册成功，跳转到登录页
			Intent intent = new Intent();
			// The fields still hold what was submitted, because the form panel is only hidden, not
			// cleared; the caller receives them under the keys register_account and
			// register_password.
			String account = mEt_register_account.getText().toString();
			String psd = mEt_register_set_pwd.getText().toString();

			intent.putExtra("register_account", account);
			intent.putExtra("register_password", psd);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	private void goRegister() {

		// Network is checked first, so no field errors appear while offline.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		}

		if (!checkInput()) {
			return;
		} else {
			// 判断是否可注册
			String account = mEt_register_account.getText().toString().trim();
			// These account-shape checks run only after checkInput passes; each rejects with a
			// toast and sends no request.
			if (CommonUtils.is15Number(account)) {
				CommonUtils.showToast(this, "不能注册15位纯数字账号");
				return;
			}

			if (CommonUtils.is11Number(account)) {
				CommonUtils.showToast(this, "不能注册11位1414开头纯数字账号");
				return;
			}

			// The waiting dialog opened here is dismissed in both listener callbacks.
			showWaitingDialog(this, "正在注册...");
			String name = mEt_register_name.getText().toString().trim();
			String phone = mEt_register_phone.getText().toString().trim();
			String email = mEt_register_email.getText().toString().trim();
			String pwd = mEt_register_set_pwd.getText().toString().trim();

			// Cancelling any earlier request means a second tap replaces the first request instead
			// of adding another.
			if (allRequest != null) {
				allRequest.cancelRequest();
				allRequest = null;
			}
			allRequest = new AllRequest();
			// Attaches allListener under code 142 before the request is sent.
			allRequest.setAllListener(142, allListener);
			allRequest.requestWithPackage2(AllRequestData.getAppRegister(
					account, name, pwd, email, phone));
		}
	}

	/**
	 * Checks fields top to bottom and stops at the first failure, marking only that field; returns
	 * true only when every check passes. Example: with a valid account, name, phone and email and
	 * a 5-character password, the chain reaches the length branch and flags the password field
	 * with the minimum-6 message.
	 */
	private boolean checkInput() {
		String account = mEt_register_account.getText().toString().trim();
		String name = mEt_register_name.getText().toString().trim();
		String phone = mEt_register_phone.getText().toString().trim();
		String email = mEt_register_email.getText().toString().trim();
		String pwd = mEt_register_set_pwd.getText().toString().trim();
		String passwordComfirm = mEt_register_confirm_pwd.getText().toString()
				.trim();

		boolean res = false;
		if (TextUtils.isEmpty(account)) {

			setErrorInEditText(mEt_register_account, "请输入合法账号！");
		} else if (TextUtils.isEmpty(name)) {

			setErrorInEditText(mEt_register_name, "请输入合法名称！");
		} else if (!FBConstants.phoneIsValid(phone)) {

			setErrorInEditText(mEt_register_phone, "请输入合法电话！");
		} else if (!FBConstants.emailIsValid(email)) {

			setErrorInEditText(mEt_register_email, "请输入合法邮箱");
		} else if (TextUtils.isEmpty(pwd)) {

			setErrorInEditText(mEt_register_set_pwd, "请输入合法密码");
		} else if (pwd.length() < 6) {

			setErrorInEditText(mEt_register_set_pwd, "密码最少为6位");
		} else if (!pwd.equals(passwordComfirm)) {

			// Both values are trimmed, so leading or trailing spaces in either password field do
			// not affect the match.
			setErrorInEditText(mEt_register_confirm_pwd, "密码确认与密码不同！");
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * 设置错误信息
	 * 
	 * @param et
	 * @param errorText
	 */
	private void setErrorInEditText(EditText et, String errorText) {
		// Colours the whole message red by spanning it from index 0 to its length, then hands it
		// to setError, which shows it on that field.
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorText);
		ssbuilder.setSpan(fgcspan, 0, errorText.length(), 0);
		et.setError(ssbuilder);
	}

	FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int state, byte[] data) {
			dismissWaitingDialog();
			try {
				// Parses the raw bytes as a RegisterAccountResponse; an unparsable body only
				// prints a stack trace, leaving the form visible with the dialog already closed.
				User.RegisterAccountResponse registerInfo = User.RegisterAccountResponse
						.parseFrom(data);

				// Code 0 means success; any other number is mapped to a message by
				// FBConstants.getErrorText and toasted, with the form left editable for another
				// try.
				if (registerInfo.getCode().getNumber() == 0) {
					mSl_register_eidt_panel.setVisibility(View.GONE);
					mRl_register_success_panel.setVisibility(View.VISIBLE);
				} else {
					CommonUtils.showToast(RegisterActivity.this, FBConstants
							.getErrorText(registerInfo.getCode().getNumber()));
				}

			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			// Request failures close the dialog and show the tip supplied by the request.
			dismissWaitingDialog();
			CommonUtils.showToast(RegisterActivity.this, errorTip);
		}
	};
}
