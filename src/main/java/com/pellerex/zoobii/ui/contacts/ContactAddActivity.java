/*
 * Shows a form for one contact account and either creates it, edits its name, phone and email, or
 * deletes it on the server. initWeight fills the form from an optional "contact_bundle" extra.
 * Without a bundle, contact_index stays -1 and changeUIStateByRole shows add mode; otherwise it
 * shows a view mode with disabled fields and an edit button. Every request goes through the single
 * allRequest field with a state tag (133 add, 132 update, 8 delete). allListener parses the
 * matching protobuf response and passes its code to getSuccessedResponse, which finishes with
 * RESULT_OK on code 0.
 */
package com.pellerex.zoobii.ui.contacts;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pellerex.zoobii.weight.CharsFilter;
import com.pellerex.zoobii.weight.CharsWithouEmailFilter;

public class ContactAddActivity extends BaseActivity implements View.OnClickListener {

	private AllRequest allRequest;

	private EditText contact_name_textfield;
	private EditText contact_phone_textfield;
	private EditText contact_account_textfield;
	private EditText contact_password_textfield;
	private EditText contact_email_textfield;
	/**
	 * keepBtn is only made visible by the edit button, so saving an edit always follows that
	 * switch.
	 */
	private TextView deleteBtn, keepBtn;
	private Button transBtn;
	private TextView tvUpdata;
	/**
	 * Also the anchor view for both prompt popups.
	 */
	private RelativeLayout titleBar;

	/**
	 * isMySelf compares contact_account and contact_phone with the logged-in values held in MyApp.
	 */
	private String contact_name;
	private String contact_account;
	private String contact_email;
	private String contact_phone;
	/**
	 * -1 means add mode. A bundle without "contact_id" still yields 0 from Bundle.getInt, which
	 * counts as an existing contact.
	 */
	private int contact_index;
	/**
	 * Kept in a field so onDestroy can dismiss the delete confirmation if it is still showing.
	 */
	private PopupWindow promptPopu;
	LinearLayout pwdPanel;
	private Prompt prompt;
	/**
	 * Passed unchanged to the add request; it stays 0 when no bundle is given.
	 */
	int theRole;
	private ImageView ivSave;
	private LinearLayout llBack;
	private TextView tvStar1, tvStar3, tvStar4, tvStar5;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_add);

		initWeight();

		changeUIStateByRole();
	}

	/**
	 * 初始化控件
	 */
	public void initWeight() {

		titleBar = (RelativeLayout) findViewById(R.id.rl_contact_add_titlebar);
		int titleColor = getResources().getColor(R.color.main_color);
		titleBar.setBackgroundColor(titleColor);
		contact_name_textfield = (EditText) findViewById(R.id.contact_name_textfield);
		contact_phone_textfield = (EditText) findViewById(R.id.contact_phone_textfield);
		contact_account_textfield = (EditText) findViewById(R.id.contact_account_textfield);
		contact_email_textfield = (EditText) findViewById(R.id.contact_email_textfield);
		contact_password_textfield = (EditText) findViewById(R.id.contact_password_textfield);

		tvStar1 = (TextView) findViewById(R.id.activity_contact_add_star1);
		tvStar3 = (TextView) findViewById(R.id.activity_contact_add_star3);
		tvStar4 = (TextView) findViewById(R.id.activity_contact_add_star4);
		tvStar5 = (TextView) findViewById(R.id.activity_contact_add_star5);
		// Name is capped at 30 characters and phone at 11; the account and password fields get no
		// filter here.
		contact_name_textfield.setFilters(new InputFilter[] { new CharsFilter(),
				new InputFilter.LengthFilter(30) });
		contact_phone_textfield.setFilters(new InputFilter[] {
				new CharsFilter(), new InputFilter.LengthFilter(11) });
		contact_email_textfield
				.setFilters(new InputFilter[] { new CharsWithouEmailFilter() });
		pwdPanel = (LinearLayout) findViewById(R.id.ll_password_panel);
		llBack = (LinearLayout) findViewById(R.id.ll_contact_add_go_back);
		llBack.setOnClickListener(this);
		
		tvUpdata = (TextView) findViewById(R.id.tv_contact_add_updata);
		ivSave = (ImageView) findViewById(R.id.iv_contact_add_save);
		tvUpdata.setOnClickListener(this);
		ivSave.setOnClickListener(this);

		deleteBtn = (TextView) findViewById(R.id.contact_delete_button);
		transBtn = (Button) findViewById(R.id.contact_trans_button);
		keepBtn = (TextView) findViewById(R.id.contact_keep_button);
		deleteBtn.setOnClickListener(this);
		transBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);

		// Set before reading the bundle so the add-mode sentinel holds when no bundle is passed.
		contact_index = -1;
		Bundle bundle = getIntent().getBundleExtra("contact_bundle");
		if (bundle != null) {
			contact_account = bundle.getString("contact_account");
			contact_phone = bundle.getString("contact_phone");
			contact_email = bundle.getString("contact_email");
			contact_name = bundle.getString("contact_name");
			contact_index = bundle.getInt("contact_id");
			// 档案角色
			theRole = bundle.getInt("contact_role");
			contact_name_textfield.setText(contact_name);
			contact_phone_textfield.setText(contact_phone);
			contact_account_textfield.setText(contact_account);
			contact_email_textfield.setText(contact_email);
			// With an account in the bundle, the password panel and the stars are hidden. Without
			// one, the panel is shown so a password can be entered for doSaveRequest, which
			// validates it.
			if (!TextUtils.isEmpty(contact_account)) {// 添加联系人 不添加子账号
				tvStar1.setVisibility(View.GONE);
				tvStar3.setVisibility(View.GONE);
				tvStar4.setVisibility(View.GONE);
				tvStar5.setVisibility(View.GONE);
				pwdPanel.setVisibility(View.GONE);
			} else {// 添加子账号
				pwdPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 修改界面按钮状态
	 */
	private void changeUIStateByRole() {
		if (contact_index == -1) {
			ivSave.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
			tvUpdata.setVisibility(View.GONE);
		} else {
			// In view mode, delete is hidden in three cases: the account equals the stored
			// "last_user", the current user is not admin, or an admin is viewing their own record
			// per isMySelf.
			ivSave.setVisibility(View.GONE);
			tvUpdata.setVisibility(View.VISIBLE);
			contact_account_textfield.setEnabled(false);
			contact_name_textfield.setEnabled(false);
			contact_phone_textfield.setEnabled(false);
			contact_email_textfield.setEnabled(false);
			String lastUser = CommonUtils.getPreference(
					"last_user", String.class);
			if (lastUser.equals(contact_account_textfield.getText()
					.toString().trim())) {
				deleteBtn.setVisibility(View.GONE);
			}
			if (CommonUtils.isAdmin()) {
				if (theRole == 0) {
				}
				if (isMySelf()) {
					deleteBtn.setVisibility(View.GONE);
				}
			} else {
				deleteBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 是否是自己的信息
	 * 
	 * @return
	 */
	private boolean isMySelf() {
		boolean isMySelf = false;
		// Both values must be present and both must match. Example: a matching account with a
		// different current phone returns false.
		if (contact_account == null || contact_phone == null) {
			return false;
		}
		String currentPhone = MyApp.getInstance().currentPhone;
		String currentAccount = MyApp.getInstance().currentAccount;
		if (TextUtils.equals(contact_account, currentAccount)
				&& TextUtils.equals(contact_phone, currentPhone)) {
			isMySelf = true;
		}
		return isMySelf;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 删除按钮
		 */
		case R.id.contact_delete_button:
			delPrompt();
			break;
		/**
		 * 保存按钮
		 */
		case R.id.contact_keep_button:
			// Validates with false, so the password is not checked; updataRequest does not send
			// one. A non-admin only gets a no-permission prompt and nothing is sent.
			if (checkInputIsValid(false)) {
				if (!CommonUtils.isAdmin()) {
					experiencePrompt();
				} else {
					updataRequest();
				}
			}
			break;
		case R.id.iv_contact_add_save:// 添加
			// Validation runs inside doSaveRequest, after the network check.
			doSaveRequest();
			break;
		case R.id.ll_contact_add_go_back:// 返回按钮
			finish();
			break;
		case R.id.tv_contact_add_updata:// 修改按钮
			// Switches to edit mode. Name, phone and email become editable, while the account
			// field stays disabled and is sent unchanged as the account in updataRequest.
			deleteBtn.setVisibility(View.GONE);
			keepBtn.setVisibility(View.VISIBLE);
			contact_name_textfield.setEnabled(true);
			contact_phone_textfield.setEnabled(true);
			contact_email_textfield.setEnabled(true);
			tvStar1.setVisibility(View.INVISIBLE);
			tvStar3.setVisibility(View.VISIBLE);
			tvStar4.setVisibility(View.VISIBLE);
			tvStar5.setVisibility(View.VISIBLE);
			tvUpdata.setVisibility(View.GONE);
			break;
			default:
				break;
		}
	}

	// 体验账号提示
	private void experiencePrompt() {
		// The callback ignores the result. The prompt is stored in prompt, not promptPopu, so
		// onDestroy does not dismiss it.
		prompt = new Prompt(ContactAddActivity.this, "该用户没有权限",
				new DeletePromptResult() {

					@Override
					public void result(boolean result) {
					}
				});
		prompt.showAtLocation(titleBar, Gravity.CENTER, 0, 0);
	}

	/**
	 * 删除联系人提示
	 */
	private void delPrompt() {
		promptPopu = new Prompt(this, "你确认删除此联系人",
				new DeletePromptResult() {

					@Override
					public void result(boolean result) {
						// Only a positive answer sends the delete request; any other answer does
						// nothing.
						if (result) {
							doDeleteRequest();
						}
					}
				});
		promptPopu.showAtLocation(titleBar, Gravity.CENTER, 0, 0);
	}

	/**
	 * 判断输入手机号，账户，密码，姓名，email 是否符合要求
	 */
	private Boolean checkInputIsValid(boolean isAccount) {
		// Checks run in a fixed order and stop at the first failure with a single toast. The
		// account field uses the same name rule as the name field, then is rejected if is15Number
		// or is11Number flags it.
		if (!FBConstants.phoneIsValid(contact_phone_textfield.getText()
				.toString())) {
			CommonUtils.showToast(this, "请输入正确的手机号码");
			return false;
		}
		if (!FBConstants.contactNameIsValid(contact_account_textfield.getText()
				.toString())) {
			CommonUtils.showToast(this, "请输入正确的账户名");
			return false;
		}
		if (CommonUtils.is15Number(contact_account_textfield.getText()
				.toString())) {
			CommonUtils.showToast(this, "账户不能为15位纯数字");
			return false;
		}
		if (CommonUtils.is11Number(contact_account_textfield.getText()
				.toString())) {
			CommonUtils.showToast(this, "账户不能为11位1414开头纯数字");
			return false;
		}

		if (!FBConstants.emailIsValid(contact_email_textfield.getText()
				.toString())) {
			CommonUtils.showToast(this, "请输入正确的邮箱名称");
			return false;
		}
		if (isAccount) {
			// Only checked when adding: "12345" fails on length before deviceNumIsValid is tried.
			if (contact_password_textfield.getText().toString().length() < 6) {
				CommonUtils.showToast(this, "密码必须要不小于6位");
				return false;
			}
			if (!FBConstants.deviceNumIsValid(contact_password_textfield.getText().toString())) {
				CommonUtils.showToast(this, "请正确输入密码");
				return false;
			}
		}

		if (!FBConstants.contactNameIsValid(contact_name_textfield.getText()
				.toString())) {
			CommonUtils.showToast(this, "请输入正确的姓名");
			return false;
		}

		return true;
	}

	/**
	 * 保存联系人
	 */
	private void doSaveRequest() {
		// With no network, the user sees only the network hint, even if fields are invalid.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		}

		// 参数校验
		if (!checkInputIsValid(true)) {
			return;
		}
		showWaitingDialog(this, "正在请求...");

		String contactName = contact_name_textfield.getText().toString();
		String contactPhone = contact_phone_textfield.getText().toString();
		String contactAccount = contact_account_textfield.getText().toString();
		String contactPassowrd = contact_password_textfield.getText()
				.toString();
		String contactEmail = contact_email_textfield.getText().toString();
		// The acting account comes from the "user_to_next" preference and is passed first to
		// getAddAccount along with theRole.
		String user = CommonUtils.getPreference("user_to_next",
				String.class);

		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		// Tag 133 routes the reply to the AddAccountResponse branch in allListener.
		allRequest.setAllListener(133, allListener);
		allRequest.requestWithPackage2(AllRequestData
				.getAddAccount(user, contactAccount, contactPassowrd, contactName, contactPhone, contactEmail, theRole));
	}

	/**
	 * 删除联系人
	 */
	private void doDeleteRequest() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		}

		showWaitingDialog(this, "正在请求...");
		// Deletes by the account field's text under the "user_to_next" user; no input validation
		// is done before sending.
		String userAccount = CommonUtils
				.getPreference("user_to_next", String.class);
		String contact_accounts = contact_account_textfield.getText()
				.toString();

		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(8, allListener);

		allRequest.requestWithPackage2(AllRequestData.getDelContact(userAccount,
				contact_accounts));
	}

	private void updataRequest() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		}

		showWaitingDialog(this, "正在修改...");

		String account = contact_account_textfield.getText().toString();
		String contactName = contact_name_textfield.getText().toString();
		String contactPhone = contact_phone_textfield.getText().toString();
		String contactEmail = contact_email_textfield.getText().toString();
		String contactDescribe = "";

		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
		allRequest = new AllRequest();
		// Tag 132 makes allListener parse the reply as PWDResponse.
		allRequest.setAllListener(132, allListener);

		allRequest.requestWithPackage2(AllRequestData.getUpdataRequest(account,
				contactName, contactEmail, contactPhone, contactDescribe));
	}

	/**
	 * 异步请求回调
	 */
	FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int state, byte[] data) {
			dismissWaitingDialog();
			try {
				// 修改联系人
				if (state == 132) {
					User.PWDResponse response = User.PWDResponse
							.parseFrom(data);
					getSuccessedResponse(state, response.getCode().getNumber());
				}
				// 添加联系人
				else if (state == 133) {
					User.AddAccountResponse response = User.AddAccountResponse
							.parseFrom(data);
					getSuccessedResponse(state, response.getCode().getNumber());
				}
				// 删除联系人
				else if (state == 8) {
					User.ResponseDeleteContact response = User.ResponseDeleteContact
							.parseFrom(data);
					getSuccessedResponse(state, response.getCode().getNumber());
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			CommonUtils.showToast(ContactAddActivity.this, errorTip);
		}
	};

	/**
	 * 异步回调
	 */
	public void getSuccessedResponse(int state, int code) {
		// Delete (state 8) succeeds without a toast, and all three states then set RESULT_OK and
		// finish. A nonzero code is turned into text by FBConstants.getErrorText and the form
		// stays open.
		if (code == 0) {

			if (state == 133) {
				CommonUtils.showToast(this, "添加成功");

			} else if (state == 132) {
				CommonUtils.showToast(this, "修改成功");
			}
			doSuccessedNotify();
			finish();
		} else {
			CommonUtils.showToast(this, FBConstants.getErrorText(code));
		}
	}

	/**
	 * Returns the launching intent unchanged as the result data.
	 */
	private void doSuccessedNotify() {
		setResult(RESULT_OK, getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending work stops when the activity goes away, and only the delete confirmation is
		// dismissed here.
		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
		if (promptPopu != null && promptPopu.isShowing()) {
			promptPopu.dismiss();
		}
	}
}
