package com.pellerex.zoobii.ui;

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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.proto.User;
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

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import standin.google.GoogleWebServices;

/**
 * The Google-map build's screens, each opened by its own intent after signing in (nothing in this
 * version opens them): home, live tracking, replay, street view; Google's web services stand in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapScreensTest {
    static final String CAR = "860000000000001";

    /** The same points as Google's LatLng. */
    static List<LatLng> google(List<com.amap.api.maps.model.LatLng> points) {
        List<LatLng> converted = new ArrayList<>();
        for (com.amap.api.maps.model.LatLng point : points) {
            converted.add(new LatLng(point.latitude, point.longitude));
        }
        return converted;
    }

    @Rule
    public ServerRule server = new ServerRule();
    private GoogleWebServices google;

    @Before
    public void startGoogle() throws Exception {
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
        google.stop();
    }

    /** Signs in, selects the vehicle on home (null: none) and opens the screen by its intent. */
    <T extends Activity> T open(Class<T> screen, String imei) throws Exception {
        if (imei == null) {
            new SignInTest().signInAs(server, "admin", "admin123");
        } else {
            LiveTrackingTest.selectOnHome(server, imei);
        }
        return screen.cast(Launcher.open(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    /** The map the screen's map fragment hands out once ready. */
    static GoogleMap map(FragmentActivity screen, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts a dialog shows. */
    static List<String> texts(View view) {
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
        View window = map.getInfoWindowView();
        View button = window.findViewById(id);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        Marker shown = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }
        Point anchor = map.getProjection().toScreenLocation(shown.getPosition());
        x += anchor.x - window.getWidth() / 2f;
        y += anchor.y - window.getHeight() - GoogleMapMontorActivity.getPixelsFromDp(home, 30);
        View wrapper = home.findViewById(R.id.map_relative_layout);
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String startedScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void googleHomeShowsTheVehiclesTheirAddressesAndOpensTheirScreens() throws Exception {
        // A one-key model (M1): sleep/wake is offered for it.
        server.server.store.find("devices", "imei", CAR).addProperty("dev_ver", "M1");
        GoogleMapMontorActivity home = open(GoogleMapMontorActivity.class, null);
        GoogleMap map = map(home, R.id.activity_googleMap);
        ServerRule.await(() -> map.getMarkers().size() == 3);
        assertEquals(new LatLng(22.5431, 114.0579), marker(map, CAR).getPosition());
        assertEquals(new LatLng(22.533, 113.93), marker(map, "860000000000002").getPosition());
        assertEquals(new LatLng(22.555, 114.1), marker(map, "860000000000003").getPosition());
        assertEquals("全部3", text(home, R.id.activity_googlemap_tvWhole));
        assertEquals("在线1", text(home, R.id.activity_googlemap_tvOnline));
        assertEquals("停车1", text(home, R.id.activity_googlemap_tvParking));
        assertEquals("离线1", text(home, R.id.activity_googlemap_tvOffline));
        ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.activity_googlemap_expendlist);
        assertEquals("默认分组", ((User.GroupCar_new) groups.getExpandableListAdapter().getGroup(0)).getGname());

        // The online tab lists the online vehicle; picking it opens its info window, whose address
        // comes from reverse geocoding. A GPS fix needs no geolocation.
        home.findViewById(R.id.activity_googlemap_llDevices).performClick();
        home.findViewById(R.id.activity_googlemap_tvOnline).performClick();
        ListView list = (ListView) home.findViewById(R.id.activity_googlemap_lvDevices);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(marker(map, CAR).isInfoWindowShown());
        TextView address = (TextView) map.getInfoWindowView().findViewById(R.id.custom_info_window_tvAddr);
        ServerRule.await(() -> "地址:广东省深圳市福田区深南大道".equals(address.getText().toString()));
        assertEquals("车牌:粤B10001 在线", ((TextView) map.getInfoWindowView().findViewById(R.id.custom_info_window_tvPlate)).getText().toString());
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
        // The listen-in request (cmd 149) is on its way; its answer is CommandHandlers' (issue 19).
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertTrue(texts(waiting.getWindow().getDecorView()).contains("正在连接网络!"));

        // The control centre opens the settings screens and sends sleep (cmd 188, issue 19's answer).
        home.findViewById(R.id.activity_googlemap_llControlCenter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.map_menu_llParams).performClick();
        assertEquals(ParamsSettingActivity.class.getName(), startedScreen(home));
        home.findViewById(R.id.activity_googlemap_llControlCenter).performClick();
        assertEquals("一键休眠", ((TextView) menu.findViewById(R.id.map_menu_tvSleepWakeup)).getText().toString());
        menu.findViewById(R.id.map_menu_llSleepWakeup).performClick();
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("是否休眠设备?", ((TextView) prompt.findViewById(R.id.layout_del_tvprompt)).getText().toString());
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在下发指令!"));

        // The drawer.
        home.findViewById(R.id.activity_googlemap_ivLeftMenu).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.activity_googlemap_drawerLayout);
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
        fix.addProperty("addr", "&bts=460,0,9520,3671,-60&nearbts=460,0,9520,3672,-70|460,0,9520,3673,-75");
        GoogleMapMontorActivity home = open(GoogleMapMontorActivity.class, null);
        GoogleMap map = map(home, R.id.activity_googleMap);
        ServerRule.await(() -> map.getMarkers().size() == 3);
        home.findViewById(R.id.activity_googlemap_llDevices).performClick();
        home.findViewById(R.id.activity_googlemap_tvOffline).performClick();
        ListView list = (ListView) home.findViewById(R.id.activity_googlemap_lvDevices);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The two known towers of the three sent place the vehicle between them.
        LatLng placed = new LatLng(22.5565, 114.101);
        ServerRule.await(() -> placed.equals(marker(map, "860000000000003").getPosition()));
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
        live.onWindowFocusChanged(true);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("设置追踪时间", ((TextView) popup.findViewById(R.id.tv_popup_oil_ele_popup_title)).getText().toString());
        popup.findViewById(R.id.btn_oil_ele_popup_positive).performClick();
        ServerRule.await(() -> server.server.handlers.tracks.trackingOrders.size() == 1);
        assertEquals(60, server.server.handlers.tracks.trackingOrders.get(0).getEffectiveTime());

        // The car's positions as the refreshes (every 5 s) come in: on along its route each time.
        LinkedHashSet<LatLng> seen = new LinkedHashSet<>();
        ServerRule.await(() -> {
            if (!map.getMarkers().isEmpty()) {
                seen.add(map.getMarkers().get(0).getPosition());
            }
            return seen.size() >= 3;
        });
        List<LatLng> trail = new ArrayList<>(seen);
        for (int i = 1; i < trail.size(); i++) {
            assertTrue(trail.toString(), google(LiveTrackingTest.ROUTE).indexOf(trail.get(i))
                    > google(LiveTrackingTest.ROUTE).indexOf(trail.get(i - 1)));
        }
        assertFalse(live.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(live.isFinishing());
    }

    @Test
    public void googleReplayDrawsTheRouteAndReadsAPastDayFromTheCache() throws Exception {
        GoogleTrackPlayActivity replay = open(GoogleTrackPlayActivity.class, CAR);
        GoogleMap map = map(replay, R.id.activity_googleMap);
        TrackReplayTest.awaitQueries(server, 1);
        assertEquals(google(TrackReplayTest.TODAY), new ArrayList<>(new LinkedHashSet<>(map.getPolylines().get(0).getPoints())));
        assertEquals("总里程:3.38公里", text(replay, R.id.activity_googletrack_tvDstdis));
        assertEquals(google(TrackReplayTest.TODAY).get(3), marker(map, "3ParkingGPS").getPosition());
        Launcher.shot(replay, "google-2-replay");

        replay.findViewById(R.id.activity_googletrack_btnPreday).performClick();
        TrackReplayTest.awaitQueries(server, 2);
        replay.findViewById(R.id.activity_googletrack_btnNextday).performClick();
        TrackReplayTest.awaitQueries(server, 3);
        replay.findViewById(R.id.activity_googletrack_btnPreday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.server.handlers.tracks.trackQueries.size());
        assertEquals(google(TrackReplayTest.YESTERDAY), new ArrayList<>(new LinkedHashSet<>(map.getPolylines().get(0).getPoints())));
        assertEquals("总里程:0.89公里", text(replay, R.id.activity_googletrack_tvDstdis));
    }

    @Test
    public void googleStreetViewStandsAtTheSelectedVehicle() throws Exception {
        GoogleSteetActivity street = open(GoogleSteetActivity.class, "860000000000002");
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) street.getSupportFragmentManager().findFragmentById(R.id.activity_googlemapstreet))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(22.533, 113.93), panorama[0].getPosition());
        assertEquals("街景", text(street, R.id.actionbar_main_center_tv));
    }
}
