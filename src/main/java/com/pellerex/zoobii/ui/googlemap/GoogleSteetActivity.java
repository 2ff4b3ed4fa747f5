/*
 * Shows a Google Street View panorama at the current device's location, which is read from the
 * app-wide MyApp instance when the screen is created.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.os.Bundle;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;

public class GoogleSteetActivity extends BaseActivity {
	private static final LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
	private LatLng streetLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googlemap_street);
		super.init("街景", false, "");
		String lon = MyApp.getInstance().getCurrentDevice().getSomeinfo().getLon();
		String lat = MyApp.getInstance().getCurrentDevice().getSomeinfo().getLat();
		// Latitude goes first, then longitude, the same order used for the real-time map.
		streetLatLng = GoogleMapUtils.getGoogleLocation(lat, lon);
		SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
				(SupportStreetViewPanoramaFragment)
						getSupportFragmentManager().findFragmentById(R.id.activity_googlemapstreet);
		streetViewPanoramaFragment.getStreetViewPanoramaAsync(
				new OnStreetViewPanoramaReadyCallback() {
					@Override
					public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
						// The position is set only on first creation, so a recreated screen does
						// not reset the panorama's location.
						if (savedInstanceState == null) {
							panorama.setPosition(streetLatLng);
						}
					}
				});
	}

}
