// Stand-in for the AMap SDK (not served by any registry): makes marker icons from bitmaps and
// drawable resources of the running application.
package com.amap.api.maps.model;

import android.app.AppGlobals;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    /** Null when the resource is not a decodable image, as the SDK does. */
    public static BitmapDescriptor fromResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(AppGlobals.getInitialApplication().getResources(), resId);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
