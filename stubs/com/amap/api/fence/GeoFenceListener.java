// Stand-in for the AMap location SDK's geofence (not served by any registry): told when fences
// are made; errorCode 0 is success.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String customId);
}
