package com.pellerex.zoobii.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the device tests do on the way: pick a vehicle on the map, open screens, wait for a toast. */
final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Taps the vehicle's marker on the home map, which selects it and opens its info window. */
    static void tapMarker(HomeActivity home, String imei) throws Exception {
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        Marker tapped = null;
        for (Marker marker : map.getMarkers()) {
            if (imei.equals(marker.getTitle())) {
                tapped = marker;
            }
        }
        map.performMarkerClick(tapped);
        ServerRule.await(() -> true);
    }

    /** Opens an item of the control-centre popup (home → 控制中心) for the selected vehicle. */
    static Activity controlCentre(HomeActivity home, int item) throws Exception {
        home.findViewById(R.id.ll_map_fragment_kongzhizhongxin).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(item).performClick();
        return Launcher.next(home);
    }

    /** A screen started for a result, with the intent that started it. */
    static final class Opened<T extends Activity> {
        final T screen;
        final Intent request;

        @SuppressWarnings("unchecked")
        Opened(Activity from) throws Exception {
            request = shadowOf(from).peekNextStartedActivity();
            screen = (T) Launcher.next(from);
        }

        /** Hands the finished screen's result back to the screen that started it. */
        void returnTo(Activity from) {
            shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    static void awaitToast(String text) throws Exception {
        ServerRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
