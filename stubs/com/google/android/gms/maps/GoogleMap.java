// Stand-in for Google Maps' GoogleMap (play-services-maps is not served here). The tile/GL renderer
// is not rebuilt: the map keeps the markers, lines, camera, type and listeners the app gives it,
// applies camera moves to the size of its fragment's view, and calls the app's listeners when the
// app or a test acts on it (performMarkerClick / performMapClick stand for a user's taps).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    // Removes every marker and line; an open info window goes with its marker.
    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
    }

    /**
     * Google Maps' GoogleMap has no getMarkers or getPolylines; this stub hands out its own live
     * lists.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        camera = update.apply(camera, width(metrics), height(metrics), metrics.density);
    }

    public Projection getProjection() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Projection(camera, width(metrics), height(metrics), metrics.density);
    }

    private int width(DisplayMetrics metrics) {
        View view = fragment.getView();
        // Before layout, this stub uses the screen size; Google Maps throws IllegalStateException
        // for a bounds move on a map with no size.
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int height(DisplayMetrics metrics) {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Called by Marker.showInfoWindow: closes the window open on another marker and asks the
    // adapter for the new one's view (its whole window, else its contents), which it measures and
    // lays out at its own size as the SDK does before drawing it above the marker.
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            infoWindowView = window != null ? window : infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindowView != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            infoWindowView.measure(unspecified, unspecified);
            infoWindowView.layout(0, 0, infoWindowView.getMeasuredWidth(), infoWindowView.getMeasuredHeight());
        }
    }

    // The view of the info window shown last (what the user sees above its marker), or null.
    public View getInfoWindowView() {
        return infoWindowMarker != null && infoWindowMarker.isInfoWindowShown() ? infoWindowView : null;
    }

    // A tap on a marker: unless the listener consumes it, the map opens the marker's info window
    // and centres on it.
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    // A tap on the map outside the markers.
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
