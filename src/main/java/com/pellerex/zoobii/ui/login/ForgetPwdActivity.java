/*
 * Lets a user request a password reset by account and email. onCreate binds the views and click
 * handlers. A tap on the go button runs checkInput, then either shows a no-permission prompt for
 * the "guest" account or, when the network is up, sends a reset request through a fresh
 * AllRequest. The shared allListener hides the waiting dialog and, on a zero result code, swaps
 * the edit panel for the success panel; other codes and failures show a toast. Any pending request
 * is cancelled before a new one is sent and again in onDestroy.
 */
package com.pellerex.zoobii.ui.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.CharsFilters2;

/**
 * 找回密码功能
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_forget_pwd_go_back;
	private ScrollView mSl_forget_password_eidt_panel;
	private RelativeLayout mRl_forget_password_success_panel;
	private EditText mEt_forget_password_account;
	private EditText mEt_forget_password_email; 
	private Button mBtn_forget_password_go;
	/**
	 * Holds the current request; it is replaced on each attempt and cancelled on destroy.
	 */
	private AllRequest allRequest;
	private Button mBtn_forget_password_success;
	//标题栏覆盖
	private RelativeLayout titleBar;
	/**
	 * The most recent guest prompt; a new one is built on each tap.
	 */
	private Prompt prompt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		bindViews();
		//标题栏覆盖
		titleBar = (RelativeLayout) findViewById(R.id.rl_forget_pwd_titlebar);
		int color = getResources().getColor(R.color.main_color);
		titleBar.setBackgroundColor(color);
	}

	private void bindViews() {
		ll_forget_pwd_go_back = (LinearLayout) findViewById(R.id.ll_forget_pwd_go_back);
		mSl_forget_password_eidt_panel = (ScrollView) findViewById(R.id.sl_forget_password_eidt_panel);
		mRl_forget_password_success_panel = (RelativeLayout) findViewById(R.id.rl_forget_password_success_panel);
		mEt_forget_password_account = (EditText) findViewById(R.id.et_forget_password_account);
		mEt_forget_password_email = (EditText) findViewById(R.id.et_forget_password_email);
		mBtn_forget_password_go = (Button) findViewById(R.id.btn_forget_password_go);
		mBtn_forget_password_success = (Button) findViewById(R.id.btn_forget_password_success);
		// Account input passes through CharsFilters2 first, then is capped at 30 characters; the
		// email field gets no filter here.
		mEt_forget_password_account.setFilters(new InputFilter[] { new CharsFilters2(), new InputFilter.LengthFilter(30) });
		ll_forget_pwd_go_back.setOnClickListener(this);
		mBtn_forget_password_go.setOnClickListener(this);
		mBtn_forget_password_success.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_forget_pwd_go_back:// 返回事件
			finish();
			break;
		case R.id.btn_forget_password_go:// 找回去事件
			if (checkInput()) {
				String account = mEt_forget_password_account.getText().toString();
				if(!TextUtils.isEmpty(account)){
					// An account of exactly "guest" (case-sensitive) gets a prompt and no request
					// is sent.
					if(account.equals("guest")){
						experiencePrompt();
					}else{
						findPassword();
					}
				}
			}
			break;
		case R.id.btn_forget_password_success:// 成功返回事件
			finish();
			break;
		}
	}
	
	private void experiencePrompt(){
		// The callback ignores the user's choice, so the prompt only informs.
		prompt = new Prompt(this,"该账户无操作权限!",new DeletePromptResult() {                                                                                                                                                                                
			@Override
			public void result(boolean isDetermine) {
			}
		});
		// Anchored to the title bar with no offset, centred by gravity.
		prompt.showAtLocation(titleBar, Gravity.CENTER, 0, 0);
	}

	// 密码找回
	private void findPassword() {
		// Without a network no waiting dialog is shown and no request is built, so nothing needs
		// dismissing.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在请求...");
			String account = mEt_forget_password_account.getText().toString();
			String email = mEt_forget_password_email.getText().toString();
			// Any earlier request is cancelled and dropped first, so only one stays active.
			if (allRequest != null) {
				allRequest.cancelRequest();
				allRequest = null;
			}
			allRequest = new AllRequest();
			// The listener is registered under state 143 before sending; its callbacks dismiss the
			// waiting dialog shown above.
			allRequest.setAllListener(143, allListener);
			allRequest.requestWithPackage2(AllRequestData.getResetPwd(account, email));
		}
	}

	// 进行数据错误提示
	private boolean checkInput() {
		// The account is checked before the email, so only the first failing field is marked; with
		// an empty account and a bad email, only the account shows an error.
		boolean result = false;
		String account = mEt_forget_password_account.getText().toString();
		String email = mEt_forget_password_email.getText().toString();
		if (TextUtils.isEmpty(account)) {
			setErrorInEditText(mEt_forget_password_account, "请输入账号或者手机号!");
		} else if (!FBConstants.emailIsValid(email)) {
			setErrorInEditText(mEt_forget_password_email, "请输入合法邮箱");
		} else {
			result = true;
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still pending when the activity is destroyed.
		if(allRequest != null){
			allRequest.cancelRequest();
			allRequest = null;
		}
	}

	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int state, byte[] bytes) {
			// Dismissed first so the dialog closes on every outcome, including a parse failure.
			dismissWaitingDialog();
			try {
				User.ResetPwdResponse response = User.ResetPwdResponse.parseFrom(bytes);
				// A code of 0 switches to the success panel; any other number is turned into text
				// by FBConstants.getErrorText.
				if (response.getCode().getNumber() == 0) {
					mSl_forget_password_eidt_panel.setVisibility(View.GONE);
					mRl_forget_password_success_panel.setVisibility(View.VISIBLE);
				} else {
					CommonUtils.showToast(ForgetPwdActivity.this,
							FBConstants.getErrorText(response.getCode().getNumber()));
				}
			} catch (InvalidProtocolBufferException e) {
				// A malformed response is only logged; the user gets no message and stays on the
				// edit panel.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String error) {
			dismissWaitingDialog();
			CommonUtils.showToast(ForgetPwdActivity.this, error);
		}
	};

	private void setErrorInEditText(EditText editText, String text) {
		// 0xffff0000 is opaque red in ARGB, and the span covers the whole message, so the error
		// text shows in red.
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xffff0000);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
		ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
		editText.setError(ssbuilder);
	}

}
