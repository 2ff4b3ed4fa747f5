/*
 * Tests the per-vehicle settings screens that open from home's control centre: alarm switches with
 * their quiet window, parameters with a list of listen numbers, and the owner profile. Each test
 * signs in with a vehicle selected and opens a screen through controlCentre. It waits until a
 * first field fills from the server, then edits through the real widgets, picker wheels and
 * popups. It then reads the device's settings from the server's store and reopens the screen to
 * check that the saved values show again. The last test checks that a save is refused both for an
 * out-of-range speed and for an offline device, leaving the stored value unchanged.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static com.pellerex.zoobii.ui.DeviceSteps.awaitToast;
import static com.pellerex.zoobii.ui.DeviceSteps.controlCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** A vehicle's alarm switches, its parameters and its profile (cmds 183, 189, 174, 182, 181, 164). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingsTest {
    /**
     * The D3_B tracker: its type decides which switch rows and parameter fields the screens show.
     */
    private static final String D3B = "860000000000004";
    /**
     * A device reported offline; saving its parameters is refused.
     */
    private static final String OFFLINE = "860000000000003";

    /**
     * JUnit makes a new test instance, and so a new ServerRule, for each test method.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Most values live in the settings object nested in the device record; dev_phone sits on the
     * record itself.
     */
    private JsonObject settings(String imei) {
        return server.server.store.find("devices", "imei", imei).getAsJsonObject("settings");
    }

    /**
     * A switch counts as on when its icon was created from tuisong_on.
     */
    private static boolean on(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.tuisong_on;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Drags a picker wheel by whole rows (positive: down, to earlier entries), as a finger does. */
    private static void drag(View wheel, int rows) {
        // One row is taken as 36 dp scaled by the screen density; at density 2, for example, one
        // row is 72 px and 12 rows are 864 px.
        float distance = rows * 36 * wheel.getResources().getDisplayMetrics().density;
        // All three events share one timestamp, and the tests rely on the wheel landing exactly
        // the given number of rows away.
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 + distance, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100 + distance, 0));
    }

    @Test
    public void alarmSwitchesAndTheAlarmWindowAreSavedAndShownAgain() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3B);
        PushSettingActivity screen = (PushSettingActivity) controlCentre(home, R.id.map_menu_llSwitchSetting);
        // The opening switch is on in the starting settings, so once it shows the load has
        // finished and the other switches can be read at once.
        ServerRule.await(() -> on(screen, R.id.iv_push_setting_ivBoot));
        assertTrue(on(screen, R.id.iv_push_setting_alarm_over_speed));
        assertFalse(on(screen, R.id.iv_push_setting_ivShutdown));
        assertFalse(on(screen, R.id.iv_push_setting_alarm_fence));
        // The time row stays hidden while no quiet window is set; it shows when the screen is
        // reopened below, after a start time has been saved.
        assertEquals(View.GONE, screen.findViewById(R.id.push_setting_llTime).getVisibility());
        // The rows follow the type: a D3_B has the indicator light and the power notices, no tamper alarm.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_push_setting_d3).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_push_setting_llShutdown).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_push_setting_tamper).getVisibility());

        // Each switch change is awaited before the next click, so one request's answer shows
        // before the next request is sent.
        screen.findViewById(R.id.iv_push_setting_ivShutdown).performClick();
        ServerRule.await(() -> on(screen, R.id.iv_push_setting_ivShutdown));
        screen.findViewById(R.id.iv_push_setting_indicator_light).performClick();
        ServerRule.await(() -> on(screen, R.id.iv_push_setting_indicator_light));
        screen.findViewById(R.id.iv_push_setting_alarm_fence).performClick();
        ServerRule.await(() -> on(screen, R.id.iv_push_setting_alarm_fence));
        screen.findViewById(R.id.push_setting_ivSetTime).performClick();
        // One row down on the start wheel gives 22:00:00 as the saved start; the end wheel is not
        // touched and stays at 08:00:00.
        drag(((ViewGroup) popup().findViewById(R.id.push_popup_startPicker)).getChildAt(0), 1);
        popup().findViewById(R.id.popup_pushpick_btnSetting).performClick();
        ServerRule.await(() -> "22:00:00".equals(text(screen, R.id.push_setting_tvstartTime)));
        assertEquals("08:00:00", text(screen, R.id.push_setting_tvendTime));
        // The alarm sound is the phone's own setting: no request.
        screen.findViewById(R.id.iv_push_setting_alarm_sound).performClick();
        // The sound switch is kept only in the Alarm_sound preference, and no store field is
        // checked for it.
        assertTrue((Boolean) CommonUtils.getPreference("Alarm_sound", Boolean.class));

        JsonObject stored = settings(D3B);
        // The other switches store 1 when on, while fencealarm stores 2 once its switch is turned
        // on.
        assertEquals(1, stored.get("closeswitch").getAsInt());
        assertEquals(1, stored.get("openswitch").getAsInt());
        assertEquals(1, stored.get("indicator_light").getAsInt());
        assertEquals(2, stored.get("fencealarm").getAsInt());
        assertEquals("22:00:00", stored.get("start_time").getAsString());

        // Reopened from home, so the screen shows what the server now holds rather than state left
        // in the first screen.
        PushSettingActivity again = (PushSettingActivity) controlCentre(home, R.id.map_menu_llSwitchSetting);
        ServerRule.await(() -> "22:00:00".equals(text(again, R.id.push_setting_tvstartTime)));
        Launcher.shot(again, "17-push-setting");
        assertEquals(View.VISIBLE, again.findViewById(R.id.push_setting_llTime).getVisibility());
        assertTrue(on(again, R.id.push_setting_ivSetTime));
        assertTrue(on(again, R.id.iv_push_setting_ivShutdown));
        assertTrue(on(again, R.id.iv_push_setting_indicator_light));
        assertTrue(on(again, R.id.iv_push_setting_alarm_fence));
        assertTrue(on(again, R.id.iv_push_setting_alarm_sound));
        assertFalse(on(again, R.id.iv_push_setting_ivOffline));
    }

    @Test
    public void parametersAreSavedAndShownAgain() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3B);
        ParamsSettingActivity screen = (ParamsSettingActivity) controlCentre(home, R.id.map_menu_llParams);
        ServerRule.await(() -> D3B.equals(text(screen, R.id.tv_params_setting_device_num)));
        assertEquals("粤B10004", text(screen, R.id.tv_params_setting_car_num));
        assertEquals("13800000014", text(screen, R.id.tv_params_setting_listen_phone));
        // These are D3B's starting settings; the stored 90 is also the unchanged value in the last
        // test.
        assertEquals("90", text(screen, R.id.et_params_setting_over_speed));
        assertEquals("20", text(screen, R.id.params_setting_etDelicacy));
        assertEquals("13800000004", text(screen, R.id.params_setting_etCenterPhone));
        // The centre-phone row shows for D3B but is hidden for OFFLINE, as the last test checks.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_params_setting_centerPhone).getVisibility());

        type(screen, R.id.et_params_setting_sim_num, "13900000044");
        // Opens the phone-book popup, filled from the listen numbers; plus1 shows a second row.
        screen.findViewById(R.id.tv_params_setting_listen_phone).performClick();
        View book = popup();
        assertEquals("13800000014", text(book, R.id.et_popup_params_phone_book_phone1));
        book.findViewById(R.id.tv_popup_params_phone_book_plus1).performClick();
        ((EditText) book.findViewById(R.id.et_popup_params_phone_book_phone2)).setText("13800000024");
        book.findViewById(R.id.btn_popup_params_phone_book_positive).performClick();
        // Confirming joins the filled rows with commas into the field.
        assertEquals("13800000014,13800000024", text(screen, R.id.tv_params_setting_listen_phone));
        type(screen, R.id.et_params_setting_over_speed, "120");
        type(screen, R.id.params_setting_etDelicacy, "40");
        type(screen, R.id.params_setting_etCenterPhone, "13800000444");
        screen.findViewById(R.id.btn_params_setting_save).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());

        JsonObject stored = settings(D3B);
        // phonebook is stored as a string holding a JSON array, hence getAsString and the escaped
        // quotes.
        assertEquals("[\"13800000014\",\"13800000024\"]", stored.get("phonebook").getAsString());
        assertEquals(120, stored.get("speedvalue").getAsInt());
        assertEquals(40, stored.get("delicacy").getAsInt());
        // The SIM number is saved onto the record's dev_phone, not into settings.
        assertEquals("13900000044", server.server.store.find("devices", "imei", D3B).get("dev_phone").getAsString());

        ParamsSettingActivity again = (ParamsSettingActivity) controlCentre(home, R.id.map_menu_llParams);
        // The wait is on the changed SIM number, so the reload has finished before the other
        // fields are read.
        ServerRule.await(() -> "13900000044".equals(text(again, R.id.et_params_setting_sim_num)));
        assertEquals("13800000014,13800000024", text(again, R.id.tv_params_setting_listen_phone));
        assertEquals("120", text(again, R.id.et_params_setting_over_speed));
        assertEquals("40", text(again, R.id.params_setting_etDelicacy));
        // The centre phone is checked only on the reopened screen; no store field is asserted for
        // it.
        assertEquals("13800000444", text(again, R.id.params_setting_etCenterPhone));
    }

    @Test
    public void removingTheSecondListenNumberSendsOnlyTheFirst() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3B);
        ParamsSettingActivity screen = (ParamsSettingActivity) controlCentre(home, R.id.map_menu_llParams);
        ServerRule.await(() -> D3B.equals(text(screen, R.id.tv_params_setting_device_num)));
        screen.findViewById(R.id.tv_params_setting_listen_phone).performClick();
        View book = popup();
        book.findViewById(R.id.tv_popup_params_phone_book_plus1).performClick();
        // plus2 shows a third row, so three rows are open when minus2 removes the second.
        book.findViewById(R.id.tv_popup_params_phone_book_plus2).performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.ll_popup_params_set_phonebook_contain3).getVisibility());
        ((EditText) book.findViewById(R.id.et_popup_params_phone_book_phone2)).setText("13800000024");
        // minus2 drops the second row together with its typed number, so the field keeps only the
        // first and the store holds a one-element array.
        book.findViewById(R.id.tv_popup_params_phone_book_minus2).performClick();
        book.findViewById(R.id.btn_popup_params_phone_book_positive).performClick();
        assertEquals("13800000014", text(screen, R.id.tv_params_setting_listen_phone));
        screen.findViewById(R.id.btn_params_setting_save).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("[\"13800000014\"]", settings(D3B).get("phonebook").getAsString());
    }

    @Test
    public void theOwnerProfileIsSavedAndShownInTheDetails() throws Exception {
        // The profile is tested on a device other than D3B; its starting owner is marked male.
        String imei = "860000000000001";
        HomeActivity home = DeviceControl.signInWith(server, imei);
        DeviceAddInfoActivity screen = (DeviceAddInfoActivity) controlCentre(home, R.id.map_menu_lladdDevInfo);
        ServerRule.await(() -> imei.equals(text(screen, R.id.devdata_devNumber)));
        assertEquals("张伟", text(screen, R.id.devdata_carOwner));
        assertTrue(((RadioButton) screen.findViewById(R.id.devdata_rbmale)).isChecked());

        type(screen, R.id.devdata_carOwner, "赵敏");
        // The female button is stored as usersex 0, as asserted below.
        screen.findViewById(R.id.devdata_rbfemale).performClick();
        type(screen, R.id.devdata_phone, "13800000099");
        type(screen, R.id.devdata_devType, "轿车");
        type(screen, R.id.devdata_engineNum, "EN123");
        screen.findViewById(R.id.devdata_insurance).performClick();
        // Twelve rows reach January from any current month, which requires the wheel to stop at
        // its first entry rather than wrap around.
        drag(((ViewGroup) popup().findViewById(R.id.dete_picker_ymd)).findViewById(R.id.month), 12); // to January
        popup().findViewById(R.id.datepopup_btnconfirm).performClick();
        // Only the month changes, and the current year and day stay; for example, a 15 June date
        // would become 15 January of the same year.
        String january = LocalDate.now().withMonth(1).toString();
        assertEquals(january, text(screen, R.id.devdata_insurance));
        // The inspection: a year back, the 31st, then February, which has no 31st: the day falls back to the 1st.
        screen.findViewById(R.id.devdata_inspection).performClick();
        ViewGroup picker = popup().findViewById(R.id.dete_picker_ymd);
        // The day is moved before the month, so the month change meets a day February lacks; the
        // expected date uses day 1 to match that fallback.
        drag(picker.findViewById(R.id.year), 1);
        drag(picker.findViewById(R.id.day), -30);
        drag(picker.findViewById(R.id.month), -1);
        popup().findViewById(R.id.datepopup_btnconfirm).performClick();
        String february = LocalDate.of(LocalDate.now().getYear() - 1, 2, 1).toString();
        assertEquals(february, text(screen, R.id.devdata_inspection));
        // The title bar's right text saves the profile.
        screen.findViewById(R.id.actionbar_main_right_tv).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

        JsonObject stored = settings(imei);
        assertEquals("赵敏", stored.get("caruser").getAsString());
        assertEquals(0, stored.get("usersex").getAsInt());
        assertEquals("轿车", stored.get("car_type").getAsString());
        assertEquals(january, stored.get("insurance").getAsString());
        assertEquals(february, stored.get("year_check").getAsString());

        // Selected again so the detail link opens this device and shows the saved owner and phone.
        DeviceControl.select(home, imei);
        home.findViewById(R.id.custom_info_window_tvDetail).performClick();
        DeviceDetailActivity detail = (DeviceDetailActivity) Launcher.next(home);
        ServerRule.await(() -> "赵敏".equals(text(detail, R.id.activity_detail_tvCarOwner)));
        assertEquals("13800000099", text(detail, R.id.activity_detail_tvPhone));
    }

    @Test
    public void anOverSpeedOutOfRangeIsRefusedAndAnOfflineDeviceCannotBeSet() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3B);
        ParamsSettingActivity screen = (ParamsSettingActivity) controlCentre(home, R.id.map_menu_llParams);
        ServerRule.await(() -> D3B.equals(text(screen, R.id.tv_params_setting_device_num)));
        // Too long to be a number is out of range too.
        type(screen, R.id.et_params_setting_over_speed, "99999999999");
        screen.findViewById(R.id.btn_params_setting_save).performClick();
        // The refusal is read with no wait, so it comes from the screen's own check before any
        // request is sent, and the screen stays open.
        assertEquals("超速设置不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // 200 is refused too, while the earlier test saved 120, so the limit lies between 120 and
        // 199.
        type(screen, R.id.et_params_setting_over_speed, "200");
        screen.findViewById(R.id.btn_params_setting_save).performClick();
        assertEquals("超速设置不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The store still holds 90, so neither refused save reached it.
        assertEquals(90, settings(D3B).get("speedvalue").getAsInt());

        // Changing the selected vehicle changes which device the control centre opens.
        DeviceControl.select(home, OFFLINE);
        ParamsSettingActivity offline = (ParamsSettingActivity) controlCentre(home, R.id.map_menu_llParams);
        ServerRule.await(() -> OFFLINE.equals(text(offline, R.id.tv_params_setting_device_num)));
        assertEquals(View.GONE, offline.findViewById(R.id.ll_params_setting_centerPhone).getVisibility());
        type(offline, R.id.et_params_setting_over_speed, "60");
        offline.findViewById(R.id.btn_params_setting_save).performClick();
        // 60 passes the range check, so this refusal comes from the device being offline. It
        // arrives only after a wait, and speedvalue stays at its stored 80.
        awaitToast("设备不在线");
        assertFalse(offline.isFinishing());
        assertEquals(80, settings(OFFLINE).get("speedvalue").getAsInt());
    }
}
