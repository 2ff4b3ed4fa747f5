/*
 * Tests group management, device management and the recycle bin, each opened from home's drawer
 * after signing in as admin. open(item) taps a drawer row and launches the intent that home
 * started; the test then acts through popups, waits for toasts and checks both on-screen rows and
 * the server store. Because the store holds data from other work, lists and counts are captured at
 * the start and the expected end state is built from them with changed(...). back() hands the
 * screen's result to home so that home reloads, after which home's groups and its 全部 count are
 * checked.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.weight.DateTimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Drawer 分组管理, 设备管理 and 回收站: groups, moving / freezing / deleting vehicles, the recycle bin.
 * Other jobs add devices and groups to the data, so counts and whole lists are compared with what the
 * test read at its start, changed by its own steps.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsAndRecycleBinTest {
    /**
     * Each test gets its own server; its store is read directly to build expected values and to
     * check changes.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by each test's sign-in; open() and back() both act on it.
     */
    private HomeActivity home;
    /**
     * Intent of the screen last opened from the drawer; back() delivers that screen's result
     * against it.
     */
    private Intent opened;

    /** Opens the drawer from the settings icon and taps the item; returns the screen it opens. */
    private Activity open(int item) throws Exception {
        // The drawer is opened only when it is closed, so repeated calls during one test work. The
        // row position picks the screen: 1 group management, 2 device management, 3 recycle bin,
        // as used here.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.id_drawerLayout);
        if (!drawer.isDrawerOpen(Gravity.LEFT)) {
            home.findViewById(R.id.iv_map_fragment_setting).performClick();
            for (int frame = 0; frame < 60; frame++) { // the frames that draw the drawer sliding in
                drawer.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView menu = (ListView) home.findViewById(R.id.list);
        menu.performItemClick(DeviceControl.row(menu, item), item, item);
        // The menu tap only starts an intent; Launcher.open builds and runs the screen from it.
        opened = shadowOf(home).getNextStartedActivity();
        return Launcher.open(opened);
    }

    /** Leaves the screen with back and hands its result to home, which reloads its lists on RESULT_OK. */
    private void back(Activity screen) throws Exception {
        // The back key is skipped when the screen has already finished itself, as device
        // management does after a move; its result is delivered to home either way.
        if (!screen.isFinishing()) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(home).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void confirm() {
        // Confirms the prompt currently shown by popup(); every delete, freeze and restore step
        // goes through it.
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
    }

    private static void toast(String text) throws Exception {
        try {
            // Turns a failed wait into a message naming the toast that actually appeared last.
            ServerRule.await(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The text of the view with the id in each row of the list. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yields an empty list; otherwise one text per row, in row
        // order, read from the view built by DeviceControl.row.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) DeviceControl.row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the view with the id in the row whose text (under textId) is the given one. */
    private static void tap(ListView list, int textId, String text, int id) {
        ListAdapter adapter = list.getAdapter();
        // Clicks within the first row whose text matches. id may equal textId, which taps the name
        // itself; the rename step does that.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = DeviceControl.row(list, i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private List<String> homeGroups() {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.dev_group_expendlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(((User.GroupCar_new) list.getExpandableListAdapter().getGroup(i)).getGname());
        }
        return names;
    }

    private String whole() {
        return ((TextView) home.findViewById(R.id.map_tvWhole)).getText().toString();
    }

    private int wholeCount() {
        // Parses the number after the 全部 prefix, e.g. "全部12" gives 12.
        return Integer.parseInt(whole().substring("全部".length()));
    }

    private User.GroupCar_new homeGroup(String name) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.dev_group_expendlist);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            User.GroupCar_new group = (User.GroupCar_new) list.getExpandableListAdapter().getGroup(i);
            if (group.getGname().equals(name)) {
                return group;
            }
        }
        throw new AssertionError("no group " + name + " on home");
    }

    /** The list less the removed values, with the added ones at its end. */
    private static List<String> changed(List<String> list, Collection<String> removed, String... added) {
        // removeAll drops every occurrence of each removed value; the remaining items keep their
        // order and the added ones follow. For example, [A, B, C] less [B] with D added gives [A,
        // C, D].
        List<String> result = new ArrayList<>(list);
        result.removeAll(removed);
        result.addAll(Arrays.asList(added));
        return result;
    }

    /** The names of admin's groups (family 1001) in the store. */
    private List<String> adminGroups() {
        List<String> names = new ArrayList<>();
        for (JsonElement e : server.server.store.list("groups")) {
            if (e.getAsJsonObject().get("familyid").getAsLong() == 1001) {
                names.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    /** The imeis of the store's vehicles in the group. */
    private List<String> vehiclesIn(long gid) {
        List<String> imeis = new ArrayList<>();
        for (JsonElement e : server.server.store.list("devices")) {
            if (e.getAsJsonObject().get("gid").getAsLong() == gid) {
                imeis.add(e.getAsJsonObject().get("imei").getAsString());
            }
        }
        return imeis;
    }

    private JsonObject lastInBin() {
        JsonArray bin = server.server.store.list("recycle_bin");
        // The most recent bin entry is assumed to be the last one in the list; an empty bin
        // throws.
        return bin.get(bin.size() - 1).getAsJsonObject();
    }

    private List<String> store(String list, String field) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : server.server.store.list(list)) {
            JsonObject o = e.getAsJsonObject();
            // A bin entry has no imei field of its own; its imei is nested under device, so a
            // missing field falls back to that.
            values.add(o.has(field) ? o.get(field).getAsString() : o.getAsJsonObject("device").get("imei").getAsString());
        }
        return values;
    }

    private ListView groupScreen() throws Exception {
        // Signs in, opens group management and waits until its rows equal the family-1001 group
        // names in store order.
        home = new SignInTest().signInAs(server, "admin", "admin123");
        ListView list = (ListView) open(1).findViewById(R.id.activity_groupadmin_lvGroup);
        List<String> groups = adminGroups();
        ServerRule.await(() -> rows(list, R.id.layout_grouplist_updataGroupName).equals(groups));
        return list;
    }

    private void nameGroup(String name) {
        ((EditText) popup().findViewById(R.id.et_popup_oil_ele_input)).setText(name);
        popup().findViewById(R.id.btn_oil_ele_popup_positive).performClick();
    }

    @Test
    public void aGroupIsAddedRenamedAndDeletedWithItsVehiclesGoingToTheBin() throws Exception {
        ListView list = groupScreen();
        // Snapshots before any change; fleet holds the imeis in gid 11, the 物流车队 group deleted
        // below, which must include vehicles 860000000000002 and 860000000000003.
        List<String> start = adminGroups(), stored = store("groups", "name"), devices = store("devices", "imei");
        List<String> bin = store("recycle_bin", "imei"), homeStart = homeGroups(), fleet = vehiclesIn(11);
        List<String> none = new ArrayList<>(), gone = Arrays.asList("物流车队");
        int whole = wholeCount();
        assertTrue(fleet.containsAll(Arrays.asList("860000000000002", "860000000000003")));
        Activity groups = (Activity) list.getContext();
        int name = R.id.layout_grouplist_updataGroupName;
        groups.findViewById(R.id.activity_groupadmin_llAddGroup).performClick();
        nameGroup("冷链车队");
        toast("添加成功!");
        // A new group appears at the end of the list.
        ServerRule.await(() -> rows(list, name).equals(changed(start, none, "冷链车队")));

        // Tapping a group's name opens the rename popup with the current name already filled in.
        tap(list, name, "冷链车队", name);
        assertEquals("冷链车队", ((EditText) popup().findViewById(R.id.et_popup_oil_ele_input)).getText().toString());
        nameGroup("冷链二队");
        toast("修改成功!");
        ServerRule.await(() -> rows(list, name).equals(changed(start, none, "冷链二队")));

        // Deleting 物流车队 warns that its vehicles will be frozen into the bin. Afterwards the group
        // is gone, its vehicles have left the devices list and been appended to the bin in the
        // same order, and the last bin entry carries account admin.
        tap(list, name, "物流车队", R.id.layout_grouplist_delGroup);
        assertEquals("删除后车组内的设备会被冻结到回收站",
                ((TextView) popup().findViewById(R.id.layout_del_tvprompt)).getText().toString());
        confirm();
        toast("删除成功!");
        ServerRule.await(() -> rows(list, name).equals(changed(start, gone, "冷链二队")));
        assertEquals(changed(stored, gone, "冷链二队"), store("groups", "name"));
        assertEquals(changed(devices, fleet), store("devices", "imei"));
        assertEquals(changed(bin, none, fleet.toArray(new String[0])), store("recycle_bin", "imei"));
        assertEquals("admin", lastInBin().get("account").getAsString());

        // After home reloads, its total drops by the number of vehicles the deleted group held.
        back(groups);
        ServerRule.await(() -> homeGroups().equals(changed(homeStart, gone, "冷链二队")));
        assertEquals("全部" + (whole - fleet.size()), whole());
    }

    /** Opens 设备管理, ticks the vehicle with that row text and picks the item of the 操作 menu. */
    private Activity manage(String vehicle, int action) throws Exception {
        // Clears earlier toasts so that the toast("操作成功") of this step cannot match the one from
        // the step before.
        ShadowToast.reset();
        Activity manage = open(2);
        ListView cars = (ListView) manage.findViewById(R.id.activity_devaddgroup_lvCar);
        tap(cars, R.id.layout_dev_tvName, vehicle, R.id.layout_dev_llCheck);
        manage.findViewById(R.id.actionbar_main_right_tv).performClick();
        popup().findViewById(action).performClick();
        return manage;
    }

    @Test
    public void vehiclesAreMovedToAGroupFrozenAndDeleted() throws Exception {
        home = new SignInTest().signInAs(server, "admin", "admin123");
        // 物流车队's vehicle count on home before the move; the move must raise it by one.
        int whole = wholeCount(), fleet = homeGroup("物流车队").getInfoCount();
        int bin = server.server.store.list("recycle_bin").size();
        List<String> devices = store("devices", "imei");
        Activity manage = manage("0001 --- 粤B10001", R.id.devadminmenu_tvTransfer);
        ExpandableListView picker = (ExpandableListView) popup().findViewById(R.id.popup_expandgroup);
        // The account's own groups, less the one the vehicle is in; then the sub-account's.
        List<String> targets = new ArrayList<>();
        // Collects the child names under the picker's first group; they must equal admin's store
        // groups less 默认分组, the group this vehicle is in.
        for (int i = 0; i < picker.getExpandableListAdapter().getChildrenCount(0); i++) {
            targets.add(((TextView) picker.getExpandableListAdapter().getChildView(0, i, false, null, picker)
                    .findViewById(R.id.expandable_child_tvName)).getText().toString());
        }
        assertEquals(changed(adminGroups(), Arrays.asList("默认分组")), targets);
        assertEquals("车队管理员的车组", ((TextView) picker.getExpandableListAdapter().getGroupView(0, true, null, picker)
                .findViewById(R.id.expandable_group_tvName)).getText().toString());
        int child = targets.indexOf("物流车队");
        // Flat position 1 + child, because the expanded group header takes position 0.
        picker.performItemClick(picker.getExpandableListAdapter().getChildView(0, child, true, null, picker), 1 + child, 0);
        toast("操作成功");
        // A successful move finishes the screen by itself; back() then only delivers the result to
        // home.
        assertTrue(manage.isFinishing());
        assertEquals("11", server.server.store.find("devices", "imei", "860000000000001").get("gid").getAsString());
        back(manage);
        ServerRule.await(() -> homeGroup("物流车队").getInfoCount() == fleet + 1);

        // Freezing removes 860000000000002 from devices and appends a bin entry with account admin
        // and a freeze time starting with today's date in yyyy-MM-dd form.
        manage = manage("0002 --- 粤B10002", R.id.devadminmenu_tvFrozen);
        assertEquals("选中设备将会被冻结!\n设备将会转入回收站", ((TextView) popup().findViewById(R.id.layout_del_tvprompt)).getText().toString());
        confirm();
        toast("操作成功");
        assertNull(server.server.store.find("devices", "imei", "860000000000002"));
        JsonObject frozen = lastInBin();
        assertEquals("860000000000002", frozen.getAsJsonObject("device").get("imei").getAsString());
        assertEquals("admin", frozen.get("account").getAsString());
        assertTrue(frozen.get("freezetime").getAsString().startsWith(
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        back(manage);
        ServerRule.await(() -> wholeCount() == whole - 1);

        // Deleting removes 860000000000003 from devices without adding a bin entry: the bin is
        // only one larger than at the start, which is the freeze.
        manage = manage("0003 --- 粤B10003", R.id.devadminmenu_tvDel);
        confirm();
        toast("操作成功");
        assertEquals(changed(devices, Arrays.asList("860000000000002", "860000000000003")), store("devices", "imei"));
        assertEquals(bin + 1, server.server.store.list("recycle_bin").size());
        back(manage);
        ServerRule.await(() -> wholeCount() == whole - 2);
    }

    /** The data's bin entries: one frozen by admin, one whose account (fleet_old) is gone. */
    private static final String RESTORED = "IMEI:860000000000021", ORPHAN = "IMEI:860000000000022";

    private ListView recycleBin() throws Exception {
        // Waits until the rows equal the store's bin imeis, in store order and prefixed by IMEI:,
        // and checks that both entries used below are present.
        ListView list = (ListView) open(3).findViewById(R.id.activity_recyclebin_lvData);
        List<String> entries = new ArrayList<>();
        for (String imei : store("recycle_bin", "imei")) {
            entries.add("IMEI:" + imei);
        }
        ServerRule.await(() -> rows(list, R.id.recycle_item_tvName).equals(entries));
        assertTrue(entries.containsAll(Arrays.asList(RESTORED, ORPHAN)));
        return list;
    }

    @Test
    public void aFrozenVehicleIsRestoredToItsAccountAndSeenOnHomeAgain() throws Exception {
        home = new SignInTest().signInAs(server, "admin", "admin123");
        int whole = wholeCount();
        ListView list = recycleBin();
        Activity bin = (Activity) list.getContext();
        int name = R.id.recycle_item_tvName;
        List<String> start = rows(list, name), stored = store("recycle_bin", "imei");
        // The operation column shows the account that froze each entry.
        List<String> operators = rows(list, R.id.recycle_item_tvOperation);
        assertEquals("admin", operators.get(start.indexOf(RESTORED)));
        assertEquals("fleet_old", operators.get(start.indexOf(ORPHAN)));

        // Restoring RESTORED puts it back into gid 10 and removes its row; deleting ORPHAN
        // afterwards removes it from the bin without creating a device.
        tap(list, name, RESTORED, R.id.recycle_item_cbCheck);
        bin.findViewById(R.id.activity_recyclebin_tvPrimaryRecovery).performClick();
        confirm();
        toast("恢复设备成功!");
        assertEquals(changed(start, Arrays.asList(RESTORED)), rows(list, name));
        assertEquals("10", server.server.store.find("devices", "imei", "860000000000021").get("gid").getAsString());

        tap(list, name, ORPHAN, R.id.recycle_item_cbCheck);
        bin.findViewById(R.id.activity_recyclebin_tvDetele).performClick();
        confirm();
        toast("删除设备成功!");
        assertEquals(changed(start, Arrays.asList(RESTORED, ORPHAN)), rows(list, name));
        assertEquals(changed(stored, Arrays.asList("860000000000021", "860000000000022")), store("recycle_bin", "imei"));
        assertNull(server.server.store.find("devices", "imei", "860000000000022"));

        back(bin);
        // Home gains exactly the restored vehicle, and its plate appears in 默认分组.
        ServerRule.await(() -> wholeCount() == whole + 1);
        List<String> plates = new ArrayList<>();
        for (User.CardInfo_new car : homeGroup("默认分组").getInfoList()) {
            plates.add(car.getNumber());
        }
        assertTrue(plates.contains("粤B10021"));
    }

    @Test
    public void anExistingGroupNameAPartialRestoreAndAnEmptyDateRange() throws Exception {
        ListView groupList = groupScreen();
        List<String> stored = store("groups", "name"), binned = store("recycle_bin", "imei");
        Activity groups = (Activity) groupList.getContext();
        groups.findViewById(R.id.activity_groupadmin_llAddGroup).performClick();
        // A group name that already exists is refused with 分组已存在, and the store's groups are
        // unchanged.
        nameGroup("物流车队");
        toast("分组已存在");
        assertEquals(stored, store("groups", "name"));
        // Leaves the group screen with the back key without delivering a result to home.
        groups.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // A range in which nothing entered the bin (yesterday) shows an empty list.
        ListView list = recycleBin();
        Activity bin = (Activity) list.getContext();
        bin.findViewById(R.id.actionbar_main_right_iv).performClick();
        // The range is yesterday from hour 0 to hour 12; only the hour is set, so minutes and
        // seconds keep the current time's values.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        ((DateTimePicker) popup().findViewById(R.id.picker_track_popup_start)).setDate(day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 12);
        ((DateTimePicker) popup().findViewById(R.id.picker_track_popup_end)).setDate(day.getTimeInMillis());
        ServerRule.await(() -> true);
        popup().findViewById(R.id.btn_popup_track_pick_positive).performClick();
        ServerRule.await(() -> list.getAdapter().getCount() == 0);
        // Filtering by date leaves the store's bin untouched.
        assertEquals(binned, store("recycle_bin", "imei"));
        back(bin);

        // The orphan's account is gone: only the other vehicle goes back; "restore to the current
        // account" then takes the orphan into this account's default group.
        ListView today = recycleBin();
        bin = (Activity) today.getContext();
        ((CheckBox) bin.findViewById(R.id.activity_recyclebin_cbSelect)).setChecked(true);
        bin.findViewById(R.id.activity_recyclebin_tvPrimaryRecovery).performClick();
        confirm();
        toast("恢复部分设备成功!");
        assertTrue(rows(today, R.id.recycle_item_tvName).contains(ORPHAN));
        assertFalse(rows(today, R.id.recycle_item_tvName).contains(RESTORED));
        assertTrue(store("recycle_bin", "imei").contains("860000000000022"));
        assertFalse(store("recycle_bin", "imei").contains("860000000000021"));
        assertNull(server.server.store.find("devices", "imei", "860000000000022"));
        assertEquals("10", server.server.store.find("devices", "imei", "860000000000021").get("gid").getAsString());
        // Restoring into the current account moves ORPHAN into gid 10 and leaves the list empty.
        bin.findViewById(R.id.activity_recyclebin_tvRecovery).performClick();
        confirm();
        toast("恢复设备成功!");
        assertEquals("10", server.server.store.find("devices", "imei", "860000000000022").get("gid").getAsString());
        assertEquals(0, today.getAdapter().getCount());
    }
}
