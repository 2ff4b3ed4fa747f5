// Stand-in for the AMap location SDK (not served by any registry): the device's positioning.
// Once started it reports a fix to its listener on the main looper, then again every option
// interval until stopped. The fix is the one a test put in {@link #fix}, else the system property
// "amap.location" ("latitude,longitude"); without either it reports a failed fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** The device's current position, set by a test. */
    public static volatile AMapLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onLocationChanged(currentFix());
            handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation currentFix() {
        if (fix != null) return fix;
        String setting = System.getProperty("amap.location");
        AMapLocation location = new AMapLocation("gps");
        if (setting == null) {
            location.setErrorCode(1);
            location.setErrorInfo("no position available");
            return location;
        }
        String[] parts = setting.split(",");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
