// Stand-in for Google Maps' StreetViewPanorama: keeps the position the app shows (the panorama
// renderer is not rebuilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    // Where the panorama stands (what the user sees), or null before the app puts it anywhere.
    public LatLng getPosition() {
        return position;
    }
}
