/*
 * Tests the periodic-location part of the control centre against the server, reading results from
 * the store collections dev_modes and loop_locs. openPeriodic signs in with an IMEI and opens
 * whichever screen the periodic menu entry starts: LocationModeActivity for MODE_DEVICE,
 * PerionLocationListActivity for PERIODIC_DEVICE. It keeps home in a field so that screens can be
 * reopened later. The helpers add, returnTo, scroll and drag reproduce the user's steps on the
 * add/edit screen: days picked in a popup, hour and minute wheels dragged with synthetic touches,
 * and the list handed a result after the child screen closes. settle follows each action that
 * reaches the server.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.on;
import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static com.pellerex.zoobii.ui.DeviceControl.settle;
import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.ui.perion_location.IntelligentPowerSavingActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 控制中心 → 周期定位: the location mode (A6S_E) and the periodic-location list (D1). */
@RunWith(RobolectricTestRunner.class)
public class LocationModeTest {
    /**
     * The two seeded devices open different screens from the same menu entry.
     */
    private static final String MODE_DEVICE = "860000000000011";
    private static final String PERIODIC_DEVICE = "860000000000012";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * openPeriodic sets this; the later control calls that reopen the screen need it, so
     * openPeriodic must run first.
     */
    private HomeActivity home;

    private Activity openPeriodic(String imei) throws Exception {
        home = DeviceControl.signInWith(server, imei);
        Activity screen = DeviceControl.control(home, R.id.map_menu_llPeriodic);
        // settle lets the screen's initial fetch finish before any assertion.
        settle();
        return screen;
    }

    /**
     * The record is read fresh on each call. The codes seen here are 0 for general, 3 for super
     * power saving and 4 for intelligent saving with flight mode.
     */
    private JsonObject storedMode() {
        return server.server.store.find("dev_modes", "imei", MODE_DEVICE);
    }

    /**
     * loop_locs can hold other devices' entries, so only PERIODIC_DEVICE's are kept, in store
     * order.
     */
    private List<JsonObject> storedEntries() {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : server.server.store.list("loop_locs")) {
            if (e.getAsJsonObject().get("imei").getAsString().equals(PERIODIC_DEVICE)) {
                entries.add(e.getAsJsonObject());
            }
        }
        // The tests read get(0) only while at most one entry exists.
        return entries;
    }

    @Test
    public void aModeChosenIsStoredAndShownOnReopen() throws Exception {
        Activity mode = openPeriodic(MODE_DEVICE);
        assertTrue(mode instanceof LocationModeActivity);
        assertTrue(on(mode, R.id.activity_locmode_ivGeneral));

        mode.findViewById(R.id.activity_locmode_ivSuperPower).performClick();
        assertEquals("开启超级省电模式设备会断开网络!", text(popup(), R.id.layout_del_tvprompt));
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        settle();
        // Confirming the warning stores code 3, and the icons swap over.
        assertEquals(3, storedMode().get("position_mode").getAsInt());
        assertTrue(on(mode, R.id.activity_locmode_ivSuperPower));
        assertFalse(on(mode, R.id.activity_locmode_ivGeneral));

        // 智能省电: a cycle under the screen's 10 minutes is refused; 45 offers flight mode.
        mode.findViewById(R.id.activity_locmode_ivIntelligent).performClick();
        Activity saving = Launcher.next(mode);
        assertTrue(saving instanceof IntelligentPowerSavingActivity);
        settle();
        EditText cycle = (EditText) saving.findViewById(R.id.activity_intelligent_edCycleTime);
        // Five is below the 10-minute minimum, so a toast refuses it and the screen stays open.
        cycle.setText("5");
        saving.findViewById(R.id.activity_intelligent_btnSetting).performClick();
        assertEquals("间隔定位时间不小于10分钟！", ShadowToast.getTextOfLatestToast());
        // Forty-five passes the check and leads to the flight-mode prompt; confirming stores code
        // 4 and a cycle of 45.
        cycle.setText("45");
        saving.findViewById(R.id.activity_intelligent_btnSetting).performClick();
        assertEquals("是否开启飞行模式!", text(popup(), R.id.layout_del_tvprompt));
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        settle();
        assertEquals("设置智能省电模式成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(saving.isFinishing());
        assertEquals(4, storedMode().get("position_mode").getAsInt());
        assertEquals(45, storedMode().get("cycle_time").getAsInt());

        // Reopened, flight mode (4) shows as intelligent; the intelligent screen shows its cycle.
        Activity again = DeviceControl.control(home, R.id.map_menu_llPeriodic);
        settle();
        assertTrue(on(again, R.id.activity_locmode_ivIntelligent));
        again.findViewById(R.id.activity_locmode_ivIntelligent).performClick();
        Activity savingAgain = Launcher.next(again);
        settle();
        assertEquals("45", text(savingAgain, R.id.activity_intelligent_edCycleTime));
        assertTrue(on(savingAgain, R.id.activity_intelligent_ivFlightMode));

        // General is stored as 0 directly, with no prompt.
        again.findViewById(R.id.activity_locmode_ivGeneral).performClick();
        settle();
        assertEquals(0, storedMode().get("position_mode").getAsInt());
        assertTrue(on(again, R.id.activity_locmode_ivGeneral));
    }

    @Test
    public void aPeriodicEntryIsAddedEditedSwitchedOffAndDeleted() throws Exception {
        PerionLocationListActivity list = (PerionLocationListActivity) openPeriodic(PERIODIC_DEVICE);
        ListView rows = (ListView) list.findViewById(R.id.lv_perion_location_main);
        // No entry: the screen switches real-time location on (164, locinterval 10).
        assertEquals(0, rows.getCount());
        // With no entries, the screen has already set locinterval to 10 in the device's stored
        // settings.
        assertEquals(10, DeviceControl.device(server, PERIODIC_DEVICE)
                .getAsJsonObject("settings").get("locinterval").getAsInt());
        assertTrue(on(list, R.id.iv_perion_location_list_pick_real_time));

        // 添加 before a day is chosen in the picker is refused, and nothing is sent.
        list.findViewById(R.id.tv_perion_location_list_add_new).performClick();
        Activity noDay = Launcher.next(list);
        noDay.findViewById(R.id.activity_perionlocation_tvkeep).performClick();
        assertEquals("请选择重复", ShadowToast.getTextOfLatestToast());
        assertFalse(noDay.isFinishing());
        assertTrue(storedEntries().isEmpty());
        // The screen refused here is closed by hand so that it does not stay above the list before
        // the next add.
        noDay.finish();

        add(list, "上班");
        // These values come from what add picks: 08:30 and days 1, 3, 5.
        assertEquals("08:30", text(row(list), R.id.tv_list_item_location_list_time));
        assertEquals("上班", text(row(list), R.id.tv_list_item_location_list_name));
        assertEquals("周一,周三,周五", text(row(list), R.id.tv_list_item_location_list_select_day));
        assertTrue(on(row(list), R.id.iv_list_item_location_list_switch));
        assertFalse(on(list, R.id.iv_perion_location_list_pick_real_time));
        JsonObject entry = storedEntries().get(0);
        assertEquals("上班", entry.get("name").getAsString());
        // The week is stored as the text of a list.
        assertEquals("[1, 3, 5]", entry.get("week").getAsString());
        assertEquals("08:30", entry.get("value").getAsString());
        assertEquals(1, entry.get("switch").getAsInt());

        // A row tap edits the entry (170).
        rows.performItemClick(row(list), 0, 0);
        Activity edit = Launcher.next(list);
        assertEquals("上班", text(edit, R.id.activity_perionlocation_tvname));
        ((EditText) edit.findViewById(R.id.activity_perionlocation_tvname)).setText("上学");
        edit.findViewById(R.id.activity_perionlocation_tvkeep).performClick();
        returnTo(list, edit, "修改成功!");
        assertEquals("上学", text(row(list), R.id.tv_list_item_location_list_name));
        assertEquals("上学", storedEntries().get(0).get("name").getAsString());

        // Turning the only entry off stores 0, and with no entry on, real-time location turns back
        // on.
        row(list).findViewById(R.id.iv_list_item_location_list_switch).performClick();
        settle();
        assertFalse(on(row(list), R.id.iv_list_item_location_list_switch));
        assertEquals(0, storedEntries().get(0).get("switch").getAsInt());
        assertTrue(on(list, R.id.iv_perion_location_list_pick_real_time));

        // Long press shows the delete buttons; delete sends 172 for this device.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(list).findViewById(R.id.tv_list_item_location_list_delete).isEnabled());
        row(list).findViewById(R.id.tv_list_item_location_list_delete).performClick();
        settle();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getCount());
        assertTrue(storedEntries().isEmpty());

        // With an entry on, switching real-time location on (164) deletes the entries.
        add(list, "夜间");
        assertFalse(on(list, R.id.iv_perion_location_list_pick_real_time));
        // Turning real-time location on removes the stored entries.
        list.findViewById(R.id.iv_perion_location_list_pick_real_time).performClick();
        settle();
        assertEquals(0, rows.getCount());
        assertTrue(storedEntries().isEmpty());
        assertTrue(on(list, R.id.iv_perion_location_list_pick_real_time));
    }

    @Test
    public void theSuperPowerSavingWarningDeclinedSendsNothingAndTheEntryLimitHolds() throws Exception {
        Activity mode = openPeriodic(MODE_DEVICE);
        mode.findViewById(R.id.activity_locmode_ivSuperPower).performClick();
        popup().findViewById(R.id.layout_del_prompt_tvcancel).performClick();
        settle();
        // Declining the warning leaves the mode at 0.
        assertEquals(0, storedMode().get("position_mode").getAsInt());
        assertTrue(on(mode, R.id.activity_locmode_ivGeneral));

        // The cycle row lists the device's entries; an A6S_E holds at most four.
        mode.findViewById(R.id.activity_locmode_llCycleMode).performClick();
        Activity list = Launcher.next(mode);
        assertTrue(list instanceof PerionLocationListActivity);
        settle();
        // When the list is opened from the mode screen, the ordinary row is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.location_list_llOrdinary).getVisibility());
        // MODE_DEVICE starts with four stored entries, which is the limit, so 添加 only shows a
        // toast and starts nothing.
        assertEquals(4, ((ListView) list.findViewById(R.id.lv_perion_location_main)).getCount());
        list.findViewById(R.id.tv_perion_location_list_add_new).performClick();
        assertEquals("设备最多支持4组周期定位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    private static View row(Activity list) {
        // DeviceControl.row returns the view of the list's first row.
        return DeviceControl.row((ListView) list.findViewById(R.id.lv_perion_location_main), 0);
    }

    /** 添加 with a name, 周一 周三 周五 at 08:30, as the user picks them. */
    private void add(Activity list, String name) throws Exception {
        list.findViewById(R.id.tv_perion_location_list_add_new).performClick();
        Activity add = Launcher.next(list);
        ((EditText) add.findViewById(R.id.activity_perionlocation_tvname)).setText(name);
        // The repeat row opens the days popup; days 1, 3 and 5 are ticked, then confirmed.
        add.findViewById(R.id.activity_perionlocation_rlrepeat).performClick();
        View days = popup();
        for (int day : new int[] {R.id.layout_week_rlweek1, R.id.layout_week_rlweek3, R.id.layout_week_rlweek5}) {
            days.findViewById(day).performClick();
        }
        days.findViewById(R.id.layout_week_tvdetermine).performClick();
        // The wheels are set to 8 and 30, which gives the 08:30 checked later.
        scroll(add.findViewById(R.id.activity_perionlocation_hour), 8);
        scroll(add.findViewById(R.id.activity_perionlocation_minute), 30);
        add.findViewById(R.id.activity_perionlocation_tvkeep).performClick();
        returnTo(list, add, "添加成功!");
    }

    /** Waits for the add/edit screen to close on the stand-in's answer; the list refetches. */
    private void returnTo(Activity list, Activity child, String toast) throws Exception {
        // await polls until the child screen is finishing; only then is its toast read.
        ServerRule.await(child::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The child's launch intent comes back to the list as RESULT_CANCELED with no data, and
        // settle lets the fetch that follows finish.
        shadowOf(list).receiveResult(child.getIntent(), Activity.RESULT_CANCELED, null);
        settle();
    }

    /** Drags the wheel down to its first item, then up to the given one. */
    private static void scroll(View wheel, int index) {
        // Item height is 36 dp in pixels. At density 1 this is 36 px: dragging 3600 px down passes
        // the top and lands on item 0, then -8 × 36 = -288 px lands on item 8.
        float item = 36 * wheel.getResources().getDisplayMetrics().density;
        drag(wheel, 100 * item);
        drag(wheel, -index * item);
    }

    private static void drag(View view, float dy) {
        // One gesture on the uptime clock that MotionEvent uses: down at y 200, a move by dy after
        // 50 ms, and up at the same point at 100 ms, all at x 10.
        long t = SystemClock.uptimeMillis();
        float y = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }
}
