/*
 * Reads the device's last known position from the best enabled fine-accuracy, no-cost provider and
 * returns it as the string from GpsCorrect.transform, or "" when no fix is available.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class GoogleLocation {

    public static String getLocation(Context c) {

        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        Criteria cr = new Criteria();
        cr.setCostAllowed(false);
        cr.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers; the result is null when none fits.
        String provider = lm.getBestProvider(cr, true);
        if (provider != null) {
            //获取最近一次位置信息
            if (ActivityCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            // Returns only a cached fix, with no fresh request, so it can be null even when a
            // provider exists.
            Location lt = lm.getLastKnownLocation(provider);
            if (lt != null) {
                double lat = lt.getLatitude();
                double lng = lt.getLongitude();
                return GpsCorrect.transform(lat, lng);
            }

        }
        return "";
    }
}
