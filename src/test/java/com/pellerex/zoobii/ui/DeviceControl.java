package com.pellerex.zoobii.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's device controls as the user reaches them: a vehicle's marker, the control centre. */
final class DeviceControl {
    private DeviceControl() {
    }

    /** Signs in as admin and taps the vehicle's marker on the home map; returns home. */
    static HomeActivity signInWith(ServerRule server, String imei) throws Exception {
        HomeActivity home = new SignInTest().signInAs(server, "admin", "admin123");
        select(home, imei);
        return home;
    }

    /** Taps the vehicle's marker on the home map, which selects it and opens its info window. */
    static void select(HomeActivity home, String imei) throws Exception {
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        // A marker's title holds the IMEI. If no marker matches, nothing is tapped and the check
        // below fails.
        for (Marker marker : map.getMarkers()) {
            if (imei.equals(marker.getTitle())) {
                map.performMarkerClick(marker);
            }
        }
        // Idling runs the work the tap posted before the selection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(imei, MyApp.getInstance().getCurrentDevice().getImei());
    }

    /** Opens the control centre, taps one of its items and returns the screen it opens, or null. */
    static Activity control(HomeActivity home, int item) throws Exception {
        home.findViewById(R.id.ll_map_fragment_kongzhizhongxin).performClick();
        popup().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Items that open no screen leave nothing started, and then this returns null.
        return shadowOf(home).peekNextStartedActivity() == null ? null : Launcher.next(home);
    }

    /** What the popup window shown last holds. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits until the screen's waiting dialog has gone: the stand-in answered the last request. */
    static void settle() throws Exception {
        ServerRule.await(() -> {
            Dialog waiting = ShadowDialog.getLatestDialog();
            // No dialog at all also counts as settled, so this returns at once when nothing was
            // waiting.
            return waiting == null || !waiting.isShowing();
        });
    }

    /**
     * The row at the position as the list lays it out on the screen, scrolled to when it lies below
     * the list's end: a layout that gives the list no room leaves no row, and this fails.
     */
    static View row(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row. For example, with row 3 first visible,
        // position 5 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A missing row, or one cut off at the list's bottom, is scrolled into view and looked up
        // again.
        if (row == null || row.getBottom() > list.getHeight()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        assertNotNull("row " + position + " is not laid out", row);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        assertTrue("row " + position + " has no height", row.getHeight() > 0);
        assertTrue("row " + position + " is off the screen",
                at[1] >= 0 && at[1] + row.getHeight() <= list.getResources().getDisplayMetrics().heightPixels);
        return row;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // The decor view covers the whole window, title bar included.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Whether the switch icon shows on. */
    static boolean on(View parent, int id) {
        ImageView icon = (ImageView) parent.findViewById(id);
        // Only a drawable made from tuisong_on counts as on. Any other image counts as off.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.tuisong_on;
    }

    static boolean on(Activity screen, int id) {
        return on(screen.getWindow().getDecorView(), id);
    }

    /** The stand-in's record of the device. */
    static JsonObject device(ServerRule server, String imei) {
        return server.server.store.find("devices", "imei", imei);
    }
}
