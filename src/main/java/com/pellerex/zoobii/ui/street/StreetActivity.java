/*
 * Shows a street-level panorama at the current device's stored latitude and longitude, with the
 * device's number and address in two text views. On API 23 and above, onCreate builds the screen
 * only once READ_PHONE_STATE is granted, either at once or from the permission callback, and a
 * denial finishes the activity. The panorama's finish and camera-change callbacks move an
 * orientation panel between appear and vanish animations, and the pendingVanish flag coordinates
 * them.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.util.ToastUtil;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaCamera;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;

public class StreetActivity extends BaseActivity implements
		StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener,
		StreetViewPanorama.OnStreetViewPanoramaChangeListener,
		StreetViewPanorama.OnStreetViewPanoramaFinishListner {

	private StreetViewPanoramaView panoView;
	private StreetViewPanorama panorama;
	private RelativeLayout orientationPanel;
	private ImageView noStreetImage;
	private TextView packageView;
	private TextView addressView;
	private Animation appearAnimation;
	private Animation vanishAnimation;
	/**
	 * Set true when the panorama finishes loading and false on any camera move; the appear
	 * animation checks it when it ends.
	 */
	private boolean pendingVanish = false; // is there any vanish message waiting

	private void initPanorama() {
		// The layout must be set before the findViewById lookups below, or they would all return
		// null.
		this.setContentView(R.layout.activity_street);
		super.initTitleBar("", false, "");
		packageView = (TextView) findViewById(R.id.activity_street_tvplate);
		addressView = (TextView) findViewById(R.id.activity_street_tvaddress);
		panoView = (StreetViewPanoramaView) findViewById(R.id.activity_street_view);
		noStreetImage = (ImageView) findViewById(R.id.activity_street_ivnostreet);
		panorama = panoView.getStreetViewPanorama();
		// Appending an empty string passes a String to setText, so a null value shows as the text
		// "null".
		packageView.setText(MyApp.getInstance().getCurrentDevice().getNumber() + "");
		addressView.setText(MyApp.getInstance().getCurrentDevice().getSomeinfo().getAddr() + "");
		double lat = Double.valueOf(MyApp.getInstance().getCurrentDevice().getSomeinfo().getLat());
		double lng = Double.valueOf(MyApp.getInstance().getCurrentDevice().getSomeinfo().getLon());
		panorama.setPosition(lat, lng);
		panorama.setOnStreetViewPanoramaChangeListener(this);
		panorama.setOnStreetViewPanoramaFinishListener(this);
		panorama.setOnStreetViewPanoramaCameraChangeListener(this);
		orientationPanel = (RelativeLayout) findViewById(R.id.layout_orientation_panel);
		orientationPanel.setAnimationCacheEnabled(true);
		// Keeps the drawing cache across animations so the panel's fades can reuse it.
		orientationPanel.setPersistentDrawingCache(RelativeLayout.PERSISTENT_ANIMATION_CACHE);

		panorama.setPanningGesturesEnabled(true);
		panorama.setIndoorGuidanceEnabled(false);
		panorama.setStreetGalleryEnabled(false);
		panorama.setScenceNameEnabled(false);
		panorama.setIndoorLinkPoiEnabled(false);
		panorama.setUserNavigationEnabled(true);
		panorama.setZoomGesturesEnabled(true);
		panorama.setStreetNamesEnabled(true);
		// Must run before the panorama callbacks fire, since they start appearAnimation and
		// vanishAnimation, which are null until loaded here.
		loadAnimations();
	}

	/**
	 * Loads the show/hide animations of the orientation panel.
	 */
	private void loadAnimations() {
		appearAnimation = AnimationUtils.loadAnimation(this,
				R.anim.control_appear);
		appearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// The panel can be GONE when this starts, so it is made visible first or the
				// fade-in would not be seen.
				orientationPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// A vanish requested while the panel was appearing is attached here, so the panel
				// hides again once the appear ends.
				if (getPendingVanish()) {
					orientationPanel.setAnimation(vanishAnimation);
				}
			}

		});
		vanishAnimation = AnimationUtils.loadAnimation(this,
				R.anim.control_vanish);
		vanishAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Leaving the panel GONE is what lets the next camera change replay the appear
				// animation.
				orientationPanel.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Called when the panorama has finished loading; shows the no-street image if none was found.
	 */
	@Override
	public void OnStreetViewPanoramaFinish(boolean ret) {
		// On success the orientation panel fades out; on failure the no-street image is shown and
		// the panel stays as it is.
		if (ret) {
			setPendingVanish(true);
			orientationPanel.startAnimation(vanishAnimation);
		} else {
			noStreetImage.setVisibility(View.VISIBLE);
		}
	}

	private boolean getPendingVanish() {
		return pendingVanish;
	}

	private void setPendingVanish(boolean pendingVanish) {
		this.pendingVanish = pendingVanish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 23 the permission is granted at install time, so the screen is built straight
		// away.
		if (Build.VERSION.SDK_INT >= 23) {
			int calllog = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);
			if (calllog != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is matched by case 1 in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
			} else {
				initPanorama();
			}
		} else {
			initPanorama();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// An empty grantResults, as when the request is interrupted, counts as a denial
				// and closes the activity.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initPanorama();
				} else {
					ToastUtil.show(MyApp.getInstance(), "");
					finish();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onStreetViewPanoramaChange(String nodeID) {
	}


	@Override
	public void onStreetViewPanoramaCameraChange(
			StreetViewPanoramaCamera camera) {
		// Any camera move cancels a pending hide and brings the panel back only if a vanish had
		// finished and hidden it.
		setPendingVanish(false);
		if (orientationPanel.getVisibility() == View.GONE) {
			orientationPanel.startAnimation(appearAnimation);
		}
	}

}
