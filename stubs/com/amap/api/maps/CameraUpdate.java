// Stand-in for the AMap 3D map SDK (not served by any registry): a camera change made by
// CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** Any of position, target or bounds may be null; a NaN zoom keeps the current one. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this change, for a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) {
            return new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing);
        }
        if (bounds != null) {
            if (bounds.southwest == null) return current;
            double top = Projection.y(bounds.northeast.latitude), bottom = Projection.y(bounds.southwest.latitude);
            double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
            double fitX = Math.max(width - 2 * padding, 1) / (256 * spanX);
            double fitY = Math.max(height - 2 * padding, 1) / (256 * (bottom - top));
            float fitZoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
            LatLng center = new LatLng(Projection.latitude((top + bottom) / 2),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, clamp(fitZoom), current.tilt, current.bearing);
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : clamp(zoom), current.tilt, current.bearing);
    }

    /** The map zooms from 3 (country) to 20 (street). */
    private static float clamp(float zoom) {
        return Math.max(3f, Math.min(20f, zoom));
    }
}
