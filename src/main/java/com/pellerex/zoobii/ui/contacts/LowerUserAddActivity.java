/*
 * Form for adding a subordinate account under the group passed in the "contact_bundle" extra.
 * assignViews fills the locked admin field from the "last_user" preference, reads fid and the
 * group name from the bundle, and wires the title bar's save button to setAddAccount.
 * setAddAccount checks the network, runs isCheckInput and sends the protocol 98 request. On a
 * success code, allListener returns RESULT_OK to the caller and finishes.
 */
package com.pellerex.zoobii.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.CharsFilter;

/**
 * 添加下级用户
 */
public class LowerUserAddActivity extends BaseActivity {

	private EditText edAdmin, edGroupName, edLoginName, edPwd, edAddGroupName, edUserName, edPhone, edEmail;
	/**
	 * Filled by isCheckInput from the trimmed field texts just before each request and then passed
	 * to AllRequestData.setAddNextAccount.
	 */
	private String pwd, orgName, addorgName, name, account, phone, email;
	private long fid;
	
	private AllRequest allRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loweruser_add);

		super.init("添加下级用户", false, "保存");
		
		assignViews();
	}

	private void assignViews() {
		edAdmin = (EditText) findViewById(R.id.loweruser_edAdmin);
		edGroupName = (EditText) findViewById(R.id.loweruser_edGroupName);
		edLoginName = (EditText) findViewById(R.id.loweruser_edLoginName);
		
		// Login names are limited to 15 characters and also pass through CharsFilter while being
		// typed.
		InputFilter[] filter = { new CharsFilter(), new InputFilter.LengthFilter(15) };
		edLoginName.setFilters(filter);
		
		edPwd = (EditText) findViewById(R.id.loweruser_edPwd);
		edAddGroupName = (EditText) findViewById(R.id.loweruser_edAddGroupName);
		edUserName = (EditText) findViewById(R.id.loweruser_edUserName);
		edPhone = (EditText) findViewById(R.id.loweruser_edPhone);
		edEmail = (EditText) findViewById(R.id.loweruser_edEmail);

		edAdmin.setText(CommonUtils.getPreference("last_user", String.class));	
		edAdmin.setEnabled(false);
		
		// The caller must supply this bundle; a missing "fid" reads as 0, and an empty or missing
		// group name falls back to the business string.
		Bundle b = this.getIntent().getBundleExtra("contact_bundle");
		fid = b.getLong("fid");
		if(!TextUtils.isEmpty(b.getString("GroupName"))){
			edGroupName.setText(b.getString("GroupName"));
		}else{
			edGroupName.setText(this.getString(R.string.business));
		}
		
		main_right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAddAccount();
			}
		});
	}

	/**请求监听*/
	FBAllListener allListener = new FBAllListener() {
		
		@Override
		public void onSuccessedResponse(int protocol, byte[] data) {
			dismissWaitingDialog();
			
			try {
				if (protocol == 98) {
					UserQuick.AddNextAccountInfoResponse response = UserQuick.AddNextAccountInfoResponse.parseFrom(data);
					if(response.getCode().getNumber() == 0){
						CommonUtils.showToast(mContext, "添加下级列表成功!");
						setResult(Activity.RESULT_OK, getIntent());
						finish();
					}else{
						CommonUtils.showToast(mContext, FBConstants.getErrorText(response.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailResponse(String error) {
			dismissWaitingDialog();
			CommonUtils.showToast(LowerUserAddActivity.this, error);
		}
	};
	/**
	 * Assigned during field initialisation, before onCreate; allListener reads it only when a
	 * reply arrives, so it is set by then.
	 */
	private Context mContext = this;
	/**
	 * 判断输入是否规范
	 */
	private boolean isCheckInput() {
		// All fields are read and stored first, then the rules run in order and only the first one
		// that fails shows a toast. Example: a 5-character password passes the empty check, fails
		// length < 6, and returns false without checking the rest.
		boolean isOK = false;
		pwd = edPwd.getText().toString().trim();
		orgName = edGroupName.getText().toString().trim();
		addorgName = edAddGroupName.getText().toString().trim();
		name = edUserName.getText().toString().trim();
		account = edLoginName.getText().toString().trim();
		phone = edPhone.getText().toString().trim();
		email = edEmail.getText().toString().trim();
		
		if (TextUtils.isEmpty(pwd)) {
			CommonUtils.showToast(mContext, "密码不能为空!");
		} else if (pwd.length() < 6) {
			CommonUtils.showToast(mContext, "密码不能小于6位!");
		} else if (TextUtils.isEmpty(orgName)) {
			CommonUtils.showToast(mContext, "当前组织名称不能为空!");
		} else if (TextUtils.isEmpty(addorgName)) {
			CommonUtils.showToast(mContext, "所在组织名称不能为空!");
		} else if (TextUtils.isEmpty(name)) {
			CommonUtils.showToast(mContext, "下级用户名称不能为空!");
		} else if (TextUtils.isEmpty(account)) {
			CommonUtils.showToast(mContext, "下级登录账号名称不能为空!");
		} else if (CommonUtils.is15Number(account)) {
			CommonUtils.showToast(this, "账户不能为15位纯数字");
		} else if (CommonUtils.is11Number(account)) {
			CommonUtils.showToast(this, "账户不能为11位1414开头纯数字");
		}else if (!FBConstants.phoneIsValid(phone)) {
			CommonUtils.showToast(this, "请输入正确的手机号码");
		} else if (!FBConstants.emailIsValid(email)) {
			CommonUtils.showToast(this, "请输入正确的邮箱名称");
		} else {
			isOK = true;
		}
		
		return isOK;
	}
	
	/**
	 * 添加下级账户
	 */
	private void setAddAccount() {
		 if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			 CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		 } else {
			 if (isCheckInput()) {
				 showWaitingDialog(this, "正在请求数据");
				 // Cancels any earlier pending add before a new one is sent, so a second tap on
				 // save replaces the first request.
				 if (allRequest != null) {
					 allRequest.cancelRequest();
				 }
				 allRequest = new AllRequest();
				 allRequest.setAllListener(98, allListener);
				 byte[] data = AllRequestData.setAddNextAccount(fid, pwd, orgName, addorgName, name, account, phone, email);
				 allRequest.requestWithPackage2(data);
			 } 
		 }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending request when the screen closes.
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
	}

}
