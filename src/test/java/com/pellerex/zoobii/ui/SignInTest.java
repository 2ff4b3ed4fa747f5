/*
 * Covers signing in from the launcher and what the home screen then shows: the counts per state,
 * the map markers, the group list, selecting a marker and the periodic position refresh. Other
 * tests cover the login errors, a remembered password with auto login on the next start, the offer
 * of a newer version, an account the server no longer knows, and signing out through the drawer.
 * loginScreen starts the app and waits out the update check. type fills in both fields and presses
 * login, so each call is one sign-in attempt. signInAs waits first for the next screen to start
 * and then for MyApp's downAccount, so that home's lists are loaded when it returns.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sign in from the launcher and see the account's vehicles; the login errors; signing out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    /**
     * A new rule for each test, so changes to the store made by one test do not reach another.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private LoginActivity loginScreen() throws Exception {
        LoginActivity login = (LoginActivity) Launcher.start();
        Thread.sleep(300); // the update check (cmd 163) answers with no newer version
        ServerRule.await(() -> true);
        return login;
    }

    /**
     * Clicks login even when a field is empty, so the empty-field checks go through the same path.
     */
    private void type(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.txt_user)).setText(account);
        ((EditText) login.findViewById(R.id.txt_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private HomeActivity signIn() throws Exception {
        return signInAs(server, "admin", "admin123");
    }

    /** Signs in from the launcher and returns the home screen once its lists have loaded. */
    HomeActivity signInAs(ServerRule server, String account, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, account, password);
        ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The started screen is taken only after it appears; downAccount is then awaited so
        // callers see loaded counts and markers.
        HomeActivity home = (HomeActivity) Launcher.next(login);
        ServerRule.await(() -> MyApp.getInstance().downAccount != null);
        return home;
    }

    @Test
    public void signInShowsTheAccountsVehiclesOnTheMapAndInTheList() throws Exception {
        HomeActivity home = signIn();
        Launcher.shot(home, "3-home");

        // The four labels are consistent: 7 online, 1 parked and 1 offline make 9 in all.
        assertEquals("全部9", text(home, R.id.map_tvWhole));
        assertEquals("在线7", text(home, R.id.map_tvOnline));
        assertEquals("停车1", text(home, R.id.map_tvParking));
        assertEquals("离线1", text(home, R.id.map_tvOffline));

        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : ((MapView) home.findViewById(R.id.map)).getMap().getMarkers()) {
            positions.add(marker.getPosition());
        }
        assertTrue(positions.contains(new LatLng(22.5431, 114.0579)));
        assertTrue(positions.contains(new LatLng(22.533, 113.93)));
        assertTrue(positions.contains(new LatLng(22.555, 114.1)));

        ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.dev_group_expendlist);
        assertEquals("默认分组", ((User.GroupCar_new) groups.getExpandableListAdapter().getGroup(0)).getGname());
        // Tapping a vehicle's marker selects it and opens its info window.
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        // Markers carry the device IMEI as their title, which is how the online vehicle is found.
        Marker online = null;
        for (Marker marker : map.getMarkers()) {
            if ("860000000000001".equals(marker.getTitle())) {
                online = marker;
            }
        }
        map.performMarkerClick(online);
        ServerRule.await(() -> true);
        // The click makes the tapped vehicle MyApp's current device.
        assertEquals("860000000000001", MyApp.getInstance().getCurrentDevice().getImei());
        assertTrue(online.isInfoWindowShown());
        Launcher.shot(home, "4-info-window");
        home.findViewById(R.id.ll_map_fragment_devices).performClick();
        Launcher.shot(home, "5-device-list");

        // The refresh every 10 s (cmd 180) moves the vehicle to its next fix.
        final Marker moving = online;
        ServerRule.await(() -> moving.getPosition().equals(new LatLng(22.5436, 114.0612)));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "admin", "nope");
        ServerRule.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unknownAccountAndEmptyFieldsShowTheirMessages() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "", "x");
        // The empty-field messages are asserted at once, with no await, unlike the server answers
        // below.
        assertEquals("请填写用户姓名", ShadowToast.getTextOfLatestToast());
        type(login, "admin", "");
        assertEquals("请填写用户密码", ShadowToast.getTextOfLatestToast());
        type(login, "nobody", "x");
        // An unknown account gets its own message, distinct from 密码错误, and stays on the login
        // screen.
        ServerRule.await(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void rememberedPasswordWithAutoLoginSignsInOnTheNextStart() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.ckb_keep_pwd)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.ckb_auto_login)).setChecked(true);
        type(login, "admin", "admin123");
        ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        // A second launch; with both boxes ticked it fills the saved password back in and goes on
        // to home without a click.
        LoginActivity again = loginScreen();
        assertEquals("admin123", text(again, R.id.txt_pwd));
        ServerRule.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndCancellingItClosesTheApp() throws Exception {
        // A newest_version in the store makes the update check answer with an offer, shown as a
        // popup and in the top bar.
        server.server.store.data.addProperty("newest_version", 2);
        server.server.store.data.addProperty("update_url", "http://server.example/zoobii.apk");
        LoginActivity login = loginScreen();
        ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("检测到新版本，是否更新？", ((TextView) offer.findViewById(R.id.dialog_common_content_tv)).getText().toString());
        assertEquals("软件有新版本更新", text(login, R.id.view_login_topbar));
        // Cancelling the offer finishes the login screen.
        offer.findViewById(R.id.dialog_common_cancel_tv).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountTheServerNoLongerKnowsIsSentBackToLogin() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "admin", "admin123");
        ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The account is removed after login succeeded but before home is created, so home's own
        // request meets the missing account.
        server.server.store.list("accounts").remove(0); // the dealer removed the account: cmd 179 answers 409
        HomeActivity home = (HomeActivity) Launcher.next(login);
        ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("该用户为无效用户,请联系经销商!",
                ((TextView) prompt.findViewById(R.id.layout_del_tvprompt)).getText().toString());
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();

        // Confirming the prompt closes home and reopens the login screen with from_login_out set
        // to true.
        assertTrue(home.isFinishing());
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("from_login_out", false));
    }

    @Test
    public void signingOutReturnsToTheLoginScreen() throws Exception {
        HomeActivity home = signIn();
        home.findViewById(R.id.iv_map_fragment_setting).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.id_drawerLayout);
        // Sixty 16 ms steps, about 0.96 s, give the drawer's slide time to finish before it is
        // checked as open.
        for (int frame = 0; frame < 60; frame++) { // the frames that draw the drawer sliding in
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView menu = (ListView) home.findViewById(R.id.list);
        // Signing out is the drawer menu's last item, found from the adapter's count rather than a
        // fixed position.
        int exit = menu.getAdapter().getCount() - 1;
        menu.performItemClick(DeviceControl.row(menu, exit), exit, exit);
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(() -> true);

        // Signing out clears the current account but keeps the account name in the login field.
        assertNull(MyApp.getInstance().currentAccount);
        assertTrue(home.isFinishing());
        Activity login = Launcher.next(home);
        assertTrue(login instanceof LoginActivity);
        assertEquals("admin", text(login, R.id.txt_user));
    }
}
