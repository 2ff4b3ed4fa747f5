// Stand-in for the AMap location SDK's geofence client (not served by any registry). The district
// lookup is a server that can't be had: a district fence (type 3) is answered on the main looper
// with a hexagon of 5 km radius around a point inside China computed from the keyword (a district
// name or code), so the same keyword always gives the same outline. An empty keyword finds nothing.
package com.amap.api.fence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {
    private static final float RADIUS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GeoFenceListener listener;
    private int activateAction = 1;

    public GeoFenceClient(Context context) {
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    /** When fence alarms fire: 1 on entering. */
    public void setActivateAction(int action) {
        activateAction = action;
    }

    /** Adds the district fence named by keyword. */
    public void addGeoFence(final String keyword, final String customId) {
        final List<GeoFence> fences = new ArrayList<GeoFence>();
        if (!TextUtils.isEmpty(keyword)) {
            int hash = keyword.hashCode();
            double lat = 22 + (hash & 0xffff) / 65535.0 * 20;
            double lon = 100 + (hash >>> 16) / 65535.0 * 22;
            double dLat = RADIUS / 111320.0, dLon = dLat / Math.cos(Math.toRadians(lat));
            List<DPoint> ring = new ArrayList<DPoint>();
            for (int i = 0; i < 6; i++) {
                double a = Math.PI / 3 * i;
                ring.add(new DPoint(lat + dLat * Math.sin(a), lon + dLon * Math.cos(a)));
            }
            fences.add(new GeoFence(3, new DPoint(lat, lon), RADIUS, Collections.singletonList(ring)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGeoFenceCreateFinished(fences, fences.isEmpty() ? 1 : 0, customId);
            }
        });
    }
}
