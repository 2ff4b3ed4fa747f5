// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback: receives the panorama from
// SupportStreetViewPanoramaFragment.getStreetViewPanoramaAsync.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
