/*
 * Base for the app's screens. onCreate stores the activity as mContext. init binds the shared
 * title bar, fills it and makes the back area finish the page, so the layout must include those
 * views. The two dialog methods keep at most one progress dialog open, and PermissionApp asks for
 * one runtime permission when it is missing.
 */
package com.pellerex.zoobii.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.view.CustomProgressDialog;

/**
 * 所有页面的基类：公共标题栏、等待对话框、运行时权限
 */
public class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION_CODE = 100;

    protected Context mContext;
    protected LinearLayout main_llback;
    protected TextView main_center_tv;
    protected ImageView main_right_iv;
    protected TextView main_right_tv;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * 初始化标题栏（layout/actionbar_main），须在 setContentView 之后调用
     *
     * @param title     标题
     * @param isImage   是否显示右侧图片
     * @param rightText 右侧文字，为空则不显示
     */
    protected void init(String title, boolean isImage, String rightText) {
        main_llback = (LinearLayout) findViewById(R.id.actionbar_main_llback);
        main_center_tv = (TextView) findViewById(R.id.actionbar_main_center_tv);
        main_right_iv = (ImageView) findViewById(R.id.actionbar_main_right_iv);
        main_right_tv = (TextView) findViewById(R.id.actionbar_main_right_tv);
        // If the layout has no view with one of these ids, findViewById returns null and these
        // calls throw.
        main_center_tv.setText(title);
        main_right_iv.setVisibility(isImage ? View.VISIBLE : View.GONE);
        // Both null and an empty string hide the right-hand text.
        if (TextUtils.isEmpty(rightText)) {
            main_right_tv.setVisibility(View.GONE);
        } else {
            main_right_tv.setVisibility(View.VISIBLE);
            main_right_tv.setText(rightText);
        }
        // 默认返回关闭页面，子类可用自己的监听替换
        main_llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Delegates straight to init with the same arguments.
     */
    protected void initTitleBar(String title, boolean isImage, String rightText) {
        init(title, isImage, rightText);
    }

    /**
     * 等待网络数据
     */
    protected void showWaitingDialog(Context context, String message) {
        // Closing any current dialog first keeps only one on screen and drops the old reference.
        dismissWaitingDialog();
        progressDialog = CustomProgressDialog.create(context, message, true, null);
        progressDialog.show();
    }

    protected void dismissWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes repeated calls do nothing.
            progressDialog = null;
        }
    }

    /**
     * 未授予时申请运行时权限
     */
    protected void PermissionApp(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer comes back through onRequestPermissionsResult with
            // REQUEST_PERMISSION_CODE.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_CODE);
        }
    }
}
