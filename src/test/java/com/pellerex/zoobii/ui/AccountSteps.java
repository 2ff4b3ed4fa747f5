package com.pellerex.zoobii.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;


import java.time.Duration;

/** Steps the account and organisation tests share: the drawer, results, rows, fields, popups. */
final class AccountSteps {
    private AccountSteps() {
    }

    /** Opens the drawer from the map's settings icon, taps the item with the label, returns its screen. */
    static Activity fromDrawer(HomeActivity home, String label) throws Exception {
        tapDrawer(home, label);
        return Launcher.next(home);
    }

    /** Opens the drawer from the map's settings icon and taps the item with the label. */
    static void tapDrawer(HomeActivity home, String label) {
        home.findViewById(R.id.iv_map_fragment_setting).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.id_drawerLayout);
        // 60 frames of 16 ms advance about 960 ms of fake time, and computeScroll moves the drawer
        // one step in each.
        for (int frame = 0; frame < 60; frame++) { // the frames that draw the drawer sliding in
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Items are matched by equals against the label, so the adapter's items must be the label
        // strings.
        ListView menu = (ListView) home.findViewById(R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                // Clicks the laid-out row so that the item listener gets a real view; position and
                // id are both i.
                menu.performItemClick(DeviceControl.row(menu, i), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // The child's own intent is passed as the request that started it; the tests call this
        // once the child has finished.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at the position as the screen's list lays it out. */
    static View row(Activity activity, int listId, int position) {
        return DeviceControl.row((ListView) activity.findViewById(listId), position);
    }

    static int count(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // -1 stands for "no adapter yet", so a wait for a count above 0 keeps waiting instead of
        // failing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static String pref(String key) {
        return (String) CommonUtils.getPreference(key, String.class);
    }
}
