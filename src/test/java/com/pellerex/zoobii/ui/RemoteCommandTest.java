/*
 * Sends remote commands to a device: sleep and restart from the map menu, listen from the info
 * window, factory reset from the drawer, and oil/power cut and restore from the relay screen. Each
 * test signs in with a chosen IMEI through DeviceControl and taps the control. It confirms the
 * popup or dialog, then waits with settle. It checks the toast and the "what" entries that the
 * commands helper reads from the server's store for that IMEI. The relay test sets a relay
 * password first, and the later cut and restore use it. The last test shows that an offline device
 * and a wrong relay password each end with nothing recorded.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static com.pellerex.zoobii.ui.DeviceControl.settle;
import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.ui.oil_electronic.OilElectronicControlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Remote commands from the control centre, the info window and the drawer; the oil and power relay. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    private static final String D3 = "860000000000013";
    /**
     * The device the relay test signs in with; the refusal test selects it after the other one.
     */
    private static final String RELAY = "860000000000014";

    @Rule
    public ServerRule server = new ServerRule();

    /** What the stand-in recorded as sent to the device. */
    private List<String> commands(String imei) {
        // The list keeps store order, so tests can assert the exact sequence of commands, such as
        // 休眠 before 重启.
        List<String> sent = new ArrayList<>();
        for (JsonElement e : server.server.store.list("commands")) {
            JsonObject command = e.getAsJsonObject();
            if (command.get("imei").getAsString().equals(imei)) {
                // Any command recorded for this IMEI under an account other than admin fails the
                // test right here.
                assertEquals("admin", command.get("account").getAsString());
                sent.add(command.get("what").getAsString());
            }
        }
        return sent;
    }

    /**
     * Checks the latest AlertDialog's message before pressing its positive button, so a different
     * prompt fails the test before any command is sent.
     */
    private static void confirm(String message) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void sleepAndRestartAreSentToTheDevice() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3);
        // For the sleep item the helper returns null and the confirmation opens as a popup on home
        // instead.
        assertNull(DeviceControl.control(home, R.id.map_menu_llSleepWakeup));
        assertEquals("是否休眠设备?", text(popup(), R.id.layout_del_tvprompt));
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        settle();
        assertEquals("休眠设置成功!", ShadowToast.getTextOfLatestToast());

        DeviceControl.control(home, R.id.map_menu_llRestart);
        assertEquals("是否重启设备?", text(popup(), R.id.layout_del_tvprompt));
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        settle();
        assertEquals("重启设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("休眠", "重启"), commands(D3));
    }

    @Test
    public void listenInAsksTheDeviceToCallTheAccountsPhone() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3);
        View listen = home.findViewById(R.id.custom_info_window_tvMonitor);
        assertEquals(View.VISIBLE, listen.getVisibility());
        listen.performClick();
        confirm("监听会稍后让设备拨打你的电话,你确定是否要监听?");
        assertEquals("请求监听成功!", ShadowToast.getTextOfLatestToast());
        // The listen command carries the phone number the device is asked to call.
        assertEquals(Arrays.asList("监听 13800000001"), commands(D3));
    }

    @Test
    public void factoryResetOfAD3AlsoTurnsItsIndicatorLightOff() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3);
        home.findViewById(R.id.iv_map_fragment_setting).performClick();
        ListView menu = (ListView) home.findViewById(R.id.list);
        // Position 5 is checked by its label first, so a reordered menu fails here instead of
        // resetting something else.
        assertEquals("恢复出厂设置", menu.getAdapter().getItem(5));
        menu.performItemClick(DeviceControl.row(menu, 5), 5, 5);
        confirm("确认恢复出厂设置？");
        ServerRule.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("恢复出厂设置"), commands(D3));
        // Besides recording the command, the reset sets the device's settings.indicator_light to
        // 0.
        assertEquals(0, DeviceControl.device(server, D3).getAsJsonObject("settings").get("indicator_light").getAsInt());
    }

    /** Types into the relay popup the last tap opened and confirms. */
    private static void enter(String password) throws Exception {
        ((EditText) popup().findViewById(R.id.et_popup_oil_ele_input)).setText(password);
        // Each call types into and confirms the popup of the latest tap, whether that popup sets
        // the password or cuts or restores.
        popup().findViewById(R.id.btn_oil_ele_popup_positive).performClick();
        settle();
    }

    @Test
    public void theRelayPasswordIsSetThenOilAndPowerAreCutAndRestored() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, RELAY);
        Activity oil = DeviceControl.control(home, R.id.map_menu_llOil_Ele);
        assertTrue(oil instanceof OilElectronicControlActivity);
        assertEquals("目标车牌:粤B20014", text(oil, R.id.tv_oil_electronic_car_num));

        oil.findViewById(R.id.ll_oil_electronic_setting_psd).performClick();
        enter("1234");
        assertEquals("设置密码成功!", ShadowToast.getTextOfLatestToast());
        // The relay password is stored per account, under admin.
        assertEquals("1234", server.server.store.find("relay_passwords", "account", "admin").get("relay_pwd").getAsString());

        oil.findViewById(R.id.ll_oil_electronic_break_off).performClick();
        assertEquals("请输入断开油电的密码", text(popup(), R.id.tv_popup_ele_popup_content));
        enter("1234");
        assertEquals("断开油电成功!", ShadowToast.getTextOfLatestToast());
        // The device's relay field reads 0 after a cut and 1 after a restore.
        assertEquals(0, DeviceControl.device(server, RELAY).get("relay").getAsInt());

        oil.findViewById(R.id.ll_oil_electronic_turn_on).performClick();
        enter("1234");
        assertEquals("恢复油电成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DeviceControl.device(server, RELAY).get("relay").getAsInt());
        // Setting the password records no command; only the cut and the restore reach the device.
        assertEquals(Arrays.asList("断开油电", "恢复油电"), commands(RELAY));
    }

    @Test
    public void aDeviceGoneOfflineAndAWrongRelayPasswordAreRefused() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, D3);
        DeviceControl.control(home, R.id.map_menu_llRestart);
        // The device goes offline after the prompt opens but before it is confirmed, so the
        // refusal comes from the check made on confirm.
        DeviceControl.device(server, D3).addProperty("state", 0); // it went offline since the last refresh
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        settle();
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
        assertTrue(commands(D3).isEmpty());

        DeviceControl.select(home, RELAY);
        Activity oil = DeviceControl.control(home, R.id.map_menu_llOil_Ele);
        oil.findViewById(R.id.ll_oil_electronic_break_off).performClick();
        enter("0000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // After the wrong password the device has no relay field at all, so no cut was applied.
        assertFalse(DeviceControl.device(server, RELAY).has("relay"));
        assertTrue(commands(RELAY).isEmpty());
    }
}
