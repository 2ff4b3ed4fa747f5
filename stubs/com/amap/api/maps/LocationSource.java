// Stand-in for the AMap 3D map SDK (not served by any registry): an app-supplied source of the
// user's position, activated when the map's my-location layer is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
