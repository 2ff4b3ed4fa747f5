/*
 * Shows a branded splash screen for one second, then opens the login screen and finishes. Before
 * that it clears a stored guest login. While the FirstExecution preference reads false, it also
 * switches base-station location on.
 */
package com.pellerex.zoobii.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.utils.CommonUtils;

public class WelcomeActivity extends Activity {
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layouts are chosen by app name, and unknown names fall back to the same layout as the
        // second name.
        if (CommonUtils.getAppName(this).equals("卓比"))
            this.setContentView(R.layout.activity_welcome);
        else if (CommonUtils.getAppName(this).equals("零距离")) {
            setContentView(R.layout.activity_welcome_mid);
        }else if (CommonUtils.getAppName(this).equals("天绘定位管家")) {
            setContentView(R.layout.activity_welcome_th);
        }else if(CommonUtils.getAppName(this).equals("长物科技")){
            setContentView(R.layout.activity_welcome_cw);
        }else{
            setContentView(R.layout.activity_welcome_mid);
        }

        String user = CommonUtils.getPreference("last_user", String.class);
        if (!TextUtils.isEmpty(user)) {
            if (user.equals("guest")) { // 如果上次登录是游客 保证下次登录不是游客
                // Both the user and the password are blanked, so nothing from the guest session is
                // restored.
                CommonUtils.setPreferences("last_user", "");
                CommonUtils.setPreferences("last_user_password", "");
            }
        }
        // runnable starts LoginActivity and finishes this screen. onDestroy removes it, so a
        // screen left early does not open login later.
        handler.postDelayed(runnable, 1000);
        boolean isFirstExecution = (boolean) CommonUtils.getPreference("FirstExecution", Boolean.class);
        //第一次启动 设置为基站定位
        if(!isFirstExecution){
            // This runs on every launch while FirstExecution reads false, because this screen
            // never sets that flag.
            CommonUtils.setPreferences("base_station",true);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
}
