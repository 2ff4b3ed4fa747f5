/*
 * Drives the app under Robolectric against the server held by ServerRule, covering live tracking
 * and following the car. trackFor opens the live-tracking screen from home and confirms its
 * minutes popup, and two tests share it. The first test checks the tracking order the server
 * received, the trail drawn along ROUTE, and that the screen finishes once the main looper's clock
 * passes the minute. The second test fixes the phone's position, follows the car, then checks the
 * navigation intents and the local route. noPhoneFix clears the static AMap fix after every test.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.lbsapi.tools.Point;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.navigation.RoutePlanningActivity;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.follow_car.RealTimeActivity2;
import com.pellerex.zoobii.ui.googlemap.GoogleFollowCarActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Live tracking for N minutes (cmds 208, 180); following the car and planning a route to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTrackingTest {
    /** Where device 1 goes: its two fixes on home, then the rest of its day's route. */
    static final List<LatLng> ROUTE = Arrays.asList(new LatLng(22.5431, 114.0579), new LatLng(22.5436, 114.0612),
            new LatLng(22.5445, 114.0685), new LatLng(22.545, 114.075), new LatLng(22.5462, 114.081),
            new LatLng(22.548, 114.085), new LatLng(22.549, 114.09));

    /**
     * Each test gets a fresh server; the assertions read its recorded handler calls and its JSON
     * store.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void noPhoneFix() {
        // The field is static, so a fix set by one test would still be there for later tests in
        // the same run.
        AMapLocationClient.fix = null;
    }

    /** Opens the live-tracking screen from home and answers its popup with the given minutes. */
    static RealTimeActivity2 trackFor(HomeActivity home, String minutes) throws Exception {
        // Launcher.next returns the activity that this click started.
        home.findViewById(R.id.ll_map_fragment_shishizuizong).performClick();
        RealTimeActivity2 live = (RealTimeActivity2) Launcher.next(home);
        live.onWindowFocusChanged(true); // the window gains focus: the popup asks for the minutes
        // The popup is read as the latest popup window shown anywhere in the application.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("设置追踪时间", text(popup, R.id.tv_popup_oil_ele_popup_title));
        ((TextView) popup.findViewById(R.id.et_popup_oil_ele_input)).setText(minutes);
        // With an empty string, as in the first test, the order goes out for 60 seconds.
        popup.findViewById(R.id.btn_oil_ele_popup_positive).performClick();
        return live;
    }

    @Test
    public void theTrailGrowsWithEachRefreshAndTheScreenClosesWhenTheTimeIsUp() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, "860000000000001");
        RealTimeActivity2 live = trackFor(home, "");
        // The order reaches the server asynchronously, so await polls until exactly one tracking
        // order is recorded.
        ServerRule.await(() -> server.server.handlers.tracks.trackingOrders.size() == 1);
        UserQuick.TemporaryTrackingControlRequset order = server.server.handlers.tracks.trackingOrders.get(0);
        assertEquals(Arrays.asList("860000000000001"), order.getImeiList());
        assertEquals(60, order.getEffectiveTime()); // nothing typed: one minute
        // Five seconds matches the 5 s refresh interval that the trail checks below depend on.
        assertEquals(5, order.getIntervalTime());
        // The temp_tracking record is written only after the order is handled; it is keyed by IMEI
        // and holds the seconds.
        ServerRule.await(() -> server.server.store.data.has("temp_tracking"));
        JsonObject tracking = server.server.store.data.getAsJsonObject("temp_tracking").getAsJsonObject("860000000000001");
        assertEquals(60, tracking.get("seconds").getAsInt());

        // A refresh (cmd 180) every 5 s: each moves the car on along its route and extends the trail.
        AMap map = ((MapView) live.findViewById(R.id.map_real_time_map)).getMap();
        // followLat holds the positions the screen has received; waiting for four gives the
        // ordering checks enough points.
        ServerRule.await(() -> live.followLat.size() >= 4);
        // The first polyline on the map is the trail.
        List<LatLng> trail = map.getPolylines().get(0).getPoints();
        assertTrue(trail.toString(), trail.size() >= 4);
        // (The first refresh may find the car where home last saw it; every later one moves it on.)
        assertTrue(trail.toString(), ROUTE.indexOf(trail.get(1)) >= ROUTE.indexOf(trail.get(0)));
        // From the third point on, each point must be strictly further along. Indices 1,1,2,3
        // pass; 1,2,2 fail.
        for (int i = 2; i < trail.size(); i++) {
            assertTrue(trail.toString(), ROUTE.indexOf(trail.get(i)) > ROUTE.indexOf(trail.get(i - 1)));
        }
        // The car is the last marker added; it must sit on the trail's last point.
        Marker car = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(trail.get(trail.size() - 1), car.getPosition());
        Launcher.shot(live, "live-1-trail");

        // The minute is up: the screen closes.
        assertFalse(live.isFinishing());
        // idleFor moves the main looper's clock forward 60 s and runs the tasks that fall due,
        // which include the end of the one-minute order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(live.isFinishing());
    }

    @Test
    public void followingTheCarShowsTheDistanceAndHandsOnTheNavigationIntents() throws Exception {
        // The phone stands at WGS-84 22.54,113.94 (GCJ-02 22.536979,113.944873 for AMap's location).
        AMapLocation amapFix = new AMapLocation("gps");
        amapFix.setLatitude(22.536979);
        amapFix.setLongitude(113.944873);
        // The AMap client hands this GCJ-02 fix to the app.
        AMapLocationClient.fix = amapFix;
        // The permission, the enabled GPS provider and the last known location together let the
        // platform location path read the WGS-84 position as well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.54);
        phone.setLongitude(113.94);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);

        HomeActivity home = DeviceControl.signInWith(server, "860000000000002"); // parked at 22.533,113.93
        home.findViewById(R.id.custom_info_window_tvCarchase).performClick();
        GoogleFollowCarActivity follow = (GoogleFollowCarActivity) Launcher.next(home);
        // The distance matches the GCJ-02 fix: about 0.44 km north-south and 1.53 km east-west to
        // the car, which is about 1.59 km.
        assertEquals("人车相距约1.59公里", text(follow, R.id.activity_googlefollow_tvdistance));
        assertEquals("地址:广东省深圳市南山区科技园", text(follow, R.id.activity_googlefollow_tvaddress));
        Launcher.shot(follow, "follow-1");

        // No navigation app installed: each choice says so and opens its market page.
        follow.findViewById(R.id.activity_googlefollow_llOnkey).performClick();
        // The choice view is not fetched again after the second click, so the later label check
        // reads this same view.
        View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("高德地图(未安装)", text(choice, R.id.navigation_tvgaode));
        assertEquals("百度地图(未安装)", text(choice, R.id.navigation_tvbaidu));
        choice.findViewById(R.id.navigation_tvgaode).performClick();
        assertTrue(ShadowToast.showedToast("您尚未安装高德地图"));
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // next launch.
        assertEquals("market://details?id=com.autonavi.minimap", shadowOf(follow).getNextStartedActivity().getDataString());

        // Installed: AMap and Tencent get the car's coordinates, Baidu its BD-09 conversion.
        for (String app : new String[] {"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        follow.findViewById(R.id.activity_googlefollow_llOnkey).performClick();
        assertEquals("百度地图", text(choice, R.id.navigation_tvbaidu));
        choice.findViewById(R.id.navigation_tvgaode).performClick();
        Intent amap = shadowOf(follow).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // The car's coordinates are written with six decimals.
        assertEquals("androidamap://navi?sourceApplication=卓比&lat=22.533000&lon=113.930000&dev=0", amap.getDataString());
        choice.findViewById(R.id.navigation_tvbaidu).performClick();
        Intent baidu = shadowOf(follow).getNextStartedActivity();
        // The expected Baidu location comes from the same converter. Point takes (lon, lat), so
        // bd.y is the latitude in the URI.
        Point bd = CoordinateConverter.converter(CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02, new Point(113.93, 22.533));
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp://map/navi?location=" + bd.y + "," + bd.x + "&src=thirdapp.navi.示例科技.卓比", baidu.getDataString());
        choice.findViewById(R.id.navigation_tvtenxun).performClick();
        Intent tencent = shadowOf(follow).getNextStartedActivity();
        assertEquals("com.tencent.map", tencent.getPackage());
        assertEquals("qqmap://map/routeplan?type=drive&to=我的目的地&tocoord=22.533000,113.930000", tencent.getDataString());

        // 本地导航: the drive route from the phone to the car.
        choice.findViewById(R.id.navigation_tvlocal).performClick();
        RoutePlanningActivity route = (RoutePlanningActivity) Launcher.next(follow);
        // The route is planned asynchronously, so await polls until a polyline is drawn.
        ServerRule.await(() -> !((MapView) route.findViewById(R.id.route_planning_map)).getMap().getPolylines().isEmpty());
        assertEquals("全程1.6公里  预计3分钟", text(route, R.id.route_planning_tv_info));
        // The route runs from the phone's GCJ-02 fix to the car, as two points.
        assertEquals(Arrays.asList(new LatLng(22.536979, 113.944873), new LatLng(22.533, 113.93)),
                ((MapView) route.findViewById(R.id.route_planning_map)).getMap().getPolylines().get(0).getPoints());
        Launcher.shot(route, "follow-2-route");
    }

    @Test
    public void anUnsupportedTypeIsRefusedByTheScreenAndAnOfflineDeviceBy208() throws Exception {
        // dev_ver is changed in the stored device before sign-in, so home loads the D3 type.
        server.server.store.find("devices", "imei", "860000000000002").addProperty("dev_ver", "D3");
        HomeActivity home = DeviceControl.signInWith(server, "860000000000002");
        home.findViewById(R.id.ll_map_fragment_shishizuizong).performClick();
        assertTrue(ShadowToast.showedToast("该设备不支持实时追踪!"));
        // peekNextStartedActivity does not consume the intent; null means nothing was started.
        assertNull(shadowOf(home).peekNextStartedActivity());

        DeviceControl.select(home, "860000000000003"); // offline
        // Two minutes gives an order of 120 s.
        RealTimeActivity2 live = trackFor(home, "2");
        // The latest popup is now the offline warning, which is shown after the minutes popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("设备是离线的,需要设备在线才能执行,是否继续", text(popup, R.id.tv_popup_ele_popup_content));
        ServerRule.await(() -> server.server.handlers.tracks.trackingOrders.size() == 1);
        assertEquals(120, server.server.handlers.tracks.trackingOrders.get(0).getEffectiveTime());
        // The pause gives the server time to write a temp_tracking record. None appears for the
        // offline device, and the screen stays open.
        Thread.sleep(300);
        assertFalse(server.server.store.data.has("temp_tracking"));
        assertFalse(live.isFinishing());
    }
}
