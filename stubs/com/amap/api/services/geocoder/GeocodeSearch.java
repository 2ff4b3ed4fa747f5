// Stand-in for the AMap search SDK (not served by any registry). The address server can't be
// had: a reverse lookup is answered on the main looper with rCode 1000 (success) and an address
// written from the point's coordinates.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.point;
        String text = String.format(Locale.US, "%s%.5f°, %s%.5f°",
                p.getLatitude() >= 0 ? "北纬" : "南纬", Math.abs(p.getLatitude()),
                p.getLongitude() >= 0 ? "东经" : "西经", Math.abs(p.getLongitude()));
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
