/*
 * Shows the app logo, name, a query-site label and the version, and turns several rows into
 * outbound actions: opening web pages, opening a Weibo profile in the installed app or a browser,
 * and placing a phone call. bindViews must run before initEvent, which writes into the views it
 * finds. The call path needs CALL_PHONE: on API 23 and up, onClick requests it with code 1 and
 * returns, and onRequestPermissionsResult places the call once it is granted. callCorPhone checks
 * the permission again before starting ACTION_CALL, so without it nothing happens.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 关于卓比
 * 
 */
public class AboutZooBiiActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivLogo;
	private TextView tvAppName, tvVersion, tvWebsite, tvQuerycar, tvQuerycar2,
			tvCopyright;
	private LinearLayout llContent, llSina, llQueryCar, llQueryCar2, llPhone,
			llWeixinQrCoce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_zoo_bii);
		super.init("关于卓比", false, "");
		bindViews();
		initEvent();
	}

	private void initEvent() {
		// main_center_tv is inherited from BaseActivity, and init runs before this in onCreate.
		main_center_tv.setText("关于卓比");
		ivLogo.setImageResource(R.drawable.zhuobii_logo);
		tvAppName.setText("卓比在线");
		tvQuerycar.setText("carquery.example");
		// Shows the version name followed by the version code in parentheses; a name of 1.2 with
		// code 5 gives "1.2(5)".
		tvVersion.setText(MyApp.getInstance().getAppVersionName() + "("
				+ MyApp.getInstance().getAppVersion() + ")");
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request code sent from the phone row's click; other codes go to
            // the superclass.
            case 1:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	callCorPhone();
                }else{
                	CommonUtils.showToast(getApplicationContext(), "无打电话权限!");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	private void callCorPhone(){
		Intent intent = new Intent(Intent.ACTION_CALL);
          Uri data = Uri.parse("tel:" + "000-00000000");
          intent.setData(data);
          // ACTION_CALL dials directly, so it is started only when CALL_PHONE is held; otherwise
          // the method returns without feedback.
          if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
                  PackageManager.PERMISSION_GRANTED) {
              startActivity(intent);
          }
	}
	/**
	 * Only five of these views get click listeners; the rest are used for display or not touched
	 * here.
	 */
	private void bindViews() {
		ivLogo = (ImageView) findViewById(R.id.activity_about_ivLogo);
		tvAppName = (TextView) findViewById(R.id.activity_about_tvAppName);
		tvVersion = (TextView) findViewById(R.id.activity_about_tvVersion);
		llContent = (LinearLayout) findViewById(R.id.activity_about_llContent);
		tvWebsite = (TextView) findViewById(R.id.activity_about_tvWebsite);
		llSina = (LinearLayout) findViewById(R.id.activity_about_llSina);
		llQueryCar = (LinearLayout) findViewById(R.id.activity_about_llQueryCar);
		tvQuerycar = (TextView) findViewById(R.id.activity_about_tvQuerycar);
		llPhone = (LinearLayout) findViewById(R.id.activity_about_llPhone);
		llWeixinQrCoce = (LinearLayout) findViewById(R.id.activity_about_llWeixinQrCoce);
		llQueryCar2 = (LinearLayout) findViewById(R.id.activity_about_llQueryCar2);
		tvQuerycar2 = (TextView) findViewById(R.id.activity_about_tvQuerycar2);
		tvCopyright = (TextView) findViewById(R.id.activity_about_tvCopyright);
		tvWebsite.setOnClickListener(this);
		llSina.setOnClickListener(this);
		llQueryCar.setOnClickListener(this);
		llPhone.setOnClickListener(this);
		llQueryCar2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_about_llPhone:
			 // Runtime permission requests exist from API 23; below that the call is placed
			 // directly.
			 if (Build.VERSION.SDK_INT >= 23) {
                 int checkCallPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
                 if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                     ActivityCompat.requestPermissions(AboutZooBiiActivity.this,new String[]{Manifest.permission.CALL_PHONE},1);
                     // Returning here defers the call to onRequestPermissionsResult.
                     return;
                 }else{
                	 callCorPhone();
                 }
             } else {
                callCorPhone();
             }
			break;
		case R.id.activity_about_llQueryCar:
			Uri queryCarUri = Uri.parse("http://carquery.example/");
			Intent queryCarintent = new Intent(Intent.ACTION_VIEW, queryCarUri);
			startActivity(queryCarintent);
			break;
		case R.id.activity_about_llQueryCar2:
			// Delegates to the first query row, so both rows open the same page.
			llQueryCar.performClick();
			break;
		case R.id.activity_about_llSina:
			String packageName = "com.sina.weibo";
			// Picks between the app link and the mobile web profile depending on whether that
			// package is installed.
			boolean appInstall = CommonUtils.isAppInstall(
					getApplicationContext(), packageName);
			if (appInstall) {
				// 已安装，弹框选择
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));
				// Wrapping the link in a chooser makes the system ask which app should open it.
				Intent chooser = Intent.createChooser(it, "Weibo");
				startActivity(chooser);

			} else {
				// 没有安装 ，网页连接
				Uri sinauri = Uri.parse("http://m.weibo.cn/u/1234567890");
				Intent it = new Intent(Intent.ACTION_VIEW, sinauri);
				startActivity(it);
				
			}
			break;
		case R.id.activity_about_tvWebsite:
			// Opens the website in whatever app handles ACTION_VIEW for an http link.
			Uri uri = Uri.parse("http://www.vendor.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
