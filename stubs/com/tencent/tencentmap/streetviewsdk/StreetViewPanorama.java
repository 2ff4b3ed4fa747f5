// Stand-in for Tencent street view's StreetViewPanorama. The renderer is not rebuilt: it keeps the
// position and switches the app sets, shows the position on its view, and once a position is set
// it reports on the main thread, after the caller's turn, that the panorama finished loading.
// Names are spelled as in the SDK.
package com.tencent.tencentmap.streetviewsdk;

import android.os.Handler;
import android.os.Looper;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(String data);
    }

    public interface OnStreetViewPanoramaCameraChangeListener {
        void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
    }

    public interface OnStreetViewPanoramaFinishListner {
        void OnStreetViewPanoramaFinish(boolean states);
    }

    private double latitude, longitude;
    /**
     * The change and camera listeners are stored but never called; the SDK calls them as the
     * panorama and camera change.
     */
    private OnStreetViewPanoramaChangeListener changeListener;
    private OnStreetViewPanoramaCameraChangeListener cameraChangeListener;
    private OnStreetViewPanoramaFinishListner finishListener;
    private boolean panningGestures, zoomGestures, userNavigation, streetNames;
    private boolean indoorGuidance, indoorLinkPoi, streetGallery, scenceName;

    private final StreetViewPanoramaView view;

    StreetViewPanorama(StreetViewPanoramaView view) {
        this.view = view;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        view.showPosition(latitude, longitude);
        // Finish is always reported as true here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finishListener != null) {
                    finishListener.OnStreetViewPanoramaFinish(true);
                }
            }
        });
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnStreetViewPanoramaFinishListener(OnStreetViewPanoramaFinishListner listener) {
        finishListener = listener;
    }

    public void setPanningGesturesEnabled(boolean enabled) {
        panningGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigation = enabled;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNames = enabled;
    }

    public void setIndoorGuidanceEnabled(boolean enabled) {
        indoorGuidance = enabled;
    }

    public void setIndoorLinkPoiEnabled(boolean enabled) {
        indoorLinkPoi = enabled;
    }

    public void setStreetGalleryEnabled(boolean enabled) {
        streetGallery = enabled;
    }

    public void setScenceNameEnabled(boolean enabled) {
        scenceName = enabled;
    }
}
