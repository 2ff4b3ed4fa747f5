/*
 * Runs the login screen: it fills the form from saved preferences, then either tries automatic
 * login at once or first asks the server for an app update, depending on the app's name. Requests
 * go through one shared AllRequest whose replies all arrive in allListener, which branches on the
 * command id: 1 for login, 163 for the update check. A successful login copies the account details
 * into MyApp and preferences, opens HomeActivity and finishes this screen. An update reply opens a
 * popup that downloads the new package and then launches the system installer. The waiting dialog
 * and the static isLogin flag are shared by these steps.
 */
package com.pellerex.zoobii.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.net.ResponseCode;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.HomeActivity;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.io.File;

/**
 * 登录 界面。
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent传递参数
     */
    public static final String FROM_LOGIN_OUT = "from_login_out";
    /**
     * true 已经在登录界面,false反之
     */
    public static boolean isLogin = false;
    /**
     * 记住密码
     */
    private CheckBox ckb_keep_pwd;
    /**
     * 自动登录
     */
    private CheckBox ckb_auto_login;
    /**
     * 登录
     */
    private Button btn_login;
    /**
     * 请求网络数据
     */
    private AllRequest allRequest;
    /**
     * 线程等待
     */
    private CustomProgressDialog progressDialog;
    /**
     * 已经退出登录
     */
    private boolean isFromLoginOut = false;
    /**
     * 体验登录
     */
    private TextView myexperience;
    /**
     * 密码
     */
    private EditText txt_pwd;
    /**
     * 用户名
     */
    private EditText txt_user;
    /**
     * 清空用户名、清空密码
     */
    ImageView iv_clearUserName, iv_clearPassword;
    /**扫码二维*/
    private ImageView ivScanning;
    /**
     * 注册、找回密码
     */
    private TextView tvRegistered, tvForgotpwd;

    /**
     * Views of the update popup. They are reassigned each time showPopupWindow inflates its
     * layout, and downloadApk later updates the same views.
     */
    private TextView mTvTitle, mTvContent, mTvCancle, mTvSure;
    private View views;
    private PopupWindow mPwAddRecord;
    /**
     * Bound to the top bar view, which is the same view initView restyles as loginTop. Its text is
     * replaced when an update is found.
     */
    private TextView tvUpdate;
    private TextView mTvVersion;

    /**
     * If the launching intent carries EXIT=true, the activity finishes without building the UI.
     * Otherwise the form is restored from preferences: keep_pwd decides whether a saved password
     * is filled in, and autologin only sets the checkbox here. The actual automatic login happens
     * in getDataFromSharedPreferences, which runs either at once or after the update check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyThemeBlue);
        setContentView(R.layout.activity_login);
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {
            isFromLoginOut = getIntent().getBooleanExtra(FROM_LOGIN_OUT,
                    false);

            initView();

            String userName = CommonUtils.getPreference("last_user",
                    String.class);
            String password = CommonUtils.getPreference(
                    "last_user_password", String.class);
            boolean keep_password = CommonUtils.getPreference(
                    "keep_pwd", Boolean.class);
            ckb_keep_pwd.setChecked(keep_password);
            // A last_user of "guest" means the previous session was the experience login. In that
            // case the field is filled from last_account, the text last typed in the user box, and
            // last_pwd, instead of showing the guest name.
            if (!TextUtils.isEmpty(userName) && userName.equals("guest")) {
                String account = CommonUtils.getPreference(
                        "last_account", String.class);
                String pwd = CommonUtils.getPreference("last_pwd",
                        String.class);
                txt_user.setText(account);
                if (!TextUtils.isEmpty(pwd) && keep_password) {
                    txt_pwd.setText(pwd);
                }
            } else {
                if (!TextUtils.isEmpty(userName)) {
                    txt_user.setText(userName);
                }
                if (!TextUtils.isEmpty(password) && keep_password) {
                    txt_pwd.setText(password);
                }
            }
            boolean autoLogin = CommonUtils.getPreference(
                    "autologin", Boolean.class);
            ckb_auto_login.setChecked(autoLogin);
            // For two specific app names the update check is skipped and auto-login is tried at
            // once. Every other name checks for an update first, and auto-login then runs only if
            // the server reports no update URL.
            if (CommonUtils.getAppName(this).equals("天绘定位管家") || CommonUtils.getAppName(this).equals("长物科技")) {
                getDataFromSharedPreferences();
            } else {
                checkUpdate();
            }
        }
    }

    /**
     * 通过地址下载安装包并打开安装
     */
    @SuppressWarnings("deprecation")
    private void downloadFileByUrl(String url) {
        // Downloads with a separate AsyncServer to a fixed file at the external storage root. When
        // the download ends, the package installer is opened on that file.
        showWaitingDialog(this, "正在努力新版版本下载ing...");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(new AsyncServer());

        Uri uri = Uri.parse(url);
        CommonUtils.LogKevin("登录模块", "下载的地址:" + url, this);
        AsyncHttpRequest get = new AsyncHttpRequest(uri, "GET");
        String fileName = Environment.getExternalStorageDirectory()
                + "/zoobii.apk";
        CommonUtils.LogKevin("登录模块", "下载的文件名:" + fileName, this);
        asyncHttpClient.executeFile(get, fileName,
                new AsyncHttpClient.FileCallback() {

                    @Override
                    public void onCompleted(Exception e,
                                            AsyncHttpResponse source, File result) {
                        dismissWaitingDialog();
                        // This error branch does not return, so the install intent below still
                        // fires whenever a file exists at the target path.
                        if (e != null) {
                            CommonUtils.showToast(getApplicationContext(),
                                    "下载资源有问题,请前往百度应用市场下载");
                        }
                        if (result != null && result.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 设置intent的data和Type属性。
                            intent.setDataAndType(Uri.parse("file://"
                                            + result.getAbsolutePath()),
                                    "application/vnd.android.package-archive");
                            // 跳转
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 初始化UI
     */
    private void initView() {
        tvUpdate= (TextView) findViewById(R.id.view_login_topbar);
         mTvVersion= (TextView) findViewById(R.id.tv_login_activity_version);
        // Builds the label from the version name and version code, e.g. name N and code C give
        // "V.NA (C)".
        mTvVersion.setText("V."+MyApp.getInstance().getAppVersionName() + "A ("
                + MyApp.getInstance().getAppVersion() + ")");
        txt_user = (EditText) findViewById(R.id.txt_user);
        txt_pwd = (EditText) findViewById(R.id.txt_pwd);
        ckb_keep_pwd = (CheckBox) findViewById(R.id.ckb_keep_pwd);
        ckb_auto_login = (CheckBox) findViewById(R.id.ckb_auto_login);
        myexperience = (TextView) findViewById(R.id.login_myexperience);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_clearUserName = (ImageView) findViewById(R.id.iv_clear_username);
        iv_clearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        ivScanning= (ImageView) findViewById(R.id.activity_login_ivscanning);
        tvRegistered = (TextView) findViewById(R.id.activity_login_tvregistered);
        tvForgotpwd= (TextView) findViewById(R.id.activity_login_forgotpwd);


        ivScanning.setOnClickListener(this);
        ckb_auto_login.setOnClickListener(this);
        tvRegistered.setOnClickListener(this);
        tvForgotpwd.setOnClickListener(this);


        // Any IME action on the user field moves focus to the password field. Returning true
        // consumes the action so the default handling does not run.
        txt_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CommonUtils.LogKevin("登录", "点击了下一项", this);
                txt_pwd.requestFocus();
                return true;
            }
        });

        //焦点改变事件
        txt_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each clear icon is shown only while its own field has focus.
                iv_clearUserName.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }

        });

        txt_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                iv_clearPassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Clearing the user name also clears the password, because a password without its account
        // is of no use.
        iv_clearUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txt_user.setText("");
                txt_pwd.setText("");
            }
        });
        iv_clearPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txt_pwd.setText("");
            }
        });
        // Before validating the form, a fixed host address is written to preferences so the login
        // request uses that server.
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置主服务器地址
                CommonUtils.setPreferences("host_address", "server.example");
                checkInputData();
            }
        });
        // The experience login uses fixed guest credentials. It skips input validation and sends
        // the name without lowercasing.
        myexperience.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyApp.getInstance().currentAccount = "guest";
                MyApp.getInstance().currentPwd = "123456";
                login("guest", "123456");
            }
        });


        //TODO 第三方APP打包，修改样式
        ImageView loginLogo =
                (ImageView) findViewById(R.id.startup_logo_imageview);
        View loginTop = findViewById(R.id.view_login_topbar);
        // Restyles the top bar, logo and login button for certain app names. Any other name keeps
        // the layout defaults.
        if (CommonUtils.getAppName(this).equals("卓比")) {
            int color =
                    getResources().getColor(R.color.main_color);
            btn_login.setBackgroundResource(R.drawable.login_btn_bg);
            loginTop.setBackgroundColor(color);
            loginLogo.setImageResource(R.drawable.menu_logo);
        }
        else if (CommonUtils.getAppName(this).equals("零距离")) {
            loginTop.setBackgroundColor(Color.BLACK);
            loginLogo.setImageResource(R.drawable.mid_logo);
            btn_login.setBackgroundResource(R.drawable.login_btn_mid_bg);
        } else if (CommonUtils.getAppName(this).equals("天绘定位管家")) {
            loginTop.setBackgroundColor(Color.BLACK);
            loginLogo.setImageResource(R.drawable.ic_th_logo);
            btn_login.setBackgroundResource(R.drawable.login_btn_bg);
        } else if (CommonUtils.getAppName(this).equals("长物科技")) {
            loginTop.setBackgroundColor(Color.BLACK);
            loginLogo.setImageResource(R.drawable.ic_logo_cw);
            btn_login.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    /**
     * 检查数据
     */
    private void checkInputData() {
        // All spaces are removed, not just leading and trailing ones, e.g. " Ab c " becomes "Abc".
        String strUser = txt_user.getText().toString().trim();
        String strPwd = txt_pwd.getText().toString().trim();
        strUser = strUser.replace(" ", "");
        strPwd = strPwd.replace(" ", "");
        if (TextUtils.isEmpty(strUser)) {
            CommonUtils.showToast(getApplicationContext(), "请填写用户姓名");
        } else if (TextUtils.isEmpty(strPwd)) {
            CommonUtils.showToast(getApplicationContext(), "请填写用户密码");
        } else {
            // MyApp keeps the account in the case it was typed, but the request is sent in lower
            // case, e.g. "Abc" is sent as "abc". MyApp.currentPwd is later what gets saved after a
            // successful login.
            MyApp.getInstance().currentAccount = strUser;
            MyApp.getInstance().currentPwd = strPwd;
            login(strUser.toLowerCase(), strPwd);
        }
    }

    /**
     * 设置数据到sharedpreferences
     *
     * @param userName
     * @param psd      密码
     */
    private void setDataToSharedPreferences(String userName, String psd) {
        CommonUtils.LogKevin("登录", "存储的用户:" + userName, this);
        // last_user and request_dev receive the account name returned by the server, while
        // last_account keeps the trimmed text of the user field. organize_name is reset to an
        // empty string on every login.
        CommonUtils.setPreferences("last_user", userName);
        CommonUtils.setPreferences("request_dev", userName);
        CommonUtils.setPreferences("organize_name", "");
        CommonUtils.setPreferences("last_account", txt_user.getText().toString().trim());
        // Passwords are written only when "keep password" is checked. When it is unchecked, any
        // password saved earlier is left in place.
        if (ckb_keep_pwd.isChecked()) {
            CommonUtils.setPreferences("last_user_password", psd);
            CommonUtils.setPreferences("last_pwd", txt_pwd.getText().toString().trim());
        }

        // Both flags are always saved, so the next onCreate restores the checkboxes even when no
        // password was stored.
        CommonUtils.setPreferences("keep_pwd", ckb_keep_pwd.isChecked());
        CommonUtils.setPreferences("autologin", ckb_auto_login.isChecked());
    }

    /**
     * 获取數據從sharedpreferences
     */
    private void getDataFromSharedPreferences() {
        String userName = CommonUtils.getPreference("last_user",
                String.class);
        String password = CommonUtils.getPreference(
                "last_user_password", String.class);
        boolean autoLogin = CommonUtils.getPreference("autologin",
                Boolean.class);
        // Auto-login needs the autologin flag, a stored user and a stored password, and is skipped
        // when the screen was opened with FROM_LOGIN_OUT. It does not look at keep_pwd. The
        // password it reads is only saved while "keep password" is checked.
        if (autoLogin && !isFromLoginOut && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            MyApp.getInstance().currentAccount = userName;
            MyApp.getInstance().currentPwd = password;
            login(userName.toLowerCase(), password);
        }
    }

    /**
     * 登录
     */
    private void login(String account, String pwd) {
        // Shows the waiting dialog only when the network is available. Otherwise it shows a toast
        // and sends nothing.
        if (CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            showWaitingDialog(this, "正在登录中...");
            // allRequest holds only one request at a time. Starting a login cancels any pending
            // request first, including an update check still in flight.
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            // Command id 1 tells allListener to parse the reply as a login response.
            allRequest.setAllListener(1, allListener);

            allRequest.requestWithPackage2(AllRequestData.getAppLogin(account, pwd));

        } else {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        }
    }

    /**
     * 检查应用更新
     */
    private void checkUpdate() {
        // With no network the check is skipped silently, and in that case auto-login is not
        // attempted at all.
        if (CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            // Command id 163 routes the reply to the update branch of allListener.
            allRequest.setAllListener(163, allListener);

            allRequest.requestWithPackage2(AllRequestData.checkUpdate());

        }
    }


    /**
     * Handles three kinds of results. Request code 111 is the QR scanner, whose SCAN_RESULT passes
     * through CommonUtils.compileNum before filling the user field. Request 20 with result 40
     * reads a "result" barcode. Request 2 with RESULT_OK receives the account and password from
     * registration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 111) {
            // 扫描返回
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // If compileNum returns an empty value, the user field is left unchanged and "scan
                // failed" is shown.
                String result = intent.getStringExtra("SCAN_RESULT");
                String resultData = CommonUtils.compileNum(result);

                if (!TextUtils.isEmpty(resultData)) {
                    txt_user.setText(resultData);
                    // Moves the cursor to the end of the inserted account.
                    txt_user.setSelection(resultData.length());

                } else {
                    CommonUtils.showToast(mContext, "扫描失败!");
                }

            }
        } else if (requestCode == 20 && resultCode == 40) {
            // Blank or missing barcodes leave the user field unchanged.
            Bundle bundle = intent.getExtras();
            String barcode = bundle.getString("result");
            if ((barcode != null) && (!barcode.isEmpty())) {
                txt_user.setText(barcode);
            }

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            //接收注册发过来的账号数据
            String account = intent.getStringExtra("register_account");
            String password = intent.getStringExtra("register_password");

            // Both fields are filled from the registration result so the new account can log in
            // right away.
            txt_pwd.setText(password);
            txt_user.setText(account);
        }
    }

    /**
     * 请求网络返回
     */
    FBAllListener allListener = new FBAllListener() {

        // Dismisses the waiting dialog before parsing, so a parse failure ends with the dialog
        // already closed.
        @Override
        public void onSuccessedResponse(int cmdId, final byte[] data) {
            dismissWaitingDialog();
            try {
                if (cmdId == 1) {
                    User.ResponseAppLogin responeLogin = User.ResponseAppLogin.parseFrom(data);
                    // A response code of 401 is the branch this code treats as a successful login.
                    // Any other code is turned into a message by ResponseCode.LoginCode and shown
                    // as a toast.
                    if (responeLogin.getCode().getNumber() == 401) {
                        // A role number of 0 marks the user as a manager, and root == 1 is stored
                        // as isHighest.
                        boolean manager = responeLogin.getRole().getNumber() == 0 ? true : false;
                        CommonUtils.setPreferences("manager", manager);

                        MyApp.getInstance().currentAccount = responeLogin.getAccount();
                        MyApp.getInstance().currentPhone = responeLogin.getPhone();
                        MyApp.getInstance().currentName = responeLogin.getName();
                        MyApp.getInstance().currentTag = String.valueOf(responeLogin.getFamilyid());
                        MyApp.getInstance().currentEmail = responeLogin.getEmail();

                        CommonUtils.setPreferences("dbname",
                                responeLogin.getDbname());
                        CommonUtils.setPreferences("tablename",
                                responeLogin.getTableName());
                        CommonUtils.setPreferences("family_id", String.valueOf(responeLogin.getFamilyid()));
                        CommonUtils.setPreferences("family_loginid", String.valueOf(responeLogin.getFamilyid()));
                        // The push value is saved as its decimal string under the key "push".
                        int jpsh = responeLogin.getJpush();
                        CommonUtils.setPreferences("push", String.valueOf(jpsh));
                        CommonUtils.setPreferences("isHighest", responeLogin.getRoot() == 1);
                        // Saves the account name returned by the server together with
                        // MyApp.currentPwd. That password was set before the request was sent,
                        // whether it came from typing, auto-login or the guest button.
                        setDataToSharedPreferences(responeLogin.getAccountName(),
                                MyApp.getInstance().currentPwd);
                        // Clears the cached DevInfos before opening HomeActivity, then finishes
                        // this screen.
                        MyApp.getInstance().DevInfos = null;
                        startActivity(new Intent(LoginActivity.this,
                                HomeActivity.class));
                        finish();
                    } else {
                        CommonUtils.showToast(LoginActivity.this, ResponseCode
                                .LoginCode(responeLogin.getCode()
                                        .getNumber()));
                    }
                } else if (cmdId == 163) {
                    UserQuick.CheckUpdateResponse responer = UserQuick.CheckUpdateResponse.parseFrom(data);
                    // Only code 0 is handled. Any other code causes neither a popup nor an
                    // auto-login.
                    if (responer.getCode().getNumber() == 0) {
                        if (!TextUtils.isEmpty(responer.getUrl())) {
                            final String url = responer.getUrl();
                            // A non-empty URL means an update is available. The confirm button
                            // disables itself and starts the download into "zoobii.apk".
                            showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
                                public void onClick(View v) {
                                    mTvSure.setEnabled(false);
                                    downloadApk(url, "zoobii.apk");
                                }
                            });
                            // When an update is found, auto-login is not run here.
                            tvUpdate.setText("软件有新版本更新");
                        } else {
                            // An empty URL means there is no update, so the saved-credentials
                            // auto-login runs now.
                            getDataFromSharedPreferences();
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A reply that cannot be parsed is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }

        // Network failures close the dialog and show the failure text as a toast.
        @Override
        public void onFailResponse(String failResponse) {
            dismissWaitingDialog();
            CommonUtils.showToast(LoginActivity.this, failResponse);
        }

    };

    /**
     * 等待网络数据
     */
    protected void showWaitingDialog(Activity context, String dialog) {
        // The dialog is created once, on the first call, and reused after that. Messages passed on
        // later calls are never applied to it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.create(context, dialog, true,
                    null);
        }
        progressDialog.show();
    }

    @Override
    protected void dismissWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_ivscanning:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 111);
                break;
            case R.id.activity_login_tvregistered:
                startActivityForResult(new Intent(this, RegisterActivity.class), 2);

                break;
            case R.id.activity_login_forgotpwd://立即找回密码
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            // Checking auto-login also checks "keep password", because auto-login needs the
            // password that is saved only while that box is checked.
            case R.id.ckb_auto_login:
                //勾选自动登录选中记住密码选项
                if (ckb_auto_login.isChecked()) {
                    ckb_keep_pwd.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * isLogin is true from the first resume until onDestroy. Pausing the activity does not reset
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLogin = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLogin = false;
        // Cancels and drops any pending request so its reply is not handled by a destroyed screen.
        if (allRequest != null) {
            allRequest.cancelRequest();
            allRequest = null;
        }
    }

    /**
     * 弹出框
     *
     * @param title            标题
     * @param content          内容
     * @param onClickListener 确定点击监听
     */
    private void showPopupWindow(String title, String content, View.OnClickListener onClickListener) {
        //加载弹出框的布局
        views = LinearLayout.inflate(this, R.layout.dialog_common_updata, null);
        //新建弹出框
        mPwAddRecord = new PopupWindow(views, (int) (CommonUtils.getScreenWidth(this) * 0.9),
                LayoutParams.WRAP_CONTENT);
        // The popup is 90% of the screen width and as tall as its content. Touches outside it do
        // not dismiss it, and it does not take focus.
        mTvTitle = (TextView) views.findViewById(R.id.dialog_common_title_tv);
        mTvContent = (TextView) views.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = (TextView) views.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = (TextView) views.findViewById(R.id.dialog_common_certain_tv);
        //设置popupWindow其他属性
        mPwAddRecord.setOutsideTouchable(false);
        mPwAddRecord.setFocusable(false);
        mPwAddRecord.setContentView(views);
        //主界面背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 20% opacity behind the popup. Only the cancel button
        // restores it.
        lp.alpha = 0.2f;
        getWindow().setAttributes(lp);

        //最后初始化完成，显示popupWindow
        mPwAddRecord.showAtLocation(views, Gravity.CENTER, 0, 0);
        mTvTitle.setText(title);
        mTvContent.setText(content);
        mTvSure.setOnClickListener(onClickListener);
        // Cancelling the update closes the popup, restores the window opacity and finishes the
        // activity, so no login form remains.
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPwAddRecord.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                finish();
            }
        });

    }

    /***
     *  下载安装包
     * @param downloadUrl
     * @param apkName
     */
    private void downloadApk(String downloadUrl, final String apkName) {
        // Progress and results are shown inside the same popup. The confirm button keeps the
        // listener set in showPopupWindow until the download succeeds, so after an error it starts
        // the download again.
        HttpRequest.DownLoadFile(downloadUrl, apkName, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shows a whole percentage. The ratio is scaled by 100 000, rounded to an int,
                // then divided by 1000 with integer division, e.g. 1 of 3 bytes gives 33333 / 1000
                // = 33%.
                mTvContent.setText("已下载" + Math.round(current / (float) total * 100 * 1000) / 1000 + "%");
            }

            @Override
            public void onSuccess(File result) {
                // On success the confirm button switches to an install action. The install URI is
                // built from the external storage root plus apkName, not from the result File.
                mTvSure.setEnabled(true);
                mTvSure.setText("安装");
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName),
                                "application/vnd.android.package-archive");
                        LoginActivity.this.startActivity(i);
                        // After starting the installer, the app's own process is killed.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Re-enables the button as "retry". Because its listener was not replaced, tapping
                // it calls downloadApk again.
                mTvSure.setEnabled(true);
                mTvContent.setText("下载失败，请重试");
                mTvSure.setText("重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                // Both cancellation and completion re-enable the confirm button. onFinished does
                // this after success or error as well.
                mTvSure.setEnabled(true);
            }

            @Override
            public void onFinished() {
                mTvSure.setEnabled(true);
            }
        });

    }

}
