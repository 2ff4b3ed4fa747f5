/*
 * Exercises the Google-map screens end to end under Robolectric, against the ServerRule's server
 * and a GoogleWebServices instance built over the same store. Each test signs in through open,
 * launches one screen by intent and obtains its GoogleMap by idling the main looper until the
 * fragment's callback fires. It then waits with ServerRule.await for server replies to reach
 * markers, polylines, info windows, popups, dialogs and toasts. Expected values come from the
 * store (fleet, commands), from the server's handler records (tracking orders, track queries) and
 * from the geolocation requests GoogleWebServices recorded.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleFollowCarActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleMapMontorActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleRealTimeActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleSteetActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleTrackPlayActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import standin.google.GoogleWebServices;

/**
 * The Google-map build's screens, each opened by its own intent after signing in (nothing in this
 * version opens them): home, live tracking, replay, street view; Google's web services stand in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapScreensTest {
    /**
     * Imei of the vehicle most tests select; home titles each marker with its imei, so marker(map,
     * CAR) finds it.
     */
    static final String CAR = "860000000000001";

    /** The same points as Google's LatLng. */
    static List<LatLng> google(List<com.amap.api.maps.model.LatLng> points) {
        // Copies each AMap point into a Google LatLng in the same order, so routes defined for
        // other tests can be compared with equals against Google map data; an empty list gives an
        // empty list.
        List<LatLng> converted = new ArrayList<>();
        for (com.amap.api.maps.model.LatLng point : points) {
            converted.add(new LatLng(point.latitude, point.longitude));
        }
        return converted;
    }

    /**
     * Each test gets its own server; the tests read and edit its store directly to set up data and
     * check results.
     */
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Created in startGoogle and stopped in stopGoogle, so each test has its own instance.
     */
    private GoogleWebServices google;

    @Before
    public void startGoogle() throws Exception {
        // The GoogleWebServices constructor throws BindException while its port is busy, so it is
        // retried every 200 ms; after 60 s of failures the last BindException is rethrown and the
        // test fails.
        long end = System.currentTimeMillis() + 60000;
        while (google == null) {
            try {
                google = new GoogleWebServices(server.server.store);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopGoogle() {
        // Releases the port so the next test's startGoogle can bind it.
        google.stop();
    }

    /** Signs in, selects the vehicle on home (null: none) and opens the screen by its intent. */
    <T extends Activity> T open(Class<T> screen, String imei) throws Exception {
        // A null imei signs in as admin through SignInTest without selecting a vehicle; otherwise
        // DeviceControl.signInWith signs in with that imei selected. The cast makes a launch of
        // the wrong screen fail right away.
        if (imei == null) {
            new SignInTest().signInAs(server, "admin", "admin123");
        } else {
            DeviceControl.signInWith(server, imei);
        }
        return screen.cast(Launcher.open(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    /** The map the screen's map fragment hands out once ready. */
    static GoogleMap map(FragmentActivity screen, int fragmentId) {
        // A one-element array lets the lambda hand the map out. getMapAsync delivers through the
        // main looper, so the idle() call must run before map[0] is read, otherwise the result is
        // still null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Linear scan that returns the first marker with that title, or null when none has it; the
     * replay filter test depends on the null to show that a marker was never added.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** The texts a dialog shows. */
    static List<String> texts(View view) {
        // Depth-first, in child order: a TextView, which includes buttons and edit fields, adds
        // its own text and is not searched further, while a ViewGroup is searched child by child;
        // any other view adds nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * A tap on a button of the info window the map draws above its marker: the touch goes to the
     * wrapper around the map, which hands it to the button under it.
     */
    static void tapInfoWindow(GoogleMapMontorActivity home, GoogleMap map, int id) {
        // The info window is not part of the screen's view tree, so the tap point is computed by
        // hand: first the button's centre, then the left/top offset of every view from the button
        // up to the window root. For example, a 100×40 button at left 20, top 10 inside the window
        // gives x = 50 + 20 = 70 and y = 20 + 10 = 30.
        View window = map.getInfoWindowView();
        View button = window.findViewById(id);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // Precondition: some marker must have its info window shown. If several do, the last one
        // in getMarkers() is used.
        Marker shown = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }
        // The window is placed centred horizontally over the marker's screen point and above it by
        // its own height plus 30 dp. With an anchor at (400, 600), a 300×150 window, and 30 dp
        // converting to 90 px, the window origin is (250, 360); the button offset is then added to
        // that origin.
        Point anchor = map.getProjection().toScreenLocation(shown.getPosition());
        x += anchor.x - window.getWidth() / 2f;
        y += anchor.y - window.getHeight() - GoogleMapMontorActivity.getPixelsFromDp(home, 30);
        View wrapper = home.findViewById(R.id.map_relative_layout);
        // A DOWN and an UP at the same point, 50 ms apart, form a click. Both go to the map's
        // wrapper layout, which forwards them to the button under that point.
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Admin's vehicles in the store (other jobs add some): [offline, online, parked, all]. */
    int[] fleet() {
        // The slots are indexed by the device's state field (0 offline, 1 online, 2 parked), and
        // slot 3 counts every vehicle. Only devices whose group exists in the store with familyid
        // 1001 are counted.
        int[] counts = new int[4];
        for (JsonElement e : server.server.store.list("devices")) {
            JsonObject device = e.getAsJsonObject();
            JsonObject group = server.server.store.find("groups", "gid", device.get("gid").getAsString());
            if (group != null && group.get("familyid").getAsLong() == 1001) {
                counts[device.get("state").getAsInt()]++;
                counts[3]++;
            }
        }
        return counts;
    }

    /** Picks the vehicle in the tab's list. */
    static void pick(ListView list, String imei) {
        // Matches on the adapter item's imei rather than on row text, and clicks the row built by
        // DeviceControl.row with position and id both set to i. It stops at the first match and
        // throws AssertionError when no item matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (imei.equals(((User.CardInfo_new) list.getAdapter().getItem(i)).getImei())) {
                list.performItemClick(DeviceControl.row(list, i), i, i);
                return;
            }
        }
        throw new AssertionError(imei + " is not in the list");
    }

    /** What the stand-in recorded as accepted for the device (CommandHandlers). */
    List<String> commands(String imei) {
        // Keeps the store order of command entries for that imei, so lists of several commands
        // compare in sending order. Every entry must carry account admin, so a command recorded
        // under another account fails the test.
        List<String> sent = new ArrayList<>();
        for (JsonElement e : server.server.store.list("commands")) {
            if (imei.equals(e.getAsJsonObject().get("imei").getAsString())) {
                assertEquals("admin", e.getAsJsonObject().get("account").getAsString());
                sent.add(e.getAsJsonObject().get("what").getAsString());
            }
        }
        return sent;
    }

    static String startedScreen(Activity from) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls report
        // consecutive launches.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void googleHomeShowsTheVehiclesTheirAddressesAndOpensTheirScreens() throws Exception {
        // A one-key model (M1): sleep/wake is offered for it.
        server.server.store.find("devices", "imei", CAR).addProperty("dev_ver", "M1");
        // Counts are read from the store before home loads, so vehicles added by other data are
        // part of the expectation.
        int[] fleet = fleet();
        GoogleMapMontorActivity home = open(GoogleMapMontorActivity.class, null);
        GoogleMap map = map(home, R.id.activity_googleMap);
        // Waits until every counted vehicle has a marker; home loads positions asynchronously.
        ServerRule.await(() -> map.getMarkers().size() == fleet[3]);
        assertEquals(new LatLng(22.5431, 114.0579), marker(map, CAR).getPosition());
        assertEquals(new LatLng(22.533, 113.93), marker(map, "860000000000002").getPosition());
        assertEquals(new LatLng(22.555, 114.1), marker(map, "860000000000003").getPosition());
        // Each tab label is its fixed prefix followed by the count, e.g. 在线 with 5 online vehicles
        // reads "在线5".
        assertEquals("全部" + fleet[3], text(home, R.id.activity_googlemap_tvWhole));
        assertEquals("在线" + fleet[1], text(home, R.id.activity_googlemap_tvOnline));
        assertEquals("停车" + fleet[2], text(home, R.id.activity_googlemap_tvParking));
        assertEquals("离线" + fleet[0], text(home, R.id.activity_googlemap_tvOffline));
        ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.activity_googlemap_expendlist);
        assertEquals("默认分组", ((User.GroupCar_new) groups.getExpandableListAdapter().getGroup(0)).getGname());

        // The online tab lists the online vehicles; picking one opens its info window, whose address
        // comes from reverse geocoding. A GPS fix needs no geolocation.
        home.findViewById(R.id.activity_googlemap_llDevices).performClick();
        home.findViewById(R.id.activity_googlemap_tvOnline).performClick();
        ListView list = (ListView) home.findViewById(R.id.activity_googlemap_lvDevices);
        assertEquals(fleet[1], list.getAdapter().getCount());
        pick(list, CAR);
        assertTrue(marker(map, CAR).isInfoWindowShown());
        TextView address = (TextView) map.getInfoWindowView().findViewById(R.id.custom_info_window_tvAddr);
        ServerRule.await(() -> "地址:广东省深圳市福田区深南大道".equals(address.getText().toString()));
        assertEquals("车牌:粤B10001 在线", ((TextView) map.getInfoWindowView().findViewById(R.id.custom_info_window_tvPlate)).getText().toString());
        // No geolocation request was recorded, so the GPS fix was placed directly.
        assertTrue(google.geolocations.isEmpty());
        Launcher.shot(home, "google-1-home");

        // The info window's buttons.
        tapInfoWindow(home, map, R.id.custom_info_window_tvCarchase);
        assertEquals(GoogleFollowCarActivity.class.getName(), startedScreen(home));
        tapInfoWindow(home, map, R.id.custom_info_window_tvTrack);
        assertEquals(GoogleTrackPlayActivity.class.getName(), startedScreen(home));
        tapInfoWindow(home, map, R.id.custom_info_window_tvDetail);
        assertEquals(DeviceDetailActivity.class.getName(), startedScreen(home));
        tapInfoWindow(home, map, R.id.custom_info_window_tvMonitor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listen-in request (cmd 149): the device will call the account's phone.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(texts(waiting.getWindow().getDecorView()).contains("正在连接网络!"));
        // Success needs both the toast and the dismissed dialog; waiting only for the toast could
        // pass while the dialog is still showing.
        ServerRule.await(() -> ShadowToast.showedToast("请求监听成功!") && !waiting.isShowing());
        assertEquals(Arrays.asList("监听 13800000001"), commands(CAR));

        // The control centre opens the settings screens and sends sleep (cmd 188).
        home.findViewById(R.id.activity_googlemap_llControlCenter).performClick();
        // The second tap reopens the control centre, and menu is still the content view captured
        // from the first popup; its label must read 一键休眠, the sleep action offered for the M1
        // model set at the start of the test.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.map_menu_llParams).performClick();
        assertEquals(ParamsSettingActivity.class.getName(), startedScreen(home));
        home.findViewById(R.id.activity_googlemap_llControlCenter).performClick();
        assertEquals("一键休眠", ((TextView) menu.findViewById(R.id.map_menu_tvSleepWakeup)).getText().toString());
        menu.findViewById(R.id.map_menu_llSleepWakeup).performClick();
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("是否休眠设备?", ((TextView) prompt.findViewById(R.id.layout_del_tvprompt)).getText().toString());
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(texts(sending.getWindow().getDecorView()).contains("正在下发指令!"));
        ServerRule.await(() -> ShadowToast.showedToast("休眠设置成功!") && !sending.isShowing());
        // Commands accumulate in the store, so the earlier listen-in request still comes first.
        assertEquals(Arrays.asList("监听 13800000001", "休眠"), commands(CAR));

        // The drawer.
        home.findViewById(R.id.activity_googlemap_ivLeftMenu).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.activity_googlemap_drawerLayout);
        // The drawer does not slide by itself here: 60 frames of computeScroll plus 16 ms of
        // looper time each (about 960 ms) run its animation to the end.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // The refresh every 10 s (cmd 180) moves the vehicle to its next fix.
        ServerRule.await(() -> new LatLng(22.5436, 114.0612).equals(marker(map, CAR).getPosition()));
    }

    @Test
    public void aBaseStationFixIsPlacedByGeolocation() throws Exception {
        JsonObject fix = server.server.store.find("devices", "imei", "860000000000003")
                .getAsJsonArray("fixes").get(0).getAsJsonObject();
        // Replaces the first fix's address with cell data for three cells (one serving cell and
        // two neighbours) instead of a GPS position, so the app must ask for a geolocation.
        fix.addProperty("addr", "&bts=460,0,9520,3671,-60&nearbts=460,0,9520,3672,-70|460,0,9520,3673,-75");
        int[] fleet = fleet();
        GoogleMapMontorActivity home = open(GoogleMapMontorActivity.class, null);
        GoogleMap map = map(home, R.id.activity_googleMap);
        ServerRule.await(() -> map.getMarkers().size() == fleet[3]);
        home.findViewById(R.id.activity_googlemap_llDevices).performClick();
        // Vehicle 860000000000003 is listed under the offline tab.
        home.findViewById(R.id.activity_googlemap_tvOffline).performClick();
        pick((ListView) home.findViewById(R.id.activity_googlemap_lvDevices), "860000000000003");

        // The two known towers of the three sent place the vehicle between them.
        LatLng placed = new LatLng(22.5565, 114.101);
        ServerRule.await(() -> placed.equals(marker(map, "860000000000003").getPosition()));
        // Exactly one request was recorded, carrying all three cells, with the serving cell from
        // the bts part listed first.
        assertEquals(1, google.geolocations.size());
        assertEquals(3, google.geolocations.get(0).getAsJsonArray("cellTowers").size());
        assertEquals(3671, google.geolocations.get(0).getAsJsonArray("cellTowers").get(0).getAsJsonObject().get("cellId").getAsInt());
        // Its info window then reads the address at the placed position.
        map.performMarkerClick(marker(map, "860000000000003"));
        TextView address = (TextView) map.getInfoWindowView().findViewById(R.id.custom_info_window_tvAddr);
        ServerRule.await(() -> "地址:广东省深圳市罗湖区东门".equals(address.getText().toString()));
    }

    @Test
    public void googleLiveTrackingMovesTheCarWithEachRefreshUntilTheTimeIsUp() throws Exception {
        GoogleRealTimeActivity live = open(GoogleRealTimeActivity.class, CAR);
        GoogleMap map = map(live, R.id.activity_googleMap);
        // Gaining window focus shows the tracking-time popup; confirming its preset value sends
        // one tracking order with an effective time of 60.
        live.onWindowFocusChanged(true);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("设置追踪时间", ((TextView) popup.findViewById(R.id.tv_popup_oil_ele_popup_title)).getText().toString());
        popup.findViewById(R.id.btn_oil_ele_popup_positive).performClick();
        ServerRule.await(() -> server.server.handlers.tracks.trackingOrders.size() == 1);
        assertEquals(60, server.server.handlers.tracks.trackingOrders.get(0).getEffectiveTime());

        // The car's positions as the refreshes (every 5 s) come in: on along its route each time.
        LinkedHashSet<LatLng> seen = new LinkedHashSet<>();
        // Each poll records the first marker's position, if any; the LinkedHashSet keeps distinct
        // positions in the order first seen, until three have been seen.
        ServerRule.await(() -> {
            if (!map.getMarkers().isEmpty()) {
                seen.add(map.getMarkers().get(0).getPosition());
            }
            return seen.size() >= 3;
        });
        List<LatLng> trail = new ArrayList<>(seen);
        // Each newly seen position must come strictly later along ROUTE than the one before it, so
        // the car never moves back or stands still between distinct positions.
        for (int i = 1; i < trail.size(); i++) {
            assertTrue(trail.toString(), google(LiveTrackingTest.ROUTE).indexOf(trail.get(i))
                    > google(LiveTrackingTest.ROUTE).indexOf(trail.get(i - 1)));
        }
        assertFalse(live.isFinishing());
        // Advancing the looper by 60 s, the tracking time just confirmed, makes the screen finish
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(live.isFinishing());
    }

    @Test
    public void aTrackingTimeTooLargeForTheDeviceIsRefusedAndTheScreenStays() throws Exception {
        GoogleRealTimeActivity live = open(GoogleRealTimeActivity.class, CAR);
        map(live, R.id.activity_googleMap);
        live.onWindowFocusChanged(true);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.et_popup_oil_ele_input)).setText("99999999999");
        popup.findViewById(R.id.btn_oil_ele_popup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("输入内容有误!", ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        assertTrue(server.server.handlers.tracks.trackingOrders.isEmpty());
    }

    @Test
    public void googleReplayDrawsTheRouteAndReadsAPastDayFromTheCache() throws Exception {
        // Starting from an empty track database, today's track has to be fetched from the server
        // rather than found already stored.
        TrackReplayTest.freshTrackDb(RuntimeEnvironment.getApplication());
        GoogleTrackPlayActivity replay = open(GoogleTrackPlayActivity.class, CAR);
        GoogleMap map = map(replay, R.id.activity_googleMap);
        TrackReplayTest.awaitQueries(server, 1);
        // Duplicate points are removed, keeping first-seen order, before the polyline is compared
        // with today's route.
        assertEquals(google(TrackReplayTest.TODAY), new ArrayList<>(new LinkedHashSet<>(map.getPolylines().get(0).getPoints())));
        assertEquals("总里程:3.38公里", text(replay, R.id.activity_googletrack_tvDstdis));
        // The parking marker stands at the fourth point of today's route.
        assertEquals(google(TrackReplayTest.TODAY).get(3), marker(map, "3ParkingGPS").getPosition());
        Launcher.shot(replay, "google-2-replay");

        // Previous day (query 2), next day (query 3), then previous day again: the count stays at
        // 3, so yesterday is served from what the screen already holds.
        replay.findViewById(R.id.activity_googletrack_btnPreday).performClick();
        TrackReplayTest.awaitQueries(server, 2);
        replay.findViewById(R.id.activity_googletrack_btnNextday).performClick();
        TrackReplayTest.awaitQueries(server, 3);
        replay.findViewById(R.id.activity_googletrack_btnPreday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.server.handlers.tracks.trackQueries.size());
        assertEquals(google(TrackReplayTest.YESTERDAY), new ArrayList<>(new LinkedHashSet<>(map.getPolylines().get(0).getPoints())));
        assertEquals("总里程:0.89公里", text(replay, R.id.activity_googletrack_tvDstdis));

        // The past day was kept in db_track_bean; a new screen loads the vehicle's kept days when the
        // vehicle is picked (here after another one) and draws yesterday from them with no new 136.
        Calendar yesterday = Calendar.getInstance();
        // Year, month and day are taken straight from Calendar fields. The wait lasts until the
        // database holds three rows for yesterday, since storing happens asynchronously.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ServerRule.await(() -> TrackBeanDao.getInstance(RuntimeEnvironment.getApplication()).getTrackListByImei(CAR, "admin",
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH)).size() == 3);
        replay.findViewById(R.id.activity_googletrack_llBack).performClick();
        assertTrue(replay.isFinishing());
        // Reopens the replay screen without signing in again; it issues query 4 when it opens.
        GoogleTrackPlayActivity again = (GoogleTrackPlayActivity) Launcher.open(new Intent(RuntimeEnvironment.getApplication(), GoogleTrackPlayActivity.class));
        GoogleMap map2 = map(again, R.id.activity_googleMap);
        // Picking another vehicle (query 5) and then CAR again (query 6) loads CAR's stored days
        // into trackCache, a private field read by reflection, and the test waits until it holds
        // them.
        TrackReplayTest.awaitQueries(server, 4);
        pickCar(again, "860000000000002");
        TrackReplayTest.awaitQueries(server, 5);
        pickCar(again, CAR);
        TrackReplayTest.awaitQueries(server, 6);
        Map<?, ?> days = ReflectionHelpers.getField(again, "trackCache");
        ServerRule.await(() -> !days.isEmpty());
        // The query count stays at 6 while yesterday's route and distance appear, so that day came
        // from the database.
        again.findViewById(R.id.activity_googletrack_btnPreday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, server.server.handlers.tracks.trackQueries.size());
        assertEquals(google(TrackReplayTest.YESTERDAY), new ArrayList<>(new LinkedHashSet<>(map2.getPolylines().get(0).getPoints())));
        assertEquals("总里程:0.89公里", text(again, R.id.activity_googletrack_tvDstdis));
    }

    @Test
    public void googleReplayFilterShowsTheStoredChoiceAndHidesOrShowsTheBaseStation() throws Exception {
        TrackReplayTest.freshTrackDb(RuntimeEnvironment.getApplication());
        GoogleTrackPlayActivity replay = open(GoogleTrackPlayActivity.class, CAR);
        GoogleMap map = map(replay, R.id.activity_googleMap);
        TrackReplayTest.awaitQueries(server, 1);
        // The filter is on since the first start: ticked, and the base-station fix is hidden.
        CheckBox filter = (CheckBox) replay.findViewById(R.id.activity_googletrack_cbFiltering);
        assertTrue(filter.isChecked());
        assertEquals(null, marker(map, "基站"));
        filter.performClick();
        assertEquals(new LatLng(22.548, 114.085), marker(map, "基站").getPosition());
        filter.performClick();
        assertFalse(marker(map, "基站").isVisible());
    }

    @Test
    public void googleReplayOfAnEmptyTodayJumpsToTheDayOfTheLastFixAndDrawsIt() throws Exception {
        TrackReplayTest.freshTrackDb(RuntimeEnvironment.getApplication());
        // Vehicle 860000000000003 has no track for today; after two queries the screen offers to
        // jump to the day of its last track. Confirming it issues a third query for that day and
        // draws it.
        GoogleTrackPlayActivity replay = open(GoogleTrackPlayActivity.class, "860000000000003");
        GoogleMap map = map(replay, R.id.activity_googleMap);
        TrackReplayTest.awaitQueries(server, 2);
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("最后一次轨迹时间是" + TrackReplayTest.day(1) + " 18:00:00,是否跳转到当天?",
                ((TextView) prompt.findViewById(R.id.layout_del_tvprompt)).getText().toString());
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        TrackReplayTest.awaitQueries(server, 3);
        assertTrue(text(replay, R.id.activity_googletrack_tvTitle).startsWith(TrackReplayTest.day(1)));
        assertEquals(Arrays.asList(new LatLng(22.548, 114.09), new LatLng(22.551, 114.095),
                new LatLng(22.553, 114.098), new LatLng(22.554, 114.099)),
                new ArrayList<>(new LinkedHashSet<>(map.getPolylines().get(0).getPoints())));
    }

    /** Picks a vehicle in the replay's title-bar list. */
    static void pickCar(GoogleTrackPlayActivity replay, String imei) {
        // The select-car icon opens a popup list of vehicles, and pick clicks the row with the
        // matching imei.
        replay.findViewById(R.id.activity_googletrack_ivSelectcar).performClick();
        pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_alarm_type_popup), imei);
    }

    @Test
    public void googleStreetViewStandsAtTheSelectedVehicle() throws Exception {
        GoogleSteetActivity street = open(GoogleSteetActivity.class, "860000000000002");
        // The panorama also arrives through a callback run by the main looper, hence the
        // one-element array and the idle() before reading it.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) street.getSupportFragmentManager().findFragmentById(R.id.activity_googlemapstreet))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        shadowOf(Looper.getMainLooper()).idle();
        // The panorama stands at the same position that home shows for vehicle 860000000000002.
        assertEquals(new LatLng(22.533, 113.93), panorama[0].getPosition());
        assertEquals("街景", text(street, R.id.actionbar_main_center_tv));
    }
}
