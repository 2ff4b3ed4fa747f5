// Stand-in for the AMap SDK (not served by any registry): a marker placed on an AMap. It keeps its
// state; its info window is opened and closed through the map that holds it.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Marker {
    private final AMap map;
    private final boolean infoWindowEnable;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private boolean visible = true;
    private Object object;

    /**
     * Anchor, zIndex, draggable and perspective from the options are dropped; the SDK applies
     * them.
     */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.infoWindowEnable = options.infoWindowEnable;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.rotateAngle = options.rotateAngle;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        if (infoWindowEnable && visible) map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.showInfoWindow(null);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    /** Draws this marker above the others: it moves to the end of the map's drawing order. */
    public void setToTop() {
        List<Marker> markers = map.getMarkers();
        if (markers.remove(this)) markers.add(this);
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
