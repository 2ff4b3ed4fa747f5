// Stand-in for Google Maps' CameraUpdate: a camera move made by CameraUpdateFactory, applied by
// GoogleMap.moveCamera. Moves to a bounds fit them into the map view (Web Mercator, 256 dp world
// at zoom 0) with the given padding in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;        // null keeps the current target
    private final float zoom;           // NaN keeps the current zoom
    private final LatLngBounds bounds;  // when set, target and zoom come from fitting it
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target,
                    clamp(Float.isNaN(zoom) ? current.zoom : zoom), current.tilt, current.bearing);
        }
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double world = 256 * density;
        double zoomX = log2((width - 2.0 * padding) / (world * lngSpan / 360));
        double zoomY = log2((height - 2.0 * padding) / (world * (north - south)));
        double centerLat = Math.toDegrees(2 * Math.atan(Math.exp((south + north) / 2 * 2 * Math.PI)) - Math.PI / 2);
        LatLng center = new LatLng(centerLat, bounds.southwest.longitude + lngSpan / 2);
        float fit = Double.isNaN(Math.min(zoomX, zoomY)) ? MIN_ZOOM : (float) Math.min(zoomX, zoomY);
        return new CameraPosition(center, clamp(fit), 0, 0);
    }

    // Fraction of the world height north of the equator, in Mercator units.
    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
