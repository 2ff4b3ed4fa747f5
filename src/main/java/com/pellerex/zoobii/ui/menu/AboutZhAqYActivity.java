/*
 * Shows an about screen with the app version, a website link and a phone row. Tapping the phone
 * row requests CALL_PHONE at runtime on Android 6.0 and later, using request code 1. That
 * request's result comes back through onRequestPermissionsResult, which places the call or shows a
 * toast. The website row opens a fixed URL through ACTION_VIEW.
 */
package com.pellerex.zoobii.ui.menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * @类描述: 关于
 */
public class AboutZhAqYActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvVersion, tvWebsite;
    private LinearLayout llPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_zhaqy);
        super.init("关于车辆安全云", false, "");

        bindViews();
    }

    /**
     * Code 1 is the request code passed in onClick; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: //打电话
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCorPhone();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "无打电话权限!");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void callCorPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "0000-0000000");
        intent.setData(data);
        // The permission is checked again here, so if it is not granted the method returns without
        // calling and without any message.
        int grantStatus = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (grantStatus == PackageManager.PERMISSION_GRANTED)
            startActivity(intent);
    }

    private void bindViews() {
        tvVersion = (TextView) findViewById(R.id.activity_zhaqy_tvVersion);
        tvWebsite = (TextView) findViewById(R.id.activity_zhaqy_tvWebsite);
        llPhone = (LinearLayout) findViewById(R.id.activity_zhaqy_llPhone);

        // The version shows as name followed by code in parentheses, for example "2.1(35)".
        tvVersion.setText(MyApp.getInstance().getAppVersionName() + "(" + MyApp.getInstance().getAppVersion() + ")");
        tvWebsite.setOnClickListener(this);
        llPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_zhaqy_llPhone:
                // Below API 23 the permission is granted at install time, so the call is placed
                // directly.
                if(Build.VERSION.SDK_INT >= 23) {
                    int hasCallPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
                    if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AboutZhAqYActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return;
                    }
                }
                callCorPhone();
                break;
            case R.id.activity_zhaqy_tvWebsite:
                // Opens the site in whichever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("http://www.company.example");//设置跳转的网站
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
