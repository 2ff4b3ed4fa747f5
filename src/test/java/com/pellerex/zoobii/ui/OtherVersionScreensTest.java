/*
 * Robolectric tests for four screens opened straight from intents: the device operation log, the
 * timer switch, the real-time reporting mode and the name editor. The device tests sign in through
 * DeviceControl.signInWith, then drive views and check toasts, dialogs and the server store
 * records keyed by IMEI. Shared helpers lay a screen out at a fixed 720x1280 so synthetic touches
 * land where expected, build touch events for pull-up paging and calendar taps, and accept the
 * latest AlertDialog. The name editor test needs no sign-in or server and checks only the result
 * handed back.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static com.pellerex.zoobii.ui.DeviceControl.settle;
import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.ui.menu.OperatingRecordActivity;
import com.pellerex.zoobii.ui.perion_location.OnTimerActivity;
import com.pellerex.zoobii.ui.perion_location.OnTimerMode;
import com.pellerex.zoobii.ui.perion_location.PerionLocationNameActivity;
import com.pellerex.zoobii.view.haibin.CalendarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screens of other versions that nothing in this one opens, run from their own intents:
 * the operation log (cmd 91), the timer switch (31, 30), the real-time mode (41) and the name editor.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    /**
     * Device used by the log and timer tests; the stored timer record is looked up by it.
     */
    private static final String D3 = "860000000000004";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * setClass targets the caller's intent, so extras the caller put on it reach the screen.
     */
    static Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        return Launcher.open(extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /** Lays the screen out as a 720x1280 phone shows it. */
    static void layOut(Activity screen) {
        // Measures at exactly 720x1280 and then lays out; without this, views keep zero size and
        // every tapDay coordinate would be 0.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; the event is recycled once it
        // has been dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void confirm(String message) {
        // Checks the latest dialog's message, taps its positive button, then idles the main looper
        // so work posted by the tap runs before the test continues.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows(ListView list, int id) {
        List<String> shown = new ArrayList<>();
        // Footer views are left out of the count, so once the end-of-list footer is added it is
        // not read as an entry; this assumes footers follow the items.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            shown.add(text(DeviceControl.row(list, i), id));
        }
        return shown;
    }

    @Test
    public void theOperationLogShowsTheDevicesCommandsNewestFirstPageByPage() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3);
        // Minute-precision format used to compare the log time with the time the restart was sent.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long sent = System.currentTimeMillis();
        // Sends a restart from the device menu and confirms it, giving the log a new newest entry.
        DeviceControl.control(home, R.id.map_menu_llRestart);
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("重启设置成功!"));

        Activity log = open(OperatingRecordActivity.class, new Intent());
        ListView list = (ListView) log.findViewById(R.id.listView);
        // The log's first page holds five entries, newest first, starting with the restart just
        // sent.
        ServerRule.await(() -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("重启", "唤醒", "休眠", "监听 13800000001", "重启"), rows(list, R.id.id_info));
        assertEquals(Arrays.asList("admin", "admin", "dispatcher", "admin", "admin"), rows(list, R.id.id_account));
        // The restart just sent shows at the phone's current time.
        String shown = rows(list, R.id.id_time).get(0).substring(0, 16);
        // Either the minute of sending or the next one is accepted; a restart sent at 10:59:59.9
        // may be shown as 11:00.
        assertTrue(shown, shown.equals(minute.format(new Date(sent))) || shown.equals(minute.format(new Date(sent + 60000))));

        // Pulling up at the end of the list loads the entries before the oldest one shown.
        pullUp(log);
        // The first pull adds one older entry, and no footer is shown yet.
        ServerRule.await(() -> rows(list, R.id.id_info).size() == 6);
        assertEquals("恢复出厂设置", rows(list, R.id.id_info).get(5));
        assertEquals(0, list.getFooterViewsCount());
        // A second pull finds nothing older: a footer with 没有更多数据了 appears and the entry count
        // stays at 6.
        pullUp(log);
        ServerRule.await(() -> list.getFooterViewsCount() == 1 && "没有更多数据了".equals(
                text(DeviceControl.row(list, list.getAdapter().getCount() - 1), R.id.footer_tv)));
        assertEquals(6, rows(list, R.id.id_info).size());
    }

    private static void pullUp(Activity screen) {
        // Lays the screen out first so the refresh view has a size, then drags up 200 px at x 300,
        // from y 900 to 700.
        layOut(screen);
        View refresh = screen.findViewById(R.id.swipeRefresh);
        touch(refresh, MotionEvent.ACTION_DOWN, 300, 900);
        touch(refresh, MotionEvent.ACTION_MOVE, 300, 700);
        touch(refresh, MotionEvent.ACTION_UP, 300, 700);
    }

    /** Taps a day of the month the calendar shows. */
    private static void tapDay(CalendarView calendar, int day) {
        // The cell is the 1st's weekday counted from Sunday as 0, plus day - 1. For example, if
        // the 1st is a Wednesday (DAY_OF_WEEK 4), day 20 gives cell 3 + 19 = 22, so column 1 and
        // row 3. clear() drops the time fields, and getCurMonth() - 1 turns the calendar's month
        // into Calendar's 0-based month.
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(calendar.getCurYear(), calendar.getCurMonth() - 1, 1);
        int cell = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY + day - 1;
        // Taps the centre of the cell in a seven-by-seven grid; the extra 1 in y skips the first
        // row, so date rows start one seventh down.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
        float y = (cell / 7 + 1.5f) * calendar.getHeight() / 7;
        touch(calendar, MotionEvent.ACTION_DOWN, x, y);
        touch(calendar, MotionEvent.ACTION_UP, x, y);
    }

    private static void setTime(Activity screen, int picker, int hour, int minute) {
        ((TimePicker) screen.findViewById(picker)).setCurrentHour(hour);
        ((TimePicker) screen.findViewById(picker)).setCurrentMinute(minute);
    }

    private JsonObject timers() {
        // The stored timer record for D3, or whatever find returns when there is none.
        return server.server.store.find("timer_switches", "imei", D3);
    }

    @Test
    public void aTimerSwitchIsAddedTurnedOffAndChanged() throws Exception {
        DeviceControl.signInWith(server, D3);
        Activity timer = open(OnTimerActivity.class, new Intent());
        settle();
        View open = timer.findViewById(R.id.id_open);
        View close = timer.findViewById(R.id.id_close);
        // Before any timer is set only open can be tapped, and its background is opaque (alpha
        // 255) while close's is transparent (alpha 0).
        assertTrue(open.isEnabled());
        assertFalse(close.isEnabled());
        // The button that can be tapped shows blue, the other none.
        assertEquals(255, open.getBackground().getAlpha());
        assertEquals(0, close.getBackground().getAlpha());

        // Every month, on the 5th and the 20th, from 08:00 to 18:30.
        timer.findViewById(R.id.id_every_month).performClick();
        // Lays the screen out after 每月 is picked so the calendar has a size for tapDay.
        layOut(timer);
        CalendarView calendar = (CalendarView) timer.findViewById(R.id.id_calendarView);
        // Days are tapped out of order, yet the stored days come back sorted as [5,20].
        tapDay(calendar, 20);
        tapDay(calendar, 5);
        setTime(timer, R.id.id_start, 8, 0);
        setTime(timer, R.id.id_end, 18, 30);
        // The time text views follow the pickers.
        assertEquals("08:00", text(timer, R.id.id_start_time));
        assertEquals("18:30", text(timer, R.id.id_end_time));
        open.performClick();
        confirm("确定开启定时开关机？");
        ServerRule.await(close::isEnabled);
        assertTrue(ShadowToast.showedToast("设置成功"));
        assertFalse(open.isEnabled());
        // The stored record must match exactly: one timer, mode 1 and the two days.
        assertEquals(JsonParser.parseString("{\"imei\":\"" + D3 + "\",\"timers\":[{\"start\":\"08:00\",\"end\":\"18:30\"}],"
                + "\"mode\":1,\"days\":[5,20]}"), timers());

        // Turning the switch off empties the timers but keeps mode 1.
        close.performClick();
        confirm("确定关闭定时开关机？");
        ServerRule.await(open::isEnabled);
        assertEquals(0, timers().getAsJsonArray("timers").size());
        assertEquals(1, timers().get("mode").getAsInt());

        // Opened again, the screen shows the stored days; new times turn it on again as a change.
        Launcher.closeAll();
        // A reopened screen loads the two stored days; new times replace the timer while the days
        // stay the same.
        Activity again = open(OnTimerActivity.class, new Intent());
        settle();
        assertEquals(2, ((CalendarView) again.findViewById(R.id.id_calendarView)).getMultiSelectCalendars().size());
        setTime(again, R.id.id_start, 7, 30);
        setTime(again, R.id.id_end, 20, 0);
        again.findViewById(R.id.id_open).performClick();
        confirm("确定开启定时开关机？");
        ServerRule.await(again.findViewById(R.id.id_close)::isEnabled);
        assertEquals("{\"start\":\"07:30\",\"end\":\"20:00\"}", timers().getAsJsonArray("timers").get(0).toString());
        assertEquals("[5,20]", timers().getAsJsonArray("days").toString());
    }

    @Test
    public void realTimeReportingSwitchesFromTimeToDistance() throws Exception {
        DeviceControl.signInWith(server, D3);
        // Opened in mode 0 with a value of 30, which the field shows.
        Activity mode = open(OnTimerMode.class, new Intent().putExtra("mode", 0).putExtra("mode_value", 30));
        EditText value = (EditText) mode.findViewById(R.id.id_edit_distance);
        assertEquals("30", value.getText().toString());
        // Ticking distance clears the field and shows the 200m-1000m range as a hint.
        mode.findViewById(R.id.id_check_distance).performClick();
        assertEquals("", value.getText().toString());
        assertEquals("200m-1000m", value.getHint().toString());
        value.setText("500");
        mode.findViewById(R.id.btn_params_setting_save).performClick();
        ServerRule.await(mode::isFinishing);
        assertTrue(ShadowToast.showedToast("设置成功"));
        // Saving 500 stores mode 1 with value 500 and closes the screen.
        JsonObject stored = server.server.store.find("rtl_modes", "imei", D3);
        assertEquals(1, stored.get("mode").getAsInt());
        assertEquals(500, stored.get("value").getAsInt());
    }

    @Test
    public void aValueOutOfRangeAndAnOfflineDeviceAreRefused() throws Exception {
        DeviceControl.signInWith(server, "860000000000003"); // offline
        Activity mode = open(OnTimerMode.class, new Intent().putExtra("mode", 0).putExtra("mode_value", 30));
        ((EditText) mode.findViewById(R.id.id_edit_distance)).setText("121");
        mode.findViewById(R.id.btn_params_setting_save).performClick();
        assertEquals("请输入10-120之间的数值", ShadowToast.getTextOfLatestToast());
        ((EditText) mode.findViewById(R.id.id_edit_distance)).setText("120");
        mode.findViewById(R.id.btn_params_setting_save).performClick();
        ServerRule.await(() -> ShadowToast.showedToast("设备不在线"));
        assertFalse(mode.isFinishing());
        assertEquals(0, server.server.store.list("rtl_modes").size());

        // A timer whose end is its start is not sent.
        Activity timer = open(OnTimerActivity.class, new Intent());
        settle();
        // Equal start and end times are refused after the confirm dialog, and no timer record is
        // stored.
        setTime(timer, R.id.id_start, 9, 0);
        setTime(timer, R.id.id_end, 9, 0);
        timer.findViewById(R.id.id_open).performClick();
        confirm("确定开启定时开关机？");
        assertTrue(ShadowToast.showedToast("结束时间不能与开始时间相同"));
        assertEquals(0, server.server.store.list("timer_switches").size());
    }

    @Test
    public void theEditedNameIsHandedBack() throws Exception {
        // The name passed in the extra fills the field; the delete icon clears it, and keeping an
        // empty name is refused.
        Activity name = open(PerionLocationNameActivity.class, new Intent().putExtra("name", "早班"));
        EditText field = (EditText) name.findViewById(R.id.activity_plname_edname);
        assertEquals("早班", field.getText().toString());
        name.findViewById(R.id.activity_plname_ivdelete).performClick();
        name.findViewById(R.id.activity_plname_tvkeep).performClick();
        assertEquals("请输入名称!", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        // Surrounding spaces are trimmed; the screen finishes with result code 1 and hands the
        // trimmed name back in the name extra.
        field.setText(" 晚班 ");
        name.findViewById(R.id.activity_plname_tvkeep).performClick();
        assertTrue(name.isFinishing());
        assertEquals(1, shadowOf(name).getResultCode());
        assertEquals("晚班", shadowOf(name).getResultIntent().getStringExtra("name"));
    }
}
