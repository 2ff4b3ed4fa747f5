/*
 * Robolectric tests that open the self-test, live-tracking and track-replay screens straight from
 * intents, against the server that ServerRule runs. Each test signs in first, either through
 * SignInTest or DeviceControl.signInWith, so MyApp holds the account and current device these
 * screens read. Assertions cover view text, the AMap polylines and markers, and the requests the
 * server recorded in its handlers. Before each test the track database is rebuilt. After each test
 * the static AMapLocationClient.fix is cleared, because only the live-tracking test sets a phone
 * fix and a static value would otherwise carry into later tests.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.CheckIP;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.test.AutomationTest;
import com.pellerex.zoobii.ui.follow_car.RealTimeActivity;
import com.pellerex.zoobii.ui.track.TrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Screens of other versions that nothing in this one opens, each run from its own intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderScreensTest {
    /**
     * IMEI that the live-tracking and replay tests sign in with; tracking orders and track queries
     * are checked against it.
     */
    static final String CAR = "860000000000001";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Runs before each test, so each one starts from the track database that
     * TrackReplayTest.freshTrackDb prepares for the application.
     */
    @Before
    public void freshTrackDb() {
        TrackReplayTest.freshTrackDb(RuntimeEnvironment.getApplication());
    }

    /**
     * The fix is a static field, so it is reset here after every test, whichever test set it.
     */
    @After
    public void noPhoneFix() {
        AMapLocationClient.fix = null;
    }

    @Test
    public void theSelfTestChecksTheServerAddressThenSignsInAndLoadsADevicesRoute() throws Exception {
        HomeActivity home = new SignInTest().signInAs(server, "admin", "admin123");
        // The self-test screen runs its checks by itself once opened; the test waits for the track
        // line to get text before it reads any of the other lines.
        AutomationTest self = (AutomationTest) Launcher.open(new Intent(home, AutomationTest.class));
        ServerRule.await(() -> !text(self, R.id.activity_test_tvTrack).isEmpty());
        Launcher.shot(self, "self-test");
        // The first address check the server received; host and port are joined as host:port so
        // one comparison covers both.
        CheckIP.RequsetAppCheckIp check = server.server.handlers.checkIp.checks.get(0);
        assertEquals("203.0.113.10:12", check.getServerIp() + ":" + check.getServerPort());
        assertTrue(ShadowToast.showedToast("请求成功")); // 213: the valid address was answered
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, because the value follows the clock.
        assertTrue(text(self, R.id.activity_test_tvGetTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("网络正常", text(self, R.id.activity_test_tvNet));
        assertEquals("--登录成功--", text(self, R.id.activity_test_tvLogin));
        // The self-test signs in under its own account, so test_user replaces admin as the current
        // account.
        assertEquals("test_user", MyApp.getInstance().currentAccount);
        assertEquals("实时数据获取成功--->1个设备", text(self, R.id.activity_test_tvData));
        assertEquals("设备:860000000000009-->体验车", text(self, R.id.activity_test_tvDevice));
        assertEquals("轨迹获取成功--->6条轨迹数据", text(self, R.id.activity_test_tvTrack));
        assertEquals("", text(self, R.id.activity_test_tvAbnormal));
        // The last track query must be for the device the self-test found, and its first 16
        // characters (date plus HH:mm) must be TrackReplayTest.day(0) followed by 00:00.
        List<User.TrackQueryRequest> queries = server.server.handlers.tracks.trackQueries;
        assertEquals("860000000000009", queries.get(queries.size() - 1).getImei());
        assertEquals(TrackReplayTest.day(0) + " 00:00", queries.get(queries.size() - 1).getStartTime().substring(0, 16));
    }

    @Test
    public void theOlderLiveTrackingDrivesToTheMovingCarAndRenewsTrackingWhileItIsOnline() throws Exception {
        // Phone fix at a fixed point; the drawn route must later start at exactly this coordinate.
        AMapLocation phone = new AMapLocation("gps");
        phone.setLatitude(22.536979);
        phone.setLongitude(113.944873);
        AMapLocationClient.fix = phone;
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Turns the GPS provider on in the shadowed LocationManager before the screen opens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = DeviceControl.signInWith(server, CAR);
        RealTimeActivity live = (RealTimeActivity) Launcher.open(new Intent(home, RealTimeActivity.class));
        // Opening the screen sends one tracking order, for CAR alone, with an effective time of
        // 60.
        ServerRule.await(() -> server.server.handlers.tracks.trackingOrders.size() == 1);
        assertEquals(Arrays.asList(CAR), server.server.handlers.tracks.trackingOrders.get(0).getImeiList());
        assertEquals(60, server.server.handlers.tracks.trackingOrders.get(0).getEffectiveTime());

        // The drive route from the phone to the car; each fix of the phone redraws it to where the car is now.
        AMap map = ((MapView) live.findViewById(R.id.map_real_time_map)).getMap();
        ServerRule.await(() -> !map.getPolylines().isEmpty());
        LatLng from = new LatLng(22.536979, 113.944873);
        // Copied, so that first keeps the points of this drawing for comparison after later
        // redraws.
        List<LatLng> first = new java.util.ArrayList<>(map.getPolylines().get(0).getPoints());
        assertEquals(from, first.get(0));
        // Waits until the car is at least two steps past the route's second point along ROUTE; for
        // example, if first.get(1) is at index 3, the car must reach index 5 or later. Idling the
        // main looper for 30 s then lets the screen redraw from the next phone fix.
        ServerRule.await(() -> LiveTrackingTest.ROUTE.indexOf(car()) > LiveTrackingTest.ROUTE.indexOf(first.get(1)) + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        List<LatLng> route = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        // The redraw replaces the polyline instead of adding a second one.
        assertEquals(1, map.getPolylines().size());
        assertEquals(from, route.get(0));
        // The new route still starts at the phone but ends further along ROUTE than the first
        // drawing did; the route is printed as the failure message.
        assertTrue(route.toString(), LiveTrackingTest.ROUTE.indexOf(route.get(1)) > LiveTrackingTest.ROUTE.indexOf(first.get(1)));
        // The marker at index 1 is the car, and it sits at the route's end point.
        Marker car = map.getMarkers().get(1);
        assertEquals(route.get(1), car.getPosition());
        Launcher.shot(live, "older-live");

        // A minute on (the 12th refresh), the 60 s tracking is renewed while the device is online.
        ReflectionHelpers.setField(live, "count", 11);
        // The 12th refresh sends a second tracking order, again for 60.
        ServerRule.await(() -> server.server.handlers.tracks.trackingOrders.size() == 2);
        assertEquals(60, server.server.handlers.tracks.trackingOrders.get(1).getEffectiveTime());
        // The device's state is set to 0 in the server store, and the test waits until the app's
        // current device reports that state.
        server.server.store.find("devices", "imei", CAR).addProperty("state", 0);
        ServerRule.await(() -> MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber() == 0);
        // The counter is put one short of the renewal point again, this time with state 0.
        ReflectionHelpers.setField(live, "count", 11);
        ServerRule.await(() -> (int) ReflectionHelpers.getField(live, "count") == 1); // the minute passed
        // Gives any renewal request 300 ms to reach the server; the count staying at 2 shows that
        // with state 0 no order is sent.
        Thread.sleep(300);
        assertEquals(2, server.server.handlers.tracks.trackingOrders.size());
    }

    /**
     * Current car position, parsed from the string lat and lon of the current device's info;
     * Double.parseDouble throws if either string is not a number.
     */
    static LatLng car() {
        User.CardSomeInfo_new info = MyApp.getInstance().getCurrentDevice().getSomeinfo();
        return new LatLng(Double.parseDouble(info.getLat()), Double.parseDouble(info.getLon()));
    }

    @Test
    public void theOlderReplayDrawsTodaysRouteAndPlaysItToTheEnd() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, CAR);
        TrackActivity replay = (TrackActivity) Launcher.open(new Intent(home, TrackActivity.class));
        // Opening the replay screen sends one track query, for CAR.
        TrackReplayTest.awaitQueries(server, 1);
        assertEquals(CAR, server.server.handlers.tracks.trackQueries.get(0).getImei());
        AMap map = TrackReplayTest.map(replay);
        // The drawn route must equal TrackReplayTest.TODAY point for point, and the distance and
        // plate text come from the same device.
        assertEquals(TrackReplayTest.TODAY, TrackReplayTest.route(map));
        assertEquals("总里程:3.38公里", text(replay, R.id.tv_track_car_dstdis));
        assertEquals("车牌:粤B10001", text(replay, R.id.tv_track_car_num));
        replay.findViewById(R.id.iv_track_play_animation).performClick();
        TrackReplayTest.idle(3000);
        // After play and idling, the marker titled "" stands on the sixth point of TODAY.
        assertEquals(TrackReplayTest.TODAY.get(5), TrackReplayTest.marker(map, "").getPosition());
        Launcher.shot(replay, "older-replay");
    }
}
