/*
 * Shows a street-view panorama at the current device's stored latitude and longitude, with its
 * plate number and address in two text views. On Android 6.0 and later the layout and panorama are
 * built only after READ_PHONE_STATE is granted, either at once in onCreate or later in
 * onRequestPermissionsResult; a denial shows a toast and closes the screen. A camera move clears
 * streetViewPanoramaState and fades in the control panel. The SDK's finish callback either sets
 * that flag and fades the panel out, or shows the no-street image when no panorama loaded.
 */
package com.pellerex.zoobii.ui.street;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama.OnStreetViewPanoramaChangeListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama.OnStreetViewPanoramaFinishListner;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaCamera;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;

/**
 * 腾讯街景
 */
public class TenXunStreetActivity extends BaseActivity implements
		OnStreetViewPanoramaChangeListener,
		OnStreetViewPanoramaCameraChangeListener,
		OnStreetViewPanoramaFinishListner
{
	private StreetViewPanorama mPanorama;
	private StreetViewPanoramaView mPanoramaView;
	/**
	 * Both animations are loaded only by setAnimation at the end of initWiegth, so they are null
	 * until that method has run.
	 */
	private Animation controlAppear;
	private Animation controlVanish;
	private RelativeLayout mControlPanel;
	private ImageView ivNoStreet;
	/**
	 * Set true only when a panorama finishes loading successfully, reset to false on every camera
	 * change, and read when the appear animation ends.
	 */
	private boolean streetViewPanoramaState = false;
	private TextView street_tvplate;
	private TextView street_tvaddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 6.0动态申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 有一种应用需要动态开启，android6.0需要动态申请权限-》读取手机状态信息（READ_PHONE_STATE）
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(
					this, Manifest.permission.READ_PHONE_STATE);
			// The request code 1 sent here must match case 1 in onRequestPermissionsResult, which
			// finishes the setup.
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				// The content view is not set on this path; the screen stays empty until the grant
				// result arrives.
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_PHONE_STATE },
						1);
			} else {
				// 有权限
				initWiegth();
			}
		} else {
			initWiegth();
		}
	}
	
	/**
	 * 权限申请的结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case 1:
			// An empty result array, as when the request is interrupted, is treated the same as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initWiegth();
			} else {
				CommonUtils.showToast(MyApp.getInstance(), "权限申请失败!");
				finish();
			}
			break;
		// Any other request code goes to the superclass unchanged.
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	
	/**
	 * 基本初始化方法
	 */
	private void initWiegth() {
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_street);
		super.init("街景", false, "");
		street_tvplate = (TextView) findViewById(R.id.activity_street_tvplate);
		street_tvaddress = (TextView) findViewById(R.id.activity_street_tvaddress);
		mPanoramaView = (StreetViewPanoramaView) findViewById(R.id.activity_street_view);
		ivNoStreet = (ImageView) findViewById(R.id.activity_street_ivnostreet);
		mPanorama = mPanoramaView.getStreetViewPanorama();
		street_tvplate.setText("车牌:"+MyApp.getInstance().getCurrentDevice().getNumber());
		street_tvaddress.setText("地址:"+MyApp.getInstance().getCurrentDevice().getSomeinfo().getAddr());
		// Each coordinate is passed through Double.valueOf; a value that is not numeric makes
		// initWiegth throw before the panorama gets a position, for example "31.23" gives 31.23.
		double latlng = Double.valueOf(MyApp.getInstance().getCurrentDevice().getSomeinfo().getLat());
		double lonlng = Double.valueOf(MyApp.getInstance().getCurrentDevice().getSomeinfo().getLon());
		mPanorama.setPosition(latlng, lonlng);
		mPanorama.setOnStreetViewPanoramaChangeListener(this);
		mPanorama.setOnStreetViewPanoramaFinishListener(this);
		mPanorama.setOnStreetViewPanoramaCameraChangeListener(this);
		mControlPanel = (RelativeLayout) findViewById(R.id.layout_orientation_panel);
		mControlPanel.setAnimationCacheEnabled(true);
		// 1 is ViewGroup.PERSISTENT_ANIMATION_CACHE, which keeps the drawing cache the panel's
		// animations use.
		mControlPanel.setPersistentDrawingCache(1);
		mPanorama.setPanningGesturesEnabled(true);
		mPanorama.setIndoorGuidanceEnabled(false);
		mPanorama.setStreetGalleryEnabled(false);
		mPanorama.setScenceNameEnabled(false);
		mPanorama.setIndoorLinkPoiEnabled(false);
		mPanorama.setUserNavigationEnabled(true);
		mPanorama.setZoomGesturesEnabled(true);
		mPanorama.setStreetNamesEnabled(true);
		// Run last, but before any panorama callback can use controlAppear or controlVanish.
		setAnimation();
	}
	
	
	@Override
	public void onStreetViewPanoramaChange(String data) {
		
	}

	@Override
	public void onStreetViewPanoramaCameraChange(
			StreetViewPanoramaCamera camera) {
		setStreetViewPanoramaState(false);
		// The appear animation plays only when the panel is GONE, so a stream of camera changes
		// does not restart it each time.
		if (mControlPanel.getVisibility() == View.GONE)
		{
			mControlPanel.startAnimation(controlAppear);
		}
	}

	@Override
	public void OnStreetViewPanoramaFinish(boolean states) {
		// On false the control panel is left as it is and only the no-street image is shown.
		if (states)
		{
			setStreetViewPanoramaState(true);
			mControlPanel.startAnimation(controlVanish);
		}else {
		  ivNoStreet.setVisibility(View.VISIBLE);
		}
	}
	
	private void setStreetViewPanoramaState(boolean data)
	{
		streetViewPanoramaState = data;
	}
	
	private boolean isStreetViewPanoramaFinish()
	{
		return streetViewPanoramaState;
	}
	private void setAnimation()
	{
		controlAppear = AnimationUtils.loadAnimation(this,
				R.anim.control_appear);
		controlAppear.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The panel is made visible at the start, because the vanish animation's end left
				// it GONE.
				mControlPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the flag that OnStreetViewPanoramaFinish sets.
				if (isStreetViewPanoramaFinish()) {
					mControlPanel.setAnimation(controlVanish);
				}

			}

		});

		controlVanish = AnimationUtils.loadAnimation(this,
				R.anim.control_vanish);
		controlVanish.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting GONE is what lets the next camera change replay the appear animation.
				mControlPanel.setVisibility(View.GONE);

			}
		});

	}
}
