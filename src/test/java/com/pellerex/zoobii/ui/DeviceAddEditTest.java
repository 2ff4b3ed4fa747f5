/*
 * Drives the device screens through Robolectric against the server that ServerRule provides, and
 * checks both what the screens show and what the server's store holds afterwards. Each test signs
 * in as admin and reaches a screen by clicks on home. Launcher.next or DeviceSteps.Opened takes
 * the started activity from the launch queue. For screens started for a result, Opened.returnTo
 * hands the result back, and home needs that before its counts and lists change. The add tests
 * enter the IMEI through the real scanner path, feeding the camera one preview frame that carries
 * a QR code drawn with ZXing.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceSteps.awaitToast;
import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** A vehicle's details; adding a tracker with its scanned IMEI; editing a tracker (cmds 181, 23, 154, 5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceAddEditTest {
    /**
     * JUnit makes a new test instance, and so a new ServerRule, for each test method.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Every test starts signed in through the real sign-in screen, and the assertions below count
     * and name this account's devices and groups.
     */
    private HomeActivity signIn() throws Exception {
        return new SignInTest().signInAs(server, "admin", "admin123");
    }

    /**
     * Reads the device record by IMEI from the server's devices collection, where the tests check
     * gid, dev_phone and number after a save.
     */
    private JsonObject stored(String imei) {
        return server.server.store.find("devices", "imei", imei);
    }

    /** Home → device list → 添加设备. */
    private DeviceSteps.Opened<DeviceAddActivity> openAdd(HomeActivity home) throws Exception {
        // The devices tab must be opened first: the add button is asserted visible only after this
        // click, and the assertion fails if the tab does not reveal it.
        home.findViewById(R.id.ll_map_fragment_devices).performClick();
        View add = home.findViewById(R.id.deviceAddbtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Opened takes the intent home queued before launching it, so returnTo can later deliver
        // the add screen's result to home.
        return new DeviceSteps.Opened<>(home);
    }

    private static void type(DeviceAddActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void detailsShowTheVehicleItsOwnerAndTheTypeName() throws Exception {
        HomeActivity home = signIn();
        // Selecting the marker makes this IMEI the current device in MyApp, which is the device
        // the info window's detail link opens.
        DeviceControl.select(home, "860000000000004");
        home.findViewById(R.id.custom_info_window_tvDetail).performClick();
        DeviceDetailActivity detail = (DeviceDetailActivity) Launcher.next(home);
        // The fields fill only after the detail request answers, so the test waits on the IMEI
        // field before reading the rest.
        ServerRule.await(() -> "860000000000004".equals(text(detail, R.id.activity_detail_tvDevImei)));
        Launcher.shot(detail, "12-device-detail");

        assertEquals("D3电池版", text(detail, R.id.activity_detail_tvDevType));
        assertEquals("13900000004", text(detail, R.id.activity_detail_tvDevSim));
        assertEquals("粤B10004", text(detail, R.id.activity_detail_tvDevPlate));
        assertEquals("陈明", text(detail, R.id.activity_detail_tvCarOwner));
        assertEquals("13800000014", text(detail, R.id.activity_detail_tvPhone));
        assertEquals("在线", text(detail, R.id.activity_detail_tvDevState));
        assertEquals("不支持", text(detail, R.id.activity_detail_tvDevAcc));
        assertEquals("28km/h", text(detail, R.id.activity_detail_tvDevSpeed));
        assertEquals("广东省深圳市福田区华强北路", text(detail, R.id.activity_detail_tvDevAddr));

        // The platform no longer knows the device: 181 answers 设备不存在.
        server.server.store.list("devices").remove(stored("860000000000004"));
        // The current device is still the one selected above, but its record is now gone from the
        // store.
        home.findViewById(R.id.custom_info_window_tvDetail).performClick();
        DeviceDetailActivity gone = (DeviceDetailActivity) Launcher.next(home);
        awaitToast("设备不存在");
        // After the refusal the IMEI field stays empty: nothing from the failed answer reaches the
        // screen.
        assertEquals("", text(gone, R.id.activity_detail_tvDevImei));
    }

    @Test
    public void aTrackerAddedWithItsScannedImeiIsInItsGroupOnHome() throws Exception {
        HomeActivity home = signIn();
        // Taken before adding, because the expected label is the device count plus one; for
        // example, 5 devices before the add gives 全部6 after it.
        String whole = "全部" + (MyApp.getInstance().DevInfos.size() + 1);
        DeviceSteps.Opened<DeviceAddActivity> add = openAdd(home);
        DeviceAddActivity screen = add.screen;
        assertEquals("添加设备信息", text(screen, R.id.actionbar_main_center_tv));

        scanImei(screen, "860000000000005");
        type(screen, R.id.device_num_textfield, "粤B10005");
        type(screen, R.id.device_phone_textfield, "13900000005");
        // Position 1 of the account's own groups is 默认分组, which the store records as gid 10, as
        // asserted below.
        pickGroup(screen, 1);
        assertEquals("默认分组", text(screen, R.id.device_tvGroup));
        screen.findViewById(R.id.device_confirm_button).performClick();
        // The screen finishes only after the add succeeds, so waiting on isFinishing also waits
        // for the request and its toast.
        ServerRule.await(screen::isFinishing);
        assertEquals("设备添加成功!", ShadowToast.getTextOfLatestToast());
        // Home refreshes its 全部 count only once it gets this result, which is why the count is
        // awaited after this call.
        add.returnTo(home);
        ServerRule.await(() -> whole.equals(text(home, R.id.map_tvWhole)));

        JsonObject device = stored("860000000000005");
        assertEquals(10, device.get("gid").getAsInt());
        assertEquals("13900000005", device.get("dev_phone").getAsString());
        assertEquals("离线2", text(home, R.id.map_tvOffline));
        // After the refresh, group 0 of newGroupCar is 默认分组, and the new plate must be among its
        // cars.
        User.GroupCar_new group = MyApp.getInstance().newGroupCar.get(0);
        assertEquals("默认分组", group.getGname());
        assertTrue(group.getInfoList().stream().anyMatch(car -> car.getNumber().equals("粤B10005")));
    }

    @Test
    public void aGroupPickedBeforeScanningIsTheOneTheTrackerJoins() throws Exception {
        HomeActivity home = signIn();
        DeviceAddActivity screen = openAdd(home).screen;
        // The group is picked before the scan, so the test checks that the scanner's return does
        // not reset it; the store then holds gid 12.
        pickGroup(screen, 2);
        assertEquals("城际车队", text(screen, R.id.device_tvGroup));
        scanImei(screen, "860000000000005");
        assertEquals("城际车队", text(screen, R.id.device_tvGroup));
        screen.findViewById(R.id.device_confirm_button).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("设备添加成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(12, stored("860000000000005").get("gid").getAsInt());
    }

    /**
     * The title bar's scan icon opens the scanner over the screen; the camera shows a QR code of the
     * IMEI, and the screen comes back to the front with it (restarted, then resumed, as Android does).
     */
    private static void scanImei(DeviceAddActivity screen, String imei) throws Exception {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // The permission is granted before the scan icon is tapped, so the capture screen can use
        // the camera once it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.actionbar_main_right_iv).performClick();
        // This follows Android's order when another activity covers this one: pause before the new
        // one starts, stop once it shows.
        android.callActivityOnPause(screen);
        DeviceSteps.Opened<CaptureActivity> scan = new DeviceSteps.Opened<>(screen);
        android.callActivityOnStop(screen);
        // The preview SurfaceView is the first child of capture_preview. Robolectric never creates
        // a real surface, so the registered callbacks are called by hand to start the scanner's
        // preview.
        SurfaceView preview = (SurfaceView) ((FrameLayout) scan.screen.findViewById(R.id.capture_preview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Reads the scanner's private camera field, then hands one preview frame to the preview
        // callback set on that camera.
        Camera camera = ReflectionHelpers.getField(scan.screen, "camera");
        shadowOf(camera).invokePreviewCallback(frameShowing(imei, camera));
        // Decoding that single frame must finish the scanner at once; otherwise the test fails
        // here, before any result is handed back.
        assertTrue(scan.screen.isFinishing());
        // Restart, start, result, resume is the order Android uses when a covering activity
        // finishes: the result arrives before onResume, so the screen already holds the IMEI when
        // it resumes.
        android.callActivityOnRestart(screen);
        android.callActivityOnStart(screen);
        scan.returnTo(screen);
        android.callActivityOnResume(screen);
        assertEquals(imei, text(screen, R.id.device_iemi_textfield));
    }

    /** Picks a group of the signed-in account itself (物流车队, 默认分组, 城际车队) in the group popup. */
    private static void pickGroup(DeviceAddActivity screen, int position) {
        // The group list lives in the latest popup window, which this click opens.
        screen.findViewById(R.id.device_ivGroup_AddOpen).performClick();
        ExpandableListView groups = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.popup_expandgroup);
        // Turns (group 0, child position) into a flat position: with group 0 expanded as the first
        // row, child 1 is flat position 2. A collapsed group would give -1.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, position)), 0);
    }

    /** A preview frame (NV21, the camera's preview size) whose luminance shows the text's QR code. */
    private static byte[] frameShowing(String text, Camera camera) throws Exception {
        // The frame is sized to the preview size the camera reports, so the scanner reads it with
        // matching dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full Y plane followed by interleaved V/U at quarter size, so it takes
        // width*height*3/2 bytes; for example, 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance 255 everywhere gives a white background.
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is neutral, so only the Y plane carries the picture.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the code in the frame; the preview must be at least as large as the code in each
        // direction for these offsets to stay in the plane.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules get luminance 0 in the Y plane; with width 640, left 170 and
                    // top 90, module (0,0) lands at index 90*640+170 = 57770.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void anEditedTrackerShowsItsNewPlateOnHome() throws Exception {
        HomeActivity home = signIn();
        home.findViewById(R.id.ll_map_fragment_devices).performClick();
        // Filtering to online devices puts 000001 / 粤B10001 in the first row, which the row
        // assertions rely on.
        home.findViewById(R.id.map_tvOnline).performClick();
        ListView online = (ListView) home.findViewById(R.id.devicelistView);
        View row = DeviceControl.row(online, 0);
        assertEquals("1. 000001 --- 粤B10001", text(row, R.id.device_info));
        row.findViewById(R.id.device_modify_btn).performClick();
        // The modify button opens the same add screen in edit mode, and Opened keeps its intent
        // for returnTo.
        DeviceSteps.Opened<DeviceAddActivity> edit = new DeviceSteps.Opened<>(home);
        DeviceAddActivity screen = edit.screen;
        assertEquals("修改设备信息", text(screen, R.id.actionbar_main_center_tv));
        assertEquals("粤B10001", text(screen, R.id.device_num_textfield));
        // The IMEI cannot be changed in edit mode, so the edit goes to 860000000000001, which is
        // checked in the store at the end.
        assertFalse(screen.findViewById(R.id.device_iemi_textfield).isEnabled());

        type(screen, R.id.device_num_textfield, "粤B20001");
        type(screen, R.id.device_phone_textfield, "13900000021");
        screen.findViewById(R.id.device_confirm_button).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        edit.returnTo(home);
        // The row is looked up again rather than reused, because after the refresh the list may
        // show the new text in a different row view.
        ServerRule.await(() -> "1. 000001 --- 粤B20001".equals(
                text(DeviceControl.row(online, 0), R.id.device_info)));
        assertEquals("粤B20001", stored("860000000000001").get("number").getAsString());
        assertEquals("13900000021", stored("860000000000001").get("dev_phone").getAsString());
    }

    @Test
    public void anImeiAlreadyThereOrNoImeiIsRefused() throws Exception {
        HomeActivity home = signIn();
        int devices = server.server.store.list("devices").size();
        DeviceAddActivity screen = openAdd(home).screen;
        // With no IMEI, the refusal toast is read at once with no wait, so it comes before any
        // request.
        screen.findViewById(R.id.device_confirm_button).performClick();
        assertEquals("请出入正确的IMEI号码", ShadowToast.getTextOfLatestToast());

        // This IMEI is already in the store, so the server refuses it. The toast is awaited, the
        // screen stays open, and the device count taken earlier is unchanged.
        type(screen, R.id.device_iemi_textfield, "860000000000002");
        screen.findViewById(R.id.device_confirm_button).performClick();
        awaitToast("设备已经存在");
        assertFalse(screen.isFinishing());
        assertEquals(devices, server.server.store.list("devices").size());
    }
}
