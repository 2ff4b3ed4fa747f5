package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonElement;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.OrmDbHelper;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.ui.track.TrackPlayActivity;
import com.pellerex.zoobii.view.calendar.CalendarView;
import com.pellerex.zoobii.weight.DateTimePicker;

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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/** Replaying a vehicle's route: home → info window 轨迹 → TrackPlayActivity (cmd 136, track cache). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackReplayTest {
    /**
     * The vehicle with fixes today and yesterday. Yesterday's last fix is today's first position.
     */
    static final String CAR = "860000000000001";
    /** The GPS fixes of the car's day in the data file, in order; a base-station fix lies between the last two. */
    static final List<LatLng> TODAY = Arrays.asList(new LatLng(22.5431, 114.0579), new LatLng(22.5436, 114.0612),
            new LatLng(22.5445, 114.0685), new LatLng(22.545, 114.075), new LatLng(22.5462, 114.081),
            new LatLng(22.549, 114.09));
    static final List<LatLng> YESTERDAY = Arrays.asList(new LatLng(22.54, 114.05), new LatLng(22.542, 114.056),
            new LatLng(22.5431, 114.0579));

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Runs before the activities open, so the screens never see a track database left over from
     * another test.
     */
    @Before
    public void freshTrackDb() {
        freshTrackDb(RuntimeEnvironment.getApplication());
    }

    /**
     * The app's track database helpers are process-wide singletons, but each test has its own
     * application and data dir: bind them to this test's, empty, before the screens use them (on
     * this thread, so no screen's thread meets the DAO half made).
     */
    static void freshTrackDb(Context app) {
        // Both singletons are cleared; getInstance(app) then rebuilds the DAO on this thread,
        // bound to this test's application.
        ReflectionHelpers.setStaticField(OrmDbHelper.class, "instance", null);
        TrackBeanDao.instance = null;
        TrackBeanDao.getInstance(app);
    }

    /** Signs in, taps the vehicle's marker on home and its info window's 轨迹; waits for today's route. */
    static TrackPlayActivity openReplay(ServerRule server, String imei) throws Exception {
        // Today's route is the first query of every replay, so openReplay waits for exactly one.
        HomeActivity home = DeviceControl.signInWith(server, imei);
        home.findViewById(R.id.custom_info_window_tvTrack).performClick();
        TrackPlayActivity replay = (TrackPlayActivity) Launcher.next(home);
        awaitQueries(server, 1);
        return replay;
    }

    /** Waits until the n-th route query of the test has been answered (the waiting dialog is gone). */
    static void awaitQueries(ServerRule server, int n) throws Exception {
        // Needs the waiting dialog to have been shown at least once in the test, as it is read
        // without a null check.
        ServerRule.await(() -> server.server.handlers.tracks.trackQueries.size() >= n
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    static AMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    /** The route line as drawn, each point once. */
    static List<LatLng> route(AMap map) {
        // LinkedHashSet drops repeated points but keeps first-seen order. Only the first polyline
        // is read, and there is no line on an empty day.
        return map.getPolylines().isEmpty() ? new ArrayList<LatLng>()
                : new ArrayList<>(new LinkedHashSet<>(map.getPolylines().get(0).getPoints()));
    }

    /**
     * Titles: "" is the moving car, "GPS" the start, "基站" the base-station fix, "3ParkingGPS" a
     * stop. Returns null when none has the title.
     */
    static Marker marker(AMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** A drag of a seek bar that the user lets go at the given value. */
    static void drag(SeekBar bar, int progress) {
        // setProgress alone does not reach the app; it reads the speed when the touch stops.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void awaitQueries(int n) throws Exception {
        awaitQueries(server, n);
    }

    /**
     * Date in the same yyyy-MM-dd form the queries and titles use, in local time.
     */
    static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }

    @Test
    public void todaysRouteIsDrawnAndPlayingMovesTheCarToItsEnd() throws Exception {
        TrackPlayActivity replay = openReplay(server, CAR);
        Launcher.shot(replay, "track-1-today");
        User.TrackQueryRequest asked = server.server.handlers.tracks.trackQueries.get(0);
        assertEquals(CAR, asked.getImei());
        assertEquals(day(0) + " 00:00", asked.getStartTime().substring(0, 16)); // seconds: the moment's
        assertEquals(day(0) + " 23:59", asked.getEndTime().substring(0, 16));

        AMap map = map(replay);
        assertEquals(TODAY, route(map));
        assertEquals("总里程:3.38公里", text(replay, R.id.tv_track_car_dstdis));
        assertEquals("车牌:粤B10001", text(replay, R.id.tv_track_car_num));
        assertEquals(TODAY.get(0), marker(map, "GPS").getPosition());
        // The base-station fix is hidden by the filter (on since the first start); unticking shows it.
        assertEquals(null, marker(map, "基站"));
        CheckBox filter = (CheckBox) replay.findViewById(R.id.activity_track_cbfiltering);
        // Unticking shows the base-station fix. Ticking again keeps the marker but hides it.
        filter.performClick();
        assertEquals(new LatLng(22.548, 114.085), marker(map, "基站").getPosition());
        filter.performClick();
        assertFalse(marker(map, "基站").isVisible());

        // Play at the speed set on the bar (80: 1.1 s for the whole route), pause, resume to the end.
        drag((SeekBar) replay.findViewById(R.id.seekbar_track_change_ratio), 80);
        View play = replay.findViewById(R.id.iv_track_play_animation);
        play.performClick();
        // 400 ms into a route of about 1.1 s, the car is between fixes and on none of them.
        idle(400);
        Marker car = marker(map, "");
        assertFalse(TODAY.contains(car.getPosition()));
        assertTrue(text(replay, R.id.tv_track_topbar_time).startsWith("时间:" + day(0) + " 08:0"));
        // Pause. After 2 s more the car must not have moved.
        play.performClick();
        idle(100);
        LatLng paused = car.getPosition();
        idle(2000);
        assertEquals(paused, car.getPosition());
        // Resume. 2 s covers the rest of the route, which ends at the last fix.
        play.performClick();
        idle(2000);
        assertEquals(TODAY.get(5), car.getPosition());
        assertEquals(View.GONE, replay.findViewById(R.id.ll_track_topbar_container).getVisibility());

        // The car stood 35 minutes at the fourth fix: its parking marker tells when and how long,
        // and tapping it puts the car there.
        Marker parking = marker(map, "3ParkingGPS");
        assertEquals(TODAY.get(3), parking.getPosition());
        map.performMarkerClick(parking);
        String window = text(replay, R.id.marker_snippet);
        assertTrue(window, window.contains("开始停车:08:05:00\n结束停车:08:40:00\n停车:35分钟"));
        assertEquals(TODAY.get(3), marker(map, "").getPosition());
        // 重新播放 runs the route again from its start.
        replay.findViewById(R.id.activity_track_tvToreplay).performClick();
        assertEquals(TODAY.get(0), marker(map, "").getPosition());
        idle(2000);
        assertEquals(TODAY.get(5), marker(map, "").getPosition());
        Launcher.shot(replay, "track-2-played");
    }

    /** Taps a day of the month calendar under the title, as the user does. */
    static void tapCalendarDay(TrackPlayActivity replay, Calendar day) throws Exception {
        replay.findViewById(R.id.tv_track_titlebar_title).performClick();
        Launcher.shot(replay, "track-calendar"); // lays the calendar out
        CalendarView calendar = (CalendarView) replay.findViewById(R.id.calendar);
        // Seven columns and eight rows. The month switch sits in row 0 and dates start at row 2.
        float cw = calendar.getWidth() / 7f;
        float ch = calendar.getHeight() / 8f;
        // Only the current month and the one before can be reached.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            touch(calendar, cw / 2, ch / 2); // ‹ the month before
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday-based offset of the 1st, plus the day minus 1. A month starting on Wednesday
        // (offset 3) puts day 10 in cell 12: column 5, y = ch × 3.5.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        touch(calendar, cw * (cell % 7 + 0.5f), ch * (cell / 7 + 2.5f));
    }

    /** Picks a vehicle in the title bar's list (TrackPopupWindow): online ones first, then parked, then offline. */
    static void pickCar(TrackPlayActivity replay, String imei) {
        // Fails rather than picking another vehicle when the IMEI is not listed.
        replay.findViewById(R.id.iv_track_titlebar_selectcar).performClick();
        ListView cars = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_alarm_type_popup);
        for (int i = 0; i < cars.getCount(); i++) {
            if (imei.equals(((User.CardInfo_new) cars.getItemAtPosition(i)).getImei())) {
                cars.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(imei + " is not in the list");
    }

    static void touch(View view, float x, float y) {
        // A down and an up at the same point 50 ms apart, read as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPastDayIsAskedForOnceThenReadFromTheCache() throws Exception {
        TrackPlayActivity replay = openReplay(server, CAR);
        replay.findViewById(R.id.btn_track_pre_day).performClick();
        awaitQueries(2);
        assertEquals(day(1) + " 00:00", server.server.handlers.tracks.trackQueries.get(1).getStartTime().substring(0, 16));
        assertEquals(YESTERDAY, route(map(replay)));
        assertEquals("总里程:0.89公里", text(replay, R.id.tv_track_car_dstdis));
        // Today is asked for again; only past days are kept. No day after today can be chosen.
        replay.findViewById(R.id.btn_track_next_day).performClick();
        awaitQueries(3);
        assertEquals(TODAY, route(map(replay)));
        assertFalse(replay.findViewById(R.id.btn_track_next_day).isEnabled());

        // Yesterday again, from the calendar: drawn from the cache, no fourth request.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tapCalendarDay(replay, yesterday);
        // Time for a request to go out if one were sent. The count must stay 3.
        Thread.sleep(300);
        ServerRule.await(() -> true);
        assertEquals(3, server.server.handlers.tracks.trackQueries.size());
        assertEquals(YESTERDAY, route(map(replay)));
        assertEquals("总里程:0.89公里", text(replay, R.id.tv_track_car_dstdis));
        assertTrue(text(replay, R.id.tv_track_titlebar_title).startsWith(day(1)));
        // The past day was also kept in the db_track_bean table, one row per fix.
        ServerRule.await(() -> TrackBeanDao.getInstance(RuntimeEnvironment.getApplication()).getTrackListByImei(CAR, "admin",
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH)).size() == 3);

        // Another vehicle from the list: its own day is asked for (the cache belonged to the first one).
        pickCar(replay, "860000000000002"); // parked
        // The cache is per vehicle, so the second vehicle's today is a new query. Its day has no
        // route.
        awaitQueries(4);
        assertEquals("860000000000002", server.server.handlers.tracks.trackQueries.get(3).getImei());
        assertEquals("车牌:粤B10002", text(replay, R.id.tv_track_car_num));
        assertTrue(ShadowToast.showedToast("无轨迹数据"));
        assertTrue(route(map(replay)).isEmpty());
    }

    @Test
    public void emptyDaysSayNoRouteAndAnEmptyTodayOffersTheDayOfTheLastFix() throws Exception {
        TrackPlayActivity replay = openReplay(server, CAR);
        replay.findViewById(R.id.btn_track_pre_day).performClick();
        awaitQueries(2);
        // Two days back has no fixes, so the distance text is empty, no line is drawn and the
        // speed bar is off.
        replay.findViewById(R.id.btn_track_pre_day).performClick();
        awaitQueries(3);
        assertEquals(day(2) + " 23:59", server.server.handlers.tracks.trackQueries.get(2).getEndTime().substring(0, 16));
        assertTrue(ShadowToast.showedToast("无轨迹数据"));
        assertEquals("", text(replay, R.id.tv_track_car_dstdis));
        assertTrue(map(replay).getPolylines().isEmpty());
        assertFalse(replay.findViewById(R.id.activity_track_sbspeed).isEnabled());

        // Back to today (yesterday comes from the cache on the way), then the vehicle offline since
        // yesterday 18:00: its empty today offers that day.
        replay.findViewById(R.id.btn_track_next_day).performClick();
        assertEquals(YESTERDAY, route(map(replay)));
        replay.findViewById(R.id.btn_track_next_day).performClick();
        awaitQueries(4);
        pickCar(replay, "860000000000003"); // offline
        // Two queries for one pick: today, which is empty, then the day of the last fix, which the
        // prompt offers.
        awaitQueries(6);
        assertEquals(day(0), server.server.handlers.tracks.trackQueries.get(4).getStartTime().substring(0, 10));
        assertEquals(day(1), server.server.handlers.tracks.trackQueries.get(5).getStartTime().substring(0, 10));
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("最后一次轨迹时间是" + day(1) + " 18:00:00,是否跳转到当天?",
                ((TextView) prompt.findViewById(R.id.layout_del_tvprompt)).getText().toString());
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        assertTrue(text(replay, R.id.tv_track_titlebar_title).startsWith(day(1)));
        assertEquals(Arrays.asList(new LatLng(22.548, 114.09), new LatLng(22.551, 114.095),
                new LatLng(22.553, 114.098), new LatLng(22.554, 114.099)), route(map(replay)));
    }

    @Test
    public void aDayWhoseFixesAllHaveNoPositionDrawsNoRoute() throws Exception {
        // The parked vehicle's fixes today all came without a position (0 is no position).
        for (JsonElement fix : server.server.store.find("tracks", "imei", "860000000000002").getAsJsonArray("fixes")) {
            // The coordinates are strings of zeros, which mean no position. The day must draw
            // nothing without closing the screen.
            fix.getAsJsonObject().addProperty("lat", "0.000000");
            fix.getAsJsonObject().addProperty("lon", "0.000000");
        }
        TrackPlayActivity replay = openReplay(server, "860000000000002");
        assertTrue(route(map(replay)).isEmpty());
        assertFalse(replay.isFinishing());
    }

    @Test
    public void aLongPeriodIsAskedForInChunksOfSevenDays() throws Exception {
        TrackPlayActivity replay = openReplay(server, CAR);
        replay.findViewById(R.id.iv_track_pick_custom_track).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, -1);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 0);
        Calendar start = (Calendar) end.clone();
        // The end is yesterday 23:00 and the start nine days earlier, day(10) 23:00.
        start.add(Calendar.DAY_OF_MONTH, -9);
        ((DateTimePicker) picker.findViewById(R.id.picker_track_popup_start)).setDate(start.getTimeInMillis());
        ((DateTimePicker) picker.findViewById(R.id.picker_track_popup_end)).setDate(end.getTimeInMillis());
        picker.findViewById(R.id.btn_popup_track_pick_positive).performClick();
        awaitQueries(2);
        // Nine days: the first seven (less a minute) now, the rest with 加载更多.
        User.TrackQueryRequest first = server.server.handlers.tracks.trackQueries.get(1);
        // The first chunk is seven days less a minute: day(10) 23:00 to day(3) 22:59. Those days
        // have no fixes.
        assertEquals(day(10) + " 23:00", first.getStartTime().substring(0, 16));
        assertEquals(day(3) + " 22:59", first.getEndTime().substring(0, 16));
        assertEquals(day(10) + "-" + day(3), text(replay, R.id.tv_track_titlebar_title));
        assertTrue(ShadowToast.showedToast("无轨迹数据"));
        assertEquals(View.VISIBLE, replay.findViewById(R.id.activity_track_tvloadmore).getVisibility());

        replay.findViewById(R.id.activity_track_tvloadmore).performClick();
        awaitQueries(3);
        User.TrackQueryRequest second = server.server.handlers.tracks.trackQueries.get(2);
        // The second chunk covers the rest, up to a minute before the chosen end. It holds
        // yesterday's route, and load-more hides after it.
        assertEquals(day(3) + " 23:00", second.getStartTime().substring(0, 16));
        assertEquals(day(1) + " 22:59", second.getEndTime().substring(0, 16));
        assertEquals(View.GONE, replay.findViewById(R.id.activity_track_tvloadmore).getVisibility());
        assertEquals(YESTERDAY, route(map(replay)));
        assertEquals(3, server.server.handlers.tracks.trackQueries.size());
    }
}
