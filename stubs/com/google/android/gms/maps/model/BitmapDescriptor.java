// Stand-in for Google Maps' model.BitmapDescriptor: a marker image, kept as the drawable id or the
// bitmap it was made from (the map renderer that would draw it is not rebuilt).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
