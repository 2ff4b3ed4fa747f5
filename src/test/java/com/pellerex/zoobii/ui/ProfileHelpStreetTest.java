/*
 * Robolectric tests for the drawer screens of a signed-in admin and for street view from the map.
 * signIn uses SignInTest's helper, and the drawer screens open through AccountSteps. Results are
 * checked both on screen and in the server store. The password test carries state through two
 * profile saves, a sign-out and two sign-in attempts, so its steps must run in order. The street
 * view tests set Build.VERSION.SDK_INT for the duration of one tap, to reach the branches the map
 * screen takes by Android version.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static com.pellerex.zoobii.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.menu.AboutZooBiiActivity;
import com.pellerex.zoobii.ui.menu.HelpCenterActivity;
import com.pellerex.zoobii.ui.menu.PersonalSettingActivity;
import com.pellerex.zoobii.ui.street.TenXunStreetActivity;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Own profile and password (146, 132); help and about; street view from the map. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHelpStreetTest {
    @Rule
    public ServerRule server = new ServerRule();

    private HomeActivity signIn() throws Exception {
        // A SignInTest instance is used only for its signInAs helper, with the starting admin
        // password.
        return new SignInTest().signInAs(server, "admin", "admin123");
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextSignInNeeds() throws Exception {
        HomeActivity home = signIn();
        PersonalSettingActivity profile = (PersonalSettingActivity) AccountSteps.fromDrawer(home, "个人设置");
        // The profile loads from the server, so the test waits for the account field before
        // reading the others.
        ServerRule.await(() -> "admin".equals(text(profile, R.id.tv_personal_setting_account)));
        assertEquals("车队管理员", text(profile, R.id.et_personal_setting_name));
        assertEquals("13800000001", text(profile, R.id.et_personal_setting_phone));
        assertEquals("admin@example.com", text(profile, R.id.et_personal_setting_email));

        type(profile, R.id.et_personal_setting_phone, "13800000009");
        type(profile, R.id.et_personal_setting_new_psw, "secret99");
        // Five characters, one fewer than the six the check asks for.
        type(profile, R.id.et_personal_setting_old_psw, "12345");
        profile.findViewById(R.id.btn_personal_setting_post).performClick();
        assertEquals("旧的密码不小于6位!", ShadowToast.getTextOfLatestToast());
        // Long enough to pass the length check, but refused as wrong.
        type(profile, R.id.et_personal_setting_old_psw, "wrong123");
        profile.findViewById(R.id.btn_personal_setting_post).performClick();
        assertEquals("旧的密码错误!", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.et_personal_setting_old_psw, "admin123");
        profile.findViewById(R.id.btn_personal_setting_post).performClick();
        ServerRule.await(profile::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // The same object is read again after the second save, so that check relies on the store
        // updating this entry in place.
        JsonObject admin = server.server.store.find("accounts", "account", "admin");
        assertEquals("secret99", admin.get("password").getAsString());
        assertEquals("13800000009", admin.get("phone").getAsString());

        // A second save in the same session signs with the new password.
        PersonalSettingActivity again = (PersonalSettingActivity) AccountSteps.fromDrawer(home, "个人设置");
        ServerRule.await(() -> "13800000009".equals(text(again, R.id.et_personal_setting_phone)));
        type(again, R.id.et_personal_setting_phone, "13800000010");
        // The new-password field stays empty this time. The old password is now secret99, which
        // shows the session kept the new one.
        type(again, R.id.et_personal_setting_old_psw, "secret99");
        again.findViewById(R.id.btn_personal_setting_post).performClick();
        ServerRule.await(again::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000010", admin.get("phone").getAsString());

        // Sign out (drawer 退出) and in again: the old password is refused, the new one signs in.
        AccountSteps.tapDrawer(home, "退出");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(home::isFinishing);
        LoginActivity login = (LoginActivity) Launcher.next(home);
        signInWith(login, "admin123");
        ServerRule.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in starts no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        signInWith(login, "secret99");
        ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Always signs in as admin. Only the password varies.
     */
    private static void signInWith(Activity login, String password) {
        ((EditText) login.findViewById(R.id.txt_user)).setText("admin");
        ((EditText) login.findViewById(R.id.txt_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void helpShowsItsTextAndAboutHandsItsRowsOn() throws Exception {
        HomeActivity home = signIn();
        HelpCenterActivity help = (HelpCenterActivity) AccountSteps.fromDrawer(home, "帮助中心");
        assertEquals(help.getString(R.string.help_center_text), text(help, R.id.help_center_tv));

        AboutZooBiiActivity about = (AboutZooBiiActivity) AccountSteps.fromDrawer(home, "关于卓比");
        assertEquals("1.0(1)", text(about, R.id.activity_about_tvVersion));
        // The phone row asks for CALL_PHONE; once the user grants it, it dials the number.
        about.findViewById(R.id.activity_about_llPhone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granted, the request is answered by hand with code 1, and the screen places the call.
        about.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());

        about.findViewById(R.id.activity_about_llQueryCar).performClick();
        assertEquals("http://carquery.example/", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.activity_about_tvWebsite).performClick();
        assertEquals("http://" + text(about, R.id.activity_about_tvWebsite) + "/",
                shadowOf(about).getNextStartedActivity().getDataString());
        // Without the app installed, the row opens the web page.
        about.findViewById(R.id.activity_about_llSina).performClick();
        assertEquals("http://m.weibo.cn/u/1234567890", shadowOf(about).getNextStartedActivity().getDataString());
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(about.getPackageManager()).installPackage(weibo);
        // With com.sina.weibo installed, the row opens a chooser that wraps the app's own profile
        // link.
        about.findViewById(R.id.activity_about_llSina).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("sinaweibo://userinfo?uid=1234567890",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /** Selects the vehicle on the map and taps 街景 on a phone of the given Android version. */
    private static void streetViewOf(HomeActivity home, String imei, int sdk) throws Exception {
        DeviceControl.select(home, imei);
        // The real version is restored in finally, so a failing click does not leave later code on
        // the set value.
        int actual = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            home.findViewById(R.id.ib_map_fragment_qiehuan_street).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", actual);
        }
    }

    @Test
    public void streetViewOpensAtTheSelectedVehiclesPosition() throws Exception {
        HomeActivity home = signIn();
        // 25 is below Android 8 (API 26), so street view is allowed.
        streetViewOf(home, "860000000000001", 25);
        assertEquals("进入街景", ShadowToast.getTextOfLatestToast());
        // Granted before the screen is built, so it does not stop to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TenXunStreetActivity street = (TenXunStreetActivity) Launcher.next(home);
        User.CardSomeInfo_new vehicle = MyApp.getInstance().getCurrentDevice().getSomeinfo();
        assertEquals("车牌:粤B10001", text(street, R.id.activity_street_tvplate));
        assertEquals("地址:" + vehicle.getAddr(), text(street, R.id.activity_street_tvaddress));
        StreetViewPanoramaView panorama = (StreetViewPanoramaView) street.findViewById(R.id.activity_street_view);
        assertEquals(String.format("%.6f, %.6f", Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon())),
                ((TextView) panorama.getChildAt(0)).getText().toString());
        assertTrue(vehicle.getLat().startsWith("22.543"));
    }

    @Test
    public void aVehicleWithNoPositionAndNewerAndroidAreRefused() throws Exception {
        // The third vehicle's first position is set to 0,0, which the map screen treats as no
        // position.
        JsonObject fix = server.server.store.find("devices", "imei", "860000000000003")
                .getAsJsonArray("fixes").get(0).getAsJsonObject();
        fix.addProperty("lat", "0.000000");
        fix.addProperty("lon", "0.000000");
        HomeActivity home = signIn();
        streetViewOf(home, "860000000000003", 25);
        assertEquals("没有定位信息\n不能进入街景", ShadowToast.getTextOfLatestToast());
        // From Android 8 on the screen refuses street view for every vehicle.
        streetViewOf(home, "860000000000001", 26);
        ServerRule.await(() -> "暂不支持街景功能!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
