/*
 * Exercises alarm history, push messages and the push toggle against the tracker server, each test
 * first signing in as admin through the screens. History tests open the list from the map's
 * refresh button, wait for the reply, and compare rows with the server store, including a delete.
 * Push tests broadcast a custom message to the app and inspect the toast and notification, with
 * the app's foreground state faked through the activity manager. The toggle test checks that each
 * tap changes the preference, the server's account flag, the icon and the push tags together.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/** Alarm history (cmds 137, 173), push notifications (ZbPushReceiver), push on/off (cmd 212). */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryPushTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Today's time minus 86,400,000 ms (24 × 3600 × 1000), formatted yyyy-MM-dd in the default
     * time zone, then a space and the given time, so the expectations follow the current day.
     */
    private static String yesterday(String time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)) + " " + time;
    }

    /** The history screen, once its list (cmd 137) has come. */
    private static HistoryListActivity loaded(android.app.Activity screen) throws Exception {
        HistoryListActivity history = (HistoryListActivity) screen;
        // The wait ends when either the empty view shows or the adapter holds rows, so both an
        // empty reply and a filled one end it.
        ServerRule.await(() -> history.findViewById(R.id.history_list_empty).getVisibility() == View.VISIBLE
                || list(history).getAdapter().getCount() > 0);
        return history;
    }

    private static ListView list(HistoryListActivity history) {
        return (ListView) history.findViewById(R.id.history_list_lv);
    }

    private View row(HistoryListActivity history, int position) {
        return DeviceControl.row(list(history), position);
    }

    private boolean storeHasAlarm(int id) {
        // Reads the server's store directly, so a check shows what was deleted on the server and
        // not only on screen.
        for (JsonElement alarm : server.server.store.list("alarms")) {
            if (alarm.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAccountsAlarmsAreListedAndOneIsDeleted() throws Exception {
        HomeActivity home = new SignInTest().signInAs(server, "admin", "admin123");
        // The map's refresh button starts the history screen, which Launcher.next then creates.
        home.findViewById(R.id.btn_map_fragment_refresh).performClick();
        HistoryListActivity history = loaded(Launcher.next(home));

        // The last 7 days of the account's devices, newest first: not the old one, not the guest's.
        assertEquals(2, list(history).getAdapter().getCount());
        View first = row(history, 0);
        assertEquals("超速报警", text(first, R.id.tv_item_history_list_car_alarm));
        assertEquals("粤B10001", text(first, R.id.tv_item_history_list_car_num));
        assertEquals(yesterday("07:50:00"), text(first, R.id.tv_item_history_list_car_time));
        assertEquals("96km/h", text(first, R.id.tv_item_history_list_car_speed));
        View second = row(history, 1);
        assertEquals("围栏报警(出)(围栏名称:科技园)", text(second, R.id.tv_item_history_list_car_alarm));
        assertEquals("粤B10002", text(second, R.id.tv_item_history_list_car_num));

        first.findViewById(R.id.tv_item_history_list_car_delete).performClick();
        View prompt = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("是否删除该条报警记录!", text(prompt, R.id.layout_del_tvprompt));
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        // Waiting on the success toast lets the delete's reply arrive before the list and the
        // store are checked.
        ServerRule.await(() -> ShadowToast.showedToast("删除成功"));
        assertEquals(1, list(history).getAdapter().getCount());
        assertEquals("粤B10002", text(row(history, 0), R.id.tv_item_history_list_car_num));
        assertFalse(storeHasAlarm(1));
        assertTrue(storeHasAlarm(2));
    }

    @Test
    public void aVehicleWithNoAlarmsInTheRangeShowsTheEmptyList() throws Exception {
        HomeActivity home = new SignInTest().signInAs(server, "admin", "admin123");
        // Picking this device narrows the history to it; with the seven-day range, its old alarm
        // falls outside.
        DeviceControl.select(home, "860000000000003"); // its only alarm is 11 days old
        home.findViewById(R.id.btn_map_fragment_refresh).performClick();
        HistoryListActivity history = loaded(Launcher.next(home));
        assertEquals(0, list(history).getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_list_empty).getVisibility());
        // The alarm is still stored, so the empty list comes from the date range and not from
        // missing data.
        assertTrue(storeHasAlarm(3));
    }

    private void push(String carno) throws Exception {
        // A type 1 message whose nested msg_content carries the car number, title, alarm text,
        // time and imei.
        receive("{\"type\":1,\"msg_content\":{\"carno\":\"" + carno + "\",\"msg_title\":\"报警\","
                + "\"msg_content\":\"超速报警\",\"time\":\"" + yesterday("07:50:00") + "\",\"imei\":\"860000000000001\"}}");
    }

    /** The push service hands the app a custom message with this JSON. */
    private void receive(String json) throws Exception {
        // setPackage keeps the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, json));
        // A condition that is already true returns after one idle of the main looper, which is
        // enough to run the receiver.
        ServerRule.await(() -> true);
    }

    private void inFront(boolean front) {
        // The activity manager is given a single process entry for this package, whose importance
        // the app can read to decide whether it is in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aPushedAlarmIsNotifiedAndItsTapOpensTheHistory() throws Exception {
        new SignInTest().signInAs(server, "admin", "admin123");
        // The sound preference decides the notification sound: set here, it gives the ring
        // resource; left unset in the next test, it gives none.
        CommonUtils.setPreferences("Alarm_sound", true);
        inFront(false);
        push("粤B10001");

        // With the app in the background the toast is not shown, yet the notification is still
        // posted.
        assertFalse(ShadowToast.showedToast(yesterday("07:50:00") + "  粤B10001  超速报警")); // not in front
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("超速报警", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("粤B10001", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.resource://com.pellerex.zoobii/" + R.raw.ring, note.sound.toString());

        // Sending the tap's PendingIntent starts the history screen from the application, so its
        // intent is read from the application's shadow and opened by hand.
        note.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryListActivity.class.getName(), tapped.getComponent().getClassName());
        HistoryListActivity history = loaded(Launcher.open(tapped));
        assertEquals(2, list(history).getAdapter().getCount());

        // A notification the push service posts itself opens the history too.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        ServerRule.await(() -> true);
        assertEquals(HistoryListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushInFrontAlsoToastsAndNamesAnUnplatedCarByItsImei() throws Exception {
        new SignInTest().signInAs(server, "admin", "admin123");
        inFront(true);
        push("");
        // The toast joins time, car name and alarm text with two spaces; with an empty car number
        // the name becomes 000001, the last six digits of the pushed imei 860000000000001.
        assertTrue(ShadowToast.showedToast(yesterday("07:50:00") + "  000001  超速报警"));
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("000001", note.extras.getString(Notification.EXTRA_TEXT));
        assertNull(note.sound); // the alarm sound is off
    }

    @Test
    public void aPushWithNoContentIsDropped() throws Exception {
        new SignInTest().signInAs(server, "admin", "admin123");
        inFront(true);
        // Counting toasts before and after shows that nothing new appeared, without relying on
        // earlier tests having shown none.
        int toasts = ShadowToast.shownToastCount();
        receive("{\"type\":1}");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void thePushToggleStoresTheFlagAndSetsOrClearsTheTags() throws Exception {
        // Clears the push tags first, so the later tag checks see only what the toggle sets.
        JPushInterface.setTags(app, null, null);
        HomeActivity home = new SignInTest().signInAs(server, "admin", "admin123");
        ImageView icon = (ImageView) home.findViewById(R.id.map_fragment_ivPush);
        assertEquals(R.drawable.tuisong_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.map_fragment_llPush).performClick();
        // The flag is kept as the string 1 or 2 in preferences and as the number in the server's
        // account record.
        ServerRule.await(() -> "1".equals(CommonUtils.getPreference("push", String.class)));
        assertEquals(1, server.server.store.find("accounts", "account", "admin").get("jpush").getAsInt());
        assertEquals(R.drawable.tuisong_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The tags are awaited as well, since they need not be set by the time the flag is stored;
        // when push is on, they are exactly 1001 and android.
        ServerRule.await(() -> new HashSet<>(Arrays.asList("1001", "android")).equals(JPushInterface.getTags()));

        home.findViewById(R.id.map_fragment_llPush).performClick();
        ServerRule.await(() -> "2".equals(CommonUtils.getPreference("push", String.class)));
        assertEquals(2, server.server.store.find("accounts", "account", "admin").get("jpush").getAsInt());
        assertEquals(R.drawable.tuisong_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Null is checked first, so the condition reads false until a tag set exists; when push is
        // off, the tags become an empty set.
        ServerRule.await(() -> JPushInterface.getTags() != null && JPushInterface.getTags().isEmpty());
    }
}
