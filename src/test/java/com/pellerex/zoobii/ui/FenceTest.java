/*
 * Robolectric tests that drive the geofence list and detail screens against the server run by
 * ServerRule. openFenceList signs in, opens the list and waits for its two starting rows, and it
 * must run before any other helper, because they all read the list field. Helpers add or open a
 * fence, tap the map, pick from popups and save. saveAndReturn hands the detail screen's result
 * back to the list by hand, and the list then refetches. Each test checks both the row texts on
 * screen and the fences in the server's store.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.ui.fence_list.FenceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A device's geofences: the list (cmd 166), add (167), edit (165) and delete (168). */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {
    /**
     * The device every test signs in with. A fence added here is stored under this value in its
     * imei field.
     */
    private static final String IMEI = "860000000000001";

    /**
     * ServerRule gives each test a server whose store the tests read, and sometimes change,
     * through server.server.store.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private FenceListActivity list;

    /** Signs in, selects the vehicle by its marker and opens 围栏设置 once the list has loaded. */
    private void openFenceList() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, IMEI);
        home.findViewById(R.id.ll_map_fragment_weilanshezhi).performClick();
        list = (FenceListActivity) Launcher.next(home);
        // The list loads from the server asynchronously. The wait requires both an adapter and the
        // two stored fences laid out as rows, so later reads of rows find them.
        ServerRule.await(() -> rows().getAdapter() != null && rows().getChildCount() == 2);
    }

    private ListView rows() {
        // The list is looked up on each call, so the helpers always see the list screen that is
        // open now.
        return (ListView) list.findViewById(R.id.lv_fence_list_content);
    }

    /** The texts of the row for the fence of that name, or null. */
    private String row(String name) {
        // Only child views that are laid out are scanned, so a row that is scrolled out of view
        // counts as absent.
        for (int i = 0; i < rows().getChildCount(); i++) {
            View row = rows().getChildAt(i);
            if (name.equals(text(row, R.id.tv_list_item_fence_name))) {
                // Joins the type, radius and centre texts with single spaces. An empty field
                // leaves a double space, as in the polygon row "进出围栏警报  多边形围栏".
                return text(row, R.id.tv_list_item_fence_type) + " " + text(row, R.id.tv_list_item_fence_radius)
                        + " " + text(row, R.id.tv_list_item_fence_center_point);
            }
        }
        return null;
    }

    /**
     * Reads the server's store directly, not the app, and returns the first fence with that name,
     * or null.
     */
    private JsonObject stored(String name) {
        for (JsonElement e : server.server.store.list("fences")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private FenceDetailActivity addFence() throws Exception {
        list.findViewById(R.id.tv_fence_list_add_fence).performClick();
        return (FenceDetailActivity) Launcher.next(list);
    }

    private static AMap map(Activity detail) {
        return ((MapView) detail.findViewById(R.id.mapview_fence_detail_content)).getMap();
    }

    /** Taps 保存 and, once the detail screen has closed, returns to the list, which refetches. */
    private void saveAndReturn(FenceDetailActivity detail, int rowsAfter) throws Exception {
        detail.findViewById(R.id.tv_fence_detail_save).performClick();
        // The detail screen finishes itself only after the server has answered the save.
        ServerRule.await(detail::isFinishing);
        // Robolectric does not pass a finished screen's result to its caller on its own.
        // receiveResult hands over the detail's result code, which makes the list refetch.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // For an edit, rowsAfter equals the count before, so this wait passes at once. The edit
        // test then also waits for the new row text.
        ServerRule.await(() -> rows().getChildCount() == rowsAfter);
    }

    /** Picks the row showing the text in the list popup the screen opened last. */
    private static void pick(String text) {
        // Both the alarm-type popup and the province/city popups are read through the list id
        // lv_alarm_type_popup in the latest popup window.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_alarm_type_popup);
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            View item = DeviceControl.row(popup, i);
            if (text.equals(text(item, R.id.tv_title_list_item_popup))) {
                // The position is passed as both the position and the row id of the click.
                popup.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the popup");
    }

    /**
     * The down time and the event time are both now, and the meta state is 0, so each call makes
     * one single-pointer event.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the row at that position, which opens the fence read-only. */
    private FenceDetailActivity openRow(int position) throws Exception {
        View row = rows().getChildAt(position);
        // The centre of the row in list coordinates: half its width across, and its top plus half
        // its height down.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down/up pair goes through the list's own touch handling, which also handles swipes,
        // rather than through performClick.
        touch(rows(), MotionEvent.ACTION_DOWN, x, y);
        touch(rows(), MotionEvent.ACTION_UP, x, y);
        // peek leaves the started intent queued, so Launcher.next can still take it.
        ServerRule.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        return (FenceDetailActivity) Launcher.next(list);
    }

    private static String radius(Activity detail) {
        return text(detail.getWindow().getDecorView(), R.id.tv_fence_detail_fence_radius);
    }

    @Test
    public void addACircleFenceEditItsRadiusAndDeleteIt() throws Exception {
        openFenceList();
        // The store starts with the circle 公司 and the region 深圳市区, so the list shows two rows.
        assertEquals("进出围栏警报 半径:1000米 中心点经度:114.057900 纬度:22.543100", row("公司"));
        assertEquals("出围栏警报 深圳市 区域围栏", row("深圳市区"));

        // Add: a circle where the map is tapped, 500 m made 1500 m with +, alarm on leaving. A
        // radius changed before a switch to polygon and back starts again at 500 m.
        FenceDetailActivity detail = addFence();
        // This + is pressed before switching to polygon and back, so the radius check below shows
        // it was reset to 500 m.
        detail.findViewById(R.id.tv_fence_detail_fence_plus).performClick();
        detail.findViewById(R.id.activity_fencedetail_rbPolygon).performClick();
        detail.findViewById(R.id.activity_fencedetail_rbCircular).performClick();
        assertEquals("半径:500m", radius(detail));
        map(detail).performMapClick(new LatLng(22.55, 114.06));
        // Each + adds 500 m: 500 + 500 + 500 = 1500, and the circle drawn on the map follows.
        detail.findViewById(R.id.tv_fence_detail_fence_plus).performClick();
        detail.findViewById(R.id.tv_fence_detail_fence_plus).performClick();
        assertEquals(1500, map(detail).getCircles().get(0).getRadius(), 0);
        detail.findViewById(R.id.tv_fence_detail_select_fence_alarm_type).performClick();
        pick("出围栏警报");
        ((EditText) detail.findViewById(R.id.tv_fence_detail_input_fence_name)).setText("仓库");
        saveAndReturn(detail, 3);
        assertEquals("出围栏警报 半径:1500米 中心点经度:114.06 纬度:22.55", row("仓库"));
        JsonObject fence = stored("仓库");
        assertEquals(IMEI, fence.get("imei").getAsString());
        // Type 0 is the circle here; the other tests store 1 for a region and 2 for a polygon.
        // Alarm 1 matches 出围栏警报.
        assertEquals(0, fence.get("type").getAsInt());
        assertEquals(1, fence.get("alarm").getAsInt());
        assertEquals(1500, fence.get("radius").getAsInt());

        // Edit: a tap on its row opens it read-only; 修改 unlocks it, - takes the radius to 1000 m.
        detail = openRow(2);
        EditText name = (EditText) detail.findViewById(R.id.tv_fence_detail_input_fence_name);
        assertEquals("仓库", name.getText().toString());
        // Opened from a row, the fence is read-only until the save button, shown as 修改, is tapped
        // once.
        assertFalse(name.isEnabled());
        detail.findViewById(R.id.tv_fence_detail_save).performClick();
        assertTrue(name.isEnabled());
        // - takes 500 m off the 1500 m, leaving 1000 m.
        detail.findViewById(R.id.tv_fence_detail_fence_minus).performClick();
        assertEquals("半径:1000m", radius(detail));
        saveAndReturn(detail, 3); // the list keeps its three rows until the refetch answers
        ServerRule.await(() -> "出围栏警报 半径:1000米 中心点经度:114.06 纬度:22.55".equals(row("仓库")));
        assertEquals(1000, stored("仓库").get("radius").getAsInt());
        // The fid is unchanged, so the edit updated the stored fence instead of adding a new one.
        assertEquals(fence.get("fid"), stored("仓库").get("fid"));

        // Delete: a swipe to the left shows the row's 删除, which removes it.
        View row = rows().getChildAt(2);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(rows(), MotionEvent.ACTION_DOWN, x, y);
        // The finger moves 300 px left in two steps, which is enough for the row to scroll and
        // show its delete button.
        touch(rows(), MotionEvent.ACTION_MOVE, x - 100, y);
        touch(rows(), MotionEvent.ACTION_MOVE, x - 300, y);
        touch(rows(), MotionEvent.ACTION_UP, x - 300, y);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.holder).performClick();
        ServerRule.await(() -> rows().getChildCount() == 2);
        assertNull(row("仓库"));
        assertNull(stored("仓库"));
        // Back to the two starting fences.
        assertEquals(2, server.server.store.list("fences").size());
    }

    @Test
    public void aRegionFenceIsStoredWithItsCity() throws Exception {
        openFenceList();
        FenceDetailActivity detail = addFence();
        detail.findViewById(R.id.activity_fencedetail_rbRegion).performClick();
        detail.findViewById(R.id.activity_fencedetail_tvProvinceCity).performClick();
        pick("广东省");
        detail.findViewById(R.id.activity_fencedetail_tvCityDistrict).performClick();
        pick("广州市");
        // The district outline arrives asynchronously and is drawn as one polygon.
        ServerRule.await(() -> map(detail).getPolygons().size() == 1); // the district's outline
        assertEquals("广州市", text(detail.getWindow().getDecorView(), R.id.activity_fencedetail_tvCityDistrict));
        ((EditText) detail.findViewById(R.id.tv_fence_detail_input_fence_name)).setText("广州");
        saveAndReturn(detail, 3);
        // No alarm type was picked, so the region row shows 进出围栏警报.
        assertEquals("进出围栏警报 广州市 区域围栏", row("广州"));
        assertEquals(1, stored("广州").get("type").getAsInt());
        assertEquals("广州市", stored("广州").get("city").getAsString());
    }

    @Test
    public void aStoredCircleWithoutACentreIsPlacedOnTheMapBeforeItIsSaved() throws Exception {
        // The first fence's stored centre is blanked before the list loads it.
        JsonObject company = server.server.store.list("fences").get(0).getAsJsonObject();
        company.addProperty("lat", "");
        company.addProperty("lon", "");
        openFenceList();
        FenceDetailActivity detail = openRow(0);
        assertEquals("请修改围栏!", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_fence_detail_save).performClick(); // 修改 unlocks it
        detail.findViewById(R.id.tv_fence_detail_fence_plus).performClick();
        // + goes from the stored 1000 m to 1500 m.
        assertEquals("半径:1500m", radius(detail));
        // The toast is reset so the next check can only see a toast raised by this save, not the
        // one raised on opening.
        ShadowToast.reset();
        detail.findViewById(R.id.tv_fence_detail_save).performClick();
        assertEquals("请修改围栏!", ShadowToast.getTextOfLatestToast());
        // A circle with no centre is not saved, so the screen stays open.
        assertFalse(detail.isFinishing());

        // The map tap gives the circle a centre, and the circle keeps the 1500 m radius.
        map(detail).performMapClick(new LatLng(22.55, 114.06));
        assertEquals(1500, map(detail).getCircles().get(0).getRadius(), 0);
        saveAndReturn(detail, 2);
        ServerRule.await(() -> "进出围栏警报 半径:1500米 中心点经度:114.06 纬度:22.55".equals(row("公司")));
    }

    @Test
    public void aPolygonNeedsThreePointsAndAFenceANameThenItIsStored() throws Exception {
        openFenceList();
        FenceDetailActivity detail = addFence();
        EditText name = (EditText) detail.findViewById(R.id.tv_fence_detail_input_fence_name);
        detail.findViewById(R.id.tv_fence_detail_save).performClick();
        // With no name, the save is refused before the fence's shape is checked.
        assertEquals("请输入围栏名称!", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.activity_fencedetail_rbPolygon).performClick();
        name.setText("园区");
        map(detail).performMapClick(new LatLng(22.54, 114.05));
        map(detail).performMapClick(new LatLng(22.55, 114.05));
        map(detail).performMapClick(new LatLng(22.55, 114.07));
        // The revoke removes the last point added, 114.07/22.55, leaving two points.
        detail.findViewById(R.id.activity_fencedetail_tvRevoke).performClick(); // undo the third point
        detail.findViewById(R.id.tv_fence_detail_save).performClick();
        assertEquals("设置多边形围栏最少3个点", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // Nothing was sent to the store: it still holds the two starting fences.
        assertEquals(2, server.server.store.list("fences").size());

        map(detail).performMapClick(new LatLng(22.54, 114.07));
        saveAndReturn(detail, 3);
        assertEquals("进出围栏警报  多边形围栏", row("园区"));
        // The points are stored as lon,lat pairs joined by semicolons, in the order they were
        // tapped. The revoked point is not among them.
        assertEquals("{\"Polygon\":\"114.05,22.54;114.05,22.55;114.07,22.54\"}", stored("园区").get("fencedata").getAsString());
        // Type 2 marks a polygon fence.
        assertEquals(2, stored("园区").get("type").getAsInt());
    }
}
