// Stand-in for the AMap 3D map SDK (not served by any registry): the map view placed in layouts.
// No map is rendered; the view holds the AMap that keeps what the app puts on it, and shows the
// open info window as its child.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Plain fill where the SDK draws map tiles.
        setBackgroundColor(Color.rgb(0xee, 0xec, 0xe6));
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    // There is no renderer to create, resume, pause or save.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (map != null) map.destroy();
    }
}
