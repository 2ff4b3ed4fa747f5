// Stand-in for the AMap 3D map SDK (not served by any registry): the map's control switches.
package com.amap.api.maps;

/**
 * Only stored; the SDK shows or hides these controls.
 */
public final class UiSettings {
    private boolean scaleControlsEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled;

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
