// Stand-in for Tencent street view's StreetViewPanoramaView (the native panorama renderer is not
// served here): a plain view placed in XML that owns one StreetViewPanorama and shows, as text,
// the position of the panorama the app asked for.
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class StreetViewPanoramaView extends FrameLayout {
    private final StreetViewPanorama panorama = new StreetViewPanorama(this);
    private final TextView position;

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        position = new TextView(context);
        addView(position);
    }

    void showPosition(double latitude, double longitude) {
        position.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
    }

    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
