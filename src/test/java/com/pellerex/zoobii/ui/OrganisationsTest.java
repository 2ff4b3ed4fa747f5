/*
 * Robolectric tests for viewing a sub-organisation and for adding, renaming, rebinding and
 * deleting organisations through the admin screens. Every test signs in as admin and drives the
 * screens against the server from ServerRule. Results are checked both on screen and in the
 * server's TrackerStore records. The private helpers walk from home to the organisation tree or to
 * the user-admin screen and read rows back from adapter data. Several of them rely on the seeded
 * data: a tree of two rows, a root organisation 1001, and 南山分公司 with id 1002 and two vehicles.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.AccountSteps.count;
import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static com.pellerex.zoobii.ui.AccountSteps.pref;
import static com.pellerex.zoobii.ui.AccountSteps.returnTo;
import static com.pellerex.zoobii.ui.AccountSteps.row;
import static com.pellerex.zoobii.ui.DeviceControl.text;
import static com.pellerex.zoobii.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.contacts.BindGroupActivity;
import com.pellerex.zoobii.ui.contacts.LowerUserAddActivity;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.TrackerStore;

/** Switch the view to a sub-organisation; manage the organisation tree (cmds 97, 146, 98-102). */
@RunWith(RobolectricTestRunner.class)
public class OrganisationsTest {
    /**
     * A fresh server for each test; store() reads the records it keeps.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Direct access to the server's records, so a test can check what was saved and not only what
     * a screen shows.
     */
    private TrackerStore store() {
        return server.server.store;
    }

    private HomeActivity signIn() throws Exception {
        return new SignInTest().signInAs(server, "admin", "admin123");
    }

    /** Home → search icon → the tree from cmd 97; the organisation's switch icon sends 146. */
    private void switchTo(HomeActivity home, String organisation) throws Exception {
        // Opens the organisation tree through home's search icon.
        home.findViewById(R.id.map_ivSearch).performClick();
        TestInterfaceActivity tree = (TestInterfaceActivity) Launcher.next(home);
        // The tree must finish loading exactly two rows, as the seeded data gives. The
        // organisation must be one of those two, or no switch icon is tapped and the tree does not
        // close.
        ServerRule.await(() -> count(tree, R.id.activity_lvTest) == 2);
        for (int i = 0; i < 2; i++) {
            View node = row(tree, R.id.activity_lvTest, i);
            if (organisation.equals(text(node, R.id.id_treenode_label))) {
                node.findViewById(R.id.id_treenode_switch).performClick();
            }
        }
        // The tree closes itself after a switch; returnTo then brings home back to the front.
        ServerRule.await(tree::isFinishing);
        returnTo(home, tree);
    }

    /**
     * Collects the titles of markers that start with "86", the prefix of every IMEI used here, so
     * untitled or other markers are skipped. The list is sorted in natural order, so comparisons
     * do not depend on marker order.
     */
    private static List<String> vehiclesOnMap(HomeActivity home) {
        List<String> imeis = new ArrayList<>();
        for (Marker marker : ((MapView) home.findViewById(R.id.map)).getMap().getMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().startsWith("86")) {
                imeis.add(marker.getTitle());
            }
        }
        imeis.sort(null);
        return imeis;
    }

    /**
     * Reads group names from adapter items rather than row views, so rows scrolled out of sight
     * are included.
     */
    private static List<String> names(Activity admin) {
        List<String> names = new ArrayList<>();
        ListView rows = (ListView) admin.findViewById(R.id.useradmin_lvJunior);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((UserQuick.AccountNextInfo) rows.getAdapter().getItem(i)).getAccountInf().getAccountGroupName());
        }
        return names;
    }

    /**
     * Opens user admin from the drawer entry 用户管理 and waits until at least one junior row has
     * loaded.
     */
    private UserAdminActivity userAdmin(HomeActivity home) throws Exception {
        UserAdminActivity admin = (UserAdminActivity) AccountSteps.fromDrawer(home, "用户管理");
        ServerRule.await(() -> count(admin, R.id.useradmin_lvJunior) > 0);
        return admin;
    }

    @Test
    public void switchingToASubOrganisationShowsOnlyItsVehiclesUnderItsName() throws Exception {
        HomeActivity home = signIn();
        // Before any switch, the map shows one vehicle marker per device in DevInfos.
        assertEquals(MyApp.getInstance().DevInfos.size(), vehiclesOnMap(home).size());

        switchTo(home, "南山分公司");
        // The switch stores the sub-organisation's account as request_dev and its id as family_id
        // in preferences.
        assertEquals("nanshan", pref("request_dev"));
        assertEquals("1002", pref("family_id"));
        // The 全部 count on home drops to the sub-organisation's two vehicles.
        ServerRule.await(() -> "全部2".equals(text(home, R.id.map_tvWhole)));
        assertEquals("南山分公司", text(home, R.id.map_tvOrganizeName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.map_tvOrganizeName).getVisibility());
        List<String> expected = new ArrayList<>();
        expected.add("860000000000002");
        expected.add("860000000000003");
        // Exactly the sub-organisation's two IMEIs remain, in sorted order.
        assertEquals(expected, vehiclesOnMap(home));
    }

    @Test
    public void addRenameBindAndDeleteASubOrganisation() throws Exception {
        HomeActivity home = signIn();
        UserAdminActivity admin = userAdmin(home);
        // The first grid item joins the root's id and name with "*".
        assertEquals("1001*车队管理员", ((GridView) admin.findViewById(R.id.useradmin_gridview)).getAdapter().getItem(0));
        // The junior list holds the root followed by its one sub-organisation.
        assertEquals("[车队管理员, 南山分公司]", names(admin).toString());

        // Add 宝安分公司 with its first user under the root organisation (cmd 98).
        row(admin, R.id.useradmin_lvJunior, 0).findViewById(R.id.listadmin_item_ivAddAccount).performClick();
        // The add screen comes pre-filled with the parent's account and name.
        LowerUserAddActivity add = (LowerUserAddActivity) Launcher.next(admin);
        assertEquals("admin", text(add, R.id.loweruser_edAdmin));
        assertEquals("车队管理员", text(add, R.id.loweruser_edGroupName));
        fillNewOrganisation(add, "baoan", "baoan123");
        // The right-hand action bar text submits the form; the screen closes itself on success.
        add.findViewById(R.id.actionbar_main_right_tv).performClick();
        ServerRule.await(add::isFinishing);
        returnTo(admin, add);
        ServerRule.await(() -> names(admin).contains("宝安分公司"));
        // The new organisation hangs under root 1001, and its first user is stored with the
        // organisation's id as familyid, the password as typed and role 0.
        JsonObject user = store().find("accounts", "account", "baoan");
        JsonObject org = store().find("sub_accounts", "name", "宝安分公司");
        assertEquals(1001, org.get("parent_id").getAsLong());
        assertEquals(org.get("id").getAsLong(), user.get("familyid").getAsLong());
        assertEquals("baoan123", user.get("password").getAsString());
        assertEquals(0, user.get("role").getAsInt());

        // Rename it (cmd 102).
        int baoan = names(admin).indexOf("宝安分公司");
        // Rows are found by name, because the list order can shift as organisations are added.
        row(admin, R.id.useradmin_lvJunior, baoan).findViewById(R.id.listadmin_item_ivupdateGN).performClick();
        View rename = popup();
        ((EditText) rename.findViewById(R.id.popup_updategn_etgroupname)).setText("宝安车队");
        rename.findViewById(R.id.popup_updategn_tvdetermine).performClick();
        ServerRule.await(() -> names(admin).contains("宝安车队"));
        // org was fetched before the rename and is not fetched again; the check expects that same
        // object to carry the new name.
        assertEquals("宝安车队", org.get("name").getAsString());

        // 南山分公司: unbind 物流车队, bind 城际车队 (99 then 100); 默认分组 refuses the tick.
        row(admin, R.id.useradmin_lvJunior, names(admin).indexOf("南山分公司"))
                .findViewById(R.id.listadmin_item_ivAddGroup).performClick();
        // The bind screen lists bound groups and unbound groups separately.
        BindGroupActivity bind = (BindGroupActivity) Launcher.next(admin);
        View bound = row(bind, R.id.activity_bindgroup_lvBindGroup, 0);
        assertEquals("物流车队", text(bound, R.id.layout_bindgroup_tvGroup));
        // Unticking 物流车队 leaves three groups in the unbound list.
        bound.findViewById(R.id.layout_bindgroup_isCheck).performClick();
        assertEquals(3, count(bind, R.id.activity_bindgroup_lvUnBindGroup));
        // Ticks 城际车队 and tries 默认分组, which the screen refuses with a toast, so only 城际车队 is bound.
        for (int i = 0; i < 3; i++) {
            View candidate = row(bind, R.id.activity_bindgroup_lvUnBindGroup, i);
            String name = text(candidate, R.id.layout_bindgroup_tvGroup);
            if (name.equals("城际车队") || name.equals("默认分组")) {
                candidate.findViewById(R.id.layout_bindgroup_isCheck).performClick();
            }
            if (name.equals("默认分组")) {
                assertEquals("默认分组不支持该功能!", ShadowToast.getTextOfLatestToast());
            }
        }
        bind.findViewById(R.id.actionbar_main_right_tv).performClick();
        ServerRule.await(bind::isFinishing);
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        // Organisation 1002 is stored with the single group id 12, and once the admin list reloads
        // it shows only 城际车队.
        JsonArray groups = store().find("sub_accounts", "id", "1002").getAsJsonArray("groups");
        assertEquals("[12]", groups.toString());
        returnTo(admin, bind);
        ServerRule.await(() -> groupsOf(admin, "南山分公司").equals("[城际车队]"));

        // Delete 宝安车队 (cmd 101): the screen resets the viewed organisation and closes.
        row(admin, R.id.useradmin_lvJunior, names(admin).indexOf("宝安车队"))
                .findViewById(R.id.listadmin_item_ivDelAccount).performClick();
        // Confirming the delete removes both the organisation and the user created with it.
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        ServerRule.await(admin::isFinishing);
        assertNull(store().find("sub_accounts", "name", "宝安车队"));
        assertNull(store().find("accounts", "account", "baoan"));
        returnTo(home, admin);
        // A newly opened admin screen lists the same two organisations as at the start.
        UserAdminActivity again = userAdmin(home);
        assertEquals("[车队管理员, 南山分公司]", names(again).toString());
    }

    /**
     * Gathers the group names of every row whose organisation name matches; "[]" when no row
     * matches. The result is returned in List.toString form for direct comparison.
     */
    private static String groupsOf(Activity admin, String organisation) {
        ListView rows = (ListView) admin.findViewById(R.id.useradmin_lvJunior);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            UserQuick.AccountNextInfo info = (UserQuick.AccountNextInfo) rows.getAdapter().getItem(i);
            if (info.getAccountInf().getAccountGroupName().equals(organisation)) {
                for (UserQuick.GroupCarInfo group : info.getCarInfoList()) {
                    groups.add(group.getGroupName());
                }
            }
        }
        return groups.toString();
    }

    /**
     * Organisation name, user name, phone and email are fixed, so only the account and password
     * differ between calls.
     */
    private static void fillNewOrganisation(Activity add, String account, String password) {
        type(add, R.id.loweruser_edAddGroupName, "宝安分公司");
        type(add, R.id.loweruser_edUserName, "宝安调度");
        type(add, R.id.loweruser_edLoginName, account);
        type(add, R.id.loweruser_edPwd, password);
        type(add, R.id.loweruser_edPhone, "13800000005");
        type(add, R.id.loweruser_edEmail, "baoan@example.com");
    }

    @Test
    public void terminalAccountsShortPasswordsAndDeletingTheViewedOrganisation() throws Exception {
        HomeActivity home = signIn();
        // The 全部 text before any switch, for comparison after the viewed organisation is deleted.
        String whole = text(home, R.id.map_tvWhole);
        UserAdminActivity admin = userAdmin(home);
        row(admin, R.id.useradmin_lvJunior, 0).findViewById(R.id.listadmin_item_ivAddAccount).performClick();
        LowerUserAddActivity add = (LowerUserAddActivity) Launcher.next(admin);
        // Each entry holds an account, a password and the toast that refuses them: a 15-digit
        // numeric account, an 11-digit account starting with 1414, and a 5-character password.
        String[][] refused = {
                {"860000000000099", "baoan123", "账户不能为15位纯数字"},
                {"14140000001", "baoan123", "账户不能为11位1414开头纯数字"},
                {"baoan", "12345", "密码不能小于6位!"}};
        // Reuses one add screen; after each refusal the screen stays open, and nothing has been
        // stored at the end.
        for (String[] input : refused) {
            fillNewOrganisation(add, input[0], input[1]);
            add.findViewById(R.id.actionbar_main_right_tv).performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
        }
        assertNull(store().find("accounts", "account", "baoan"));
        // Both screens are closed directly so switchTo starts again from home.
        add.finish();
        admin.finish();

        // Viewing 南山分公司 and deleting it: the view falls back to the signed-in account.
        switchTo(home, "南山分公司");
        ServerRule.await(() -> "全部2".equals(text(home, R.id.map_tvWhole)));
        UserAdminActivity viewing = userAdmin(home);
        // Deletes the very organisation home is showing.
        row(viewing, R.id.useradmin_lvJunior, names(viewing).indexOf("南山分公司"))
                .findViewById(R.id.listadmin_item_ivDelAccount).performClick();
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        ServerRule.await(viewing::isFinishing);
        // Preferences fall back to the signed-in account: request_dev admin, an empty
        // organize_name and family_id 1001.
        assertEquals("admin", pref("request_dev"));
        assertEquals("", pref("organize_name"));
        assertEquals("1001", pref("family_id"));
        assertNull(store().find("sub_accounts", "id", "1002"));
        assertNull(store().find("accounts", "account", "nanshan"));
        returnTo(home, viewing);
        // Home's count returns to its value from before the switch, the organisation label is
        // hidden, and a root vehicle is on the map again.
        ServerRule.await(() -> whole.equals(text(home, R.id.map_tvWhole)));
        assertEquals(View.GONE, home.findViewById(R.id.map_tvOrganizeName).getVisibility());
        assertTrue(vehiclesOnMap(home).contains("860000000000001"));
    }
}
