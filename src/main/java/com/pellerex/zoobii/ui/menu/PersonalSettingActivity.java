/*
 * Loads the signed-in account's contact details into an edit form and submits changes to name,
 * phone, email and password. onCreate binds the views, requests the contact list for the stored
 * family login id and wires the submit button; the reply fills the form from the entry whose
 * account matches the stored last user. Submitting runs checkInput, then shows a no-permission
 * prompt to non-admin accounts or sends the update. Both requests share allRequest and
 * allListener, told apart by index 146 and 132. After an accepted update the form values are
 * copied into MyApp and the activity closes.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class PersonalSettingActivity extends BaseActivity {
    //获取账户信息及提交修改的请求
    private AllRequest allRequest;

    private TextView mTv_personal_setting_account;
    private EditText mEt_personal_setting_name;
    private EditText mEt_personal_setting_phone;
    private EditText mEt_personal_setting_email;
    private EditText mEt_personal_setting_new_psw;
    private EditText mEt_personal_setting_old_psw;
    private Button mBtn_personal_setting_post;

    private Prompt prompt;

    /**
     * Handles both replies: 146 fills the form and 132 confirms the update.
     */
    FBAllListener allListener=new FBAllListener() {
        public void onSuccessedResponse(int index, byte[] buff) {
            dismissWaitingDialog();
            try {
                // Scans every contact entry; a matching account fills the form, a later match
                // overwrites an earlier one, and no match leaves the fields unchanged.
                if(index==146){
                    User.ContactSyncResponse contactSync=User.ContactSyncResponse.parseFrom(buff);
                    if (contactSync.getCode().getNumber() == 0) {
                        // The account saved under the "last_user" preference selects which entry
                        // fills the form.
                        String account = CommonUtils.getPreference("last_user", String.class);
                        for(int i=0;i<contactSync.getContactinfoCount();i++){
                            User.ContactSync sync = contactSync.getContactinfo(i);
                            if (sync.getAccount().equals(account)) {
                                mTv_personal_setting_account.setText(sync.getAccount());
                                mEt_personal_setting_name.setText(sync.getName());
                                mEt_personal_setting_phone.setText(sync.getPhone());
                                mEt_personal_setting_email.setText(sync.getEmail());
                            }
                        }
                    }else{
                        CommonUtils.showToast(PersonalSettingActivity.this, FBConstants.getErrorText(contactSync.getCode().getNumber()));
                    }
                }else if(index == 132){
                    User.PWDResponse pwdResponse =User.PWDResponse.parseFrom(buff);
                    if (pwdResponse.getCode().getNumber() == 0) {
                        // The cached values are updated from the field contents only after the
                        // server accepts the change.
                        MyApp.getInstance().currentName=mEt_personal_setting_name.getText().toString().trim();
                        MyApp.getInstance().currentPhone =mEt_personal_setting_phone.getText().toString().trim();
                        MyApp.getInstance().currentEmail=mEt_personal_setting_email.getText().toString().trim();
                        // A blank new-password field keeps the cached password as it was.
                        String newPsw = mEt_personal_setting_new_psw.getText().toString().trim();
                        if (!TextUtils.isEmpty(newPsw)) {
                            MyApp.getInstance().currentPwd = newPsw;
                        }

                        CommonUtils.showToast(PersonalSettingActivity.this, "修改成功!");
                        // Closes the screen only on success; an error code leaves the form open
                        // for another try.
                        PersonalSettingActivity.this.finish();
                    }else{
                        CommonUtils.showToast(PersonalSettingActivity.this, FBConstants.getErrorText(pwdResponse.getCode().getNumber()));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A reply that fails to parse is only logged, since the dialog is already
                // dismissed.
                e.printStackTrace();
            }
        }

        // Dismisses the waiting dialog and shows the failure text as a toast.
        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(PersonalSettingActivity.this, errorTip);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        // Sets the action bar title through BaseActivity.
        super.init("修改密码",false,"");
		// Views are bound before the request, because the contact reply writes into them.
		bindViews();
    	requestContactList();
        initEvent();
    }

    private void initEvent(){
        mBtn_personal_setting_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so a non-admin only sees the prompt once the input is
                // valid.
                if(checkInput()){
                	if(!CommonUtils.isAdmin()){
            			experiencePrompt();
            		}else{
            			postEditPersonalInfo();
            		}
                }
            }
        });
	}

    /**
     * Only shows the message; the prompt's callback does nothing with the user's choice.
     */
    private void experiencePrompt(){
        prompt=new Prompt(PersonalSettingActivity.this, "该账户无操作权限!", new DeletePromptResult() {

            @Override
            public void result(boolean result) {
            }
        });
        prompt.showAtLocation(mTv_personal_setting_account, Gravity.CENTER, 0, 0);
    }

    private void requestContactList(){
        if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
            CommonUtils.showToast(MyApp.getInstance(), PersonalSettingActivity.this.getString(R.string.network_hints));
        }else{
        	showWaitingDialog(PersonalSettingActivity.this, "获取数据中...");
            if(allRequest != null){
                allRequest.cancelRequest();
            }
            allRequest=new AllRequest();
            // The reply arrives at allListener under index 146.
            allRequest.setAllListener(146,allListener);
            // The request is built from the id stored under the "family_loginid" preference.
            String familyid=CommonUtils.getPreference("family_loginid", String.class);
            allRequest.requestWithPackage2(AllRequestData.getDetailContactSync(familyid));
        }
    }

    private void postEditPersonalInfo(){
        if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
            CommonUtils.showToast(MyApp.getInstance(), this.getString(R.string.network_hints));
        }else{
            showWaitingDialog(this, "正在修改中...");
            String updateAccount = mTv_personal_setting_account.getText().toString().trim();
            String name = mEt_personal_setting_name.getText().toString().trim();
            String phone = mEt_personal_setting_phone.getText().toString().trim();
            String email = mEt_personal_setting_email.getText().toString().trim();
            String newPsw = mEt_personal_setting_new_psw.getText().toString().trim();
            // Cancels a request still pending, such as the initial contact load, before sending
            // the update.
            if(allRequest != null){
                allRequest.cancelRequest();
                allRequest=null;
            }
            allRequest=new AllRequest();
            // The reply arrives at allListener under index 132.
            allRequest.setAllListener(132,allListener);
            // The new password may be blank, since checkInput does not require it. The old
            // password was checked against the session's one, which this request carries.
            allRequest.requestWithPackage2(AllRequestData.getUpdataRequest(updateAccount, name, email, phone, newPsw));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(allRequest != null){
            allRequest.cancelRequest();
            allRequest=null;
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. Name, phone
     * and email must be non-empty and valid, and the old password must be at least 6 characters
     * after trimming and match the session's password.
     */
    private boolean checkInput(){
        boolean result = false;
        String name = mEt_personal_setting_name.getText().toString().trim();
        String phone = mEt_personal_setting_phone.getText().toString().trim();
        String email = mEt_personal_setting_email.getText().toString().trim();
        String newPsd = mEt_personal_setting_new_psw.getText().toString().trim();
        String oldPsd = mEt_personal_setting_old_psw.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            CommonUtils.showToast(this, "姓名不能为空!");
        }else if(TextUtils.isEmpty(phone)){
            CommonUtils.showToast(this, "手机号不能为空!");
        }else if(!FBConstants.phoneIsValid(phone)){
			CommonUtils.showToast(this, "请填写正确的手机号!");
		}else if(TextUtils.isEmpty(email)){
            CommonUtils.showToast(this, "邮箱不能为空!");
        }else if(!FBConstants.emailIsValid(email)){
			CommonUtils.showToast(this, "请填写正确的邮箱!");
		}else if(TextUtils.isEmpty(oldPsd)){
            CommonUtils.showToast(this, "请填写旧的密码");
        }else if(oldPsd.length() < 6){
            CommonUtils.showToast(this, "旧的密码不小于6位!");
        }else if(!oldPsd.equals(MyApp.getInstance().currentPwd)){
            CommonUtils.showToast(this, "旧的密码错误!");
        }else if(TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)
                && TextUtils.isEmpty(email) && TextUtils.isEmpty(newPsd)){
            CommonUtils.showToast(this, "必须有一项修改信息才行");
        }else if (TextUtils.isEmpty(phone)) {
			CommonUtils.showToast(this, "手机号码不可为空,请填写手机号码!");
		} else if (!FBConstants.phoneIsValid(phone)) {
			CommonUtils.showToast(this, "请输入正确格式的手机号码");
		} else if (TextUtils.isEmpty(email)) {
			CommonUtils.showToast(this, "邮箱不可为空,请填写邮箱!");
		} else if (!FBConstants.emailIsValid(email)) {
            CommonUtils.showToast(this, "请输入正确格式的邮箱号码");
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Fills the form from the values cached in MyApp, the same fields an accepted update writes
     * back.
     */
    private void initData() {
        mTv_personal_setting_account.setText(MyApp.getInstance().currentAccount);
        mEt_personal_setting_name.setText(MyApp.getInstance().currentName);
        mEt_personal_setting_phone.setText(MyApp.getInstance().currentPhone);
        mEt_personal_setting_email.setText(MyApp.getInstance().currentEmail);
    }

    /**
     * Every form view comes from activity_personal_setting; requestContactList's reply and
     * checkInput read them.
     */
    private void bindViews(){
        mTv_personal_setting_account = (TextView) findViewById(R.id.tv_personal_setting_account);
        mEt_personal_setting_name = (EditText) findViewById(R.id.et_personal_setting_name);
        mEt_personal_setting_phone = (EditText) findViewById(R.id.et_personal_setting_phone);
        mEt_personal_setting_email = (EditText) findViewById(R.id.et_personal_setting_email);
        mEt_personal_setting_new_psw = (EditText) findViewById(R.id.et_personal_setting_new_psw);
        mEt_personal_setting_old_psw = (EditText) findViewById(R.id.et_personal_setting_old_psw);
        mBtn_personal_setting_post = (Button) findViewById(R.id.btn_personal_setting_post);
    }
}
