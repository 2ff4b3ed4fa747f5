/*
 * Robolectric tests for the recording-package purchase, the map choice, closing dialogs on
 * recreation, and the older street view and about screens. Those screens are started straight from
 * an intent with OtherVersionScreensTest.open. The purchase goes through AlertAppDialog to a
 * payment-order server that each test starts and stops, and the test checks the orders that server
 * received. The tests change state shared across the app: installed packages, granted permissions,
 * JPush tags and stored preferences. Each test sets that state before it acts on it.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static com.pellerex.zoobii.ui.OtherVersionScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.bean.AlertBean;
import com.pellerex.zoobii.bean.RecordTimePutBean;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.map_exchange.MapExchange;
import com.pellerex.zoobii.ui.menu.AboutZhAqYActivity;
import com.pellerex.zoobii.ui.street.StreetActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.RecordTimeSelectDialog;
import com.pellerex.zoobii.weight.UploadAppDialog;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import standin.pay.PayOrderServer;

/**
 * The recording-package purchase (payment-order server, Alipay and WeChat stand-ins), the
 * map choice, and the older twins of street view and about, each from its own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionPayMapTwinsTest {
    /**
     * The device that most tests here sign in with.
     */
    private static final String D3 = "860000000000004";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Registers a package with Robolectric's package manager, so the app's check for that
     * installed app finds it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Chooses the package and the way to pay and taps 支付, which shows the notice. */
    private static void choose(Activity screen, int minutes, int way) {
        // ButterKnife takes one tap per frame: the screen idles between taps as a user's would.
        for (int view : new int[] {minutes, way, R.id.btn_pay}) {
            screen.findViewById(view).performClick();
            // Idling the main looper runs pending tasks between taps, so each tap lands on its own
            // frame.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Chooses the package and the way to pay, taps 支付 and confirms the notice. */
    private static void pay(Activity screen, int minutes, int way) {
        choose(screen, minutes, way);
        // The notice is the AlertAppDialog found by its fixed tag. choose idled after tapping 支付,
        // so its dialog already exists.
        Dialog notice = ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("AlertAppDialog")).getDialog();
        assertEquals("购买后立即生效，确定支付吗？", ((TextView) notice.findViewById(R.id.tv_alert)).getText().toString());
        notice.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void aRecordingPackageIsOrderedButStaysUnpaid() throws Exception {
        // The order server runs only inside the try block and is stopped in finally, even when an
        // assertion fails.
        PayOrderServer orders = PayOrderServer.start();
        try {
            DeviceControl.signInWith(server, D3);
            Activity screen = open(RecordPayActivity.class, new Intent().putExtra("record_type", 2));
            // The screen opens with the five-minute package selected, which the test checks
            // through the background drawable of tv_five_min.
            assertEquals(R.drawable.bg_0080ff_4, shadowOf(screen.findViewById(R.id.tv_five_min).getBackground()).getCreatedFromResId());

            // Alipay: the order is created, the payment SDK answers that nothing was paid.
            pay(screen, R.id.tv_five_min, R.id.ll_pay_alipay);
            // The payment answer arrives asynchronously, so the test waits for the failure toast.
            ServerRule.await(() -> ShadowToast.showedToast("支付失败"));
            List<JsonObject> made = orders.orders;
            assertEquals(1, made.size());
            assertEquals("58.0", made.get(0).get("total_fee").getAsString());
            assertEquals(D3, made.get(0).get("imei").getAsString());
            assertEquals("admin", made.get(0).get("account").getAsString());
            assertEquals("1", made.get(0).get("isRecord").getAsString());
            assertEquals("alipay", made.get(0).get("channel").getAsString());

            // WeChat: the order is created, WeChat's SDK finds no WeChat app and sends nothing.
            pay(screen, R.id.tv_three_min, R.id.ll_pay_wechat);
            // No WeChat app is installed, so the SDK logs a signature-check failure. That log line
            // is the only sign the request went no further.
            ServerRule.await(() -> ShadowLog.getLogs().stream()
                    .anyMatch(log -> log.msg.equals("sendReq failed for wechat app signature check failed")));
            assertEquals(2, made.size());
            assertEquals("28.0", made.get(1).get("total_fee").getAsString());
            assertEquals("weixin", made.get(1).get("channel").getAsString());
            assertFalse(ShadowToast.showedToast("支付成功"));
            assertNull(shadowOf(screen).getNextStartedActivity());
            for (JsonObject order : made) {
                // Neither payment completed, so both orders stay unpaid.
                assertEquals("unpaid", order.get("status").getAsString());
            }
        } finally {
            orders.stop();
        }
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedClose() throws Exception {
        DeviceControl.signInWith(server, D3);
        FragmentActivity screen = (FragmentActivity) open(RecordPayActivity.class, new Intent().putExtra("record_type", 2));
        // After this, AlertAppDialog is showing. The two dialogs below make three fragments.
        choose(screen, R.id.tv_five_min, R.id.ll_pay_alipay);
        AlertBean update = new AlertBean();
        update.setAlert("有新版本");
        new UploadAppDialog().show(screen.getSupportFragmentManager(), update, null);
        RecordTimePutBean times = new RecordTimePutBean();
        times.setDevType("D3");
        new RecordTimeSelectDialog().show(screen.getSupportFragmentManager(), times, null);
        // Idling commits the pending fragment transactions, so getFragments counts all three.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, screen.getSupportFragmentManager().getFragments().size());

        FragmentActivity rotated = (FragmentActivity) Launcher.recreate(screen);
        // Recreated without their fields, each dialog dismisses itself, leaving only null slots in
        // the fragment list.
        assertTrue(rotated.getSupportFragmentManager().getFragments().stream().allMatch(f -> f == null));
    }

    @Test
    public void choosingGoogleMapsNeedsBothGoogleAppsThenRestartsAtLogin() throws Exception {
        // Tags are cleared first, so the next wait only passes on tags set during this test.
        JPushInterface.setTags(RuntimeEnvironment.getApplication(), null, null);
        HomeActivity home = DeviceControl.signInWith(server, D3);
        home.findViewById(R.id.map_fragment_llPush).performClick(); // push on: the account's tags are set
        ServerRule.await(() -> JPushInterface.getTags() != null && JPushInterface.getTags().contains("1001"));
        Activity maps = open(MapExchange.class, new Intent());
        // The label of the chosen map is drawn in main_color. AMap is chosen at the start.
        int chosen = maps.getResources().getColor(R.color.main_color);
        assertEquals(chosen, ((TextView) maps.findViewById(R.id.id_txt_amap)).getCurrentTextColor());

        maps.findViewById(R.id.id_map_google).performClick();
        // With neither Google package installed, the first check stops the switch.
        assertEquals("未安装谷歌地图", ShadowToast.getTextOfLatestToast());
        install("com.google.android.apps.maps");
        maps.findViewById(R.id.id_map_google).performClick();
        // Google Maps alone is not enough: Google services must also be installed, and nothing is
        // started.
        assertEquals("未安装谷歌服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maps).getNextStartedActivity());
        install("com.google.android.gms");
        maps.findViewById(R.id.id_map_google).performClick();
        assertEquals("1", CommonUtils.getPreference("isGoogleMapVersion", String.class));
        // Switching maps stores "1", clears the push tags and restarts at login in a fresh task.
        assertTrue(JPushInterface.getTags().isEmpty());
        Intent restart = shadowOf(maps).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // Back to AMap from the screen opened again.
        Activity again = open(MapExchange.class, new Intent());
        // Reopened, the screen marks Google as the chosen map.
        assertEquals(chosen, ((TextView) again.findViewById(R.id.id_txt_google)).getCurrentTextColor());
        again.findViewById(R.id.id_map_amap).performClick();
        assertEquals("0", CommonUtils.getPreference("isGoogleMapVersion", String.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderStreetViewShowsTheSelectedVehicleOnceThePhoneStateIsAllowed() throws Exception {
        DeviceControl.signInWith(server, "860000000000001");
        StreetActivity street = (StreetActivity) open(StreetActivity.class, new Intent());
        // The screen asks for READ_PHONE_STATE as soon as it opens.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(street).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // request code 1.
        street.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        User.CardSomeInfo_new vehicle = MyApp.getInstance().getCurrentDevice().getSomeinfo();
        assertEquals("粤B10001", text(street, R.id.activity_street_tvplate));
        assertEquals(vehicle.getAddr(), text(street, R.id.activity_street_tvaddress));
        StreetViewPanoramaView panorama = (StreetViewPanoramaView) street.findViewById(R.id.activity_street_view);
        // The panorama's first child shows the vehicle's latitude and longitude to six decimals,
        // which ties the view to the selected vehicle.
        assertEquals(String.format("%.6f, %.6f", Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon())),
                ((TextView) panorama.getChildAt(0)).getText().toString());

        // Refused, the screen closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        StreetActivity refused = (StreetActivity) open(StreetActivity.class, new Intent());
        refused.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A refused permission closes the screen.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void theOlderAboutShowsTheVersionAndCallsOnceAllowed() throws Exception {
        DeviceControl.signInWith(server, D3);
        AboutZhAqYActivity about = (AboutZhAqYActivity) open(AboutZhAqYActivity.class, new Intent());
        assertEquals("1.0(1)", text(about, R.id.activity_zhaqy_tvVersion));
        about.findViewById(R.id.activity_zhaqy_llPhone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Earlier started activities are cleared, so the null check below only reflects the
        // refusal.
        shadowOf(about).clearNextStartedActivities();
        about.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("无打电话权限!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission already granted, the tap dials straight away without asking again.
        about.findViewById(R.id.activity_zhaqy_llPhone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-0000000", call.getDataString());
        about.findViewById(R.id.activity_zhaqy_tvWebsite).performClick();
        assertEquals("http://www.company.example", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
