/*
 * Drives the contacts screen of admin's root organisation against the tracker server and checks
 * each change in the server's store as well as on screen. The main test adds an ordinary user,
 * edits its phone, deletes the other ordinary user and hands the manager role to the new one. Each
 * finished child screen's result is fed back to the list before the test waits for the list to
 * refresh, and the test ends by signing in as that user. The second test checks that a taken
 * account and two malformed fields are refused without adding any account.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.ui.AccountSteps.count;
import static com.pellerex.zoobii.ui.DeviceControl.popup;
import static com.pellerex.zoobii.ui.AccountSteps.returnTo;
import static com.pellerex.zoobii.ui.AccountSteps.row;
import static com.pellerex.zoobii.ui.DeviceControl.text;
import static com.pellerex.zoobii.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.contacts.ContactAddActivity;
import com.pellerex.zoobii.ui.contacts.ContactsActivity;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.TrackerStore;

/** The contacts of an organisation: list, add, edit, delete, transfer the manager role (146, 133, 132, 8, 16). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Rule
    public ServerRule server = new ServerRule();

    private TrackerStore store() {
        return server.server.store;
    }

    /** Signs in as admin; drawer 用户管理 → the root organisation's detail icon → its contacts. */
    private ContactsActivity contacts() throws Exception {
        // Each call signs in afresh; the waits make sure the organisation list and then the
        // manager list have loaded before any rows are tapped.
        HomeActivity home = new SignInTest().signInAs(server, "admin", "admin123");
        UserAdminActivity admin = (UserAdminActivity) AccountSteps.fromDrawer(home, "用户管理");
        ServerRule.await(() -> count(admin, R.id.useradmin_lvJunior) > 0);
        row(admin, R.id.useradmin_lvJunior, 0).findViewById(R.id.listadmin_item_ivDetail).performClick();
        ContactsActivity contacts = (ContactsActivity) Launcher.next(admin);
        ServerRule.await(() -> count(contacts, R.id.manager_contact_listView) > 0);
        return contacts;
    }

    /**
     * Items of both tabs' adapters are User.ContactSync, read here by account in adapter order.
     */
    private static List<String> accounts(Activity contacts, int listId) {
        ListView list = (ListView) contacts.findViewById(listId);
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            accounts.add(((User.ContactSync) list.getAdapter().getItem(i)).getAccount());
        }
        return accounts;
    }

    /**
     * Fills the five fields and taps save without waiting, so the caller decides whether to wait
     * for success or for a refusal.
     */
    private static ContactAddActivity newOrdinaryUser(ContactsActivity contacts, String account, String phone) throws Exception {
        contacts.findViewById(R.id.add_normal_contact_button).performClick();
        ContactAddActivity add = (ContactAddActivity) Launcher.next(contacts);
        type(add, R.id.contact_name_textfield, "司机二");
        type(add, R.id.contact_phone_textfield, phone);
        type(add, R.id.contact_account_textfield, account);
        type(add, R.id.contact_password_textfield, "driver22");
        type(add, R.id.contact_email_textfield, "driver2@example.com");
        add.findViewById(R.id.iv_contact_add_save).performClick();
        return add;
    }

    /** Taps the row of the account in the ordinary users' tab; the contact opens for viewing. */
    private static ContactAddActivity open(ContactsActivity contacts, String account) throws Exception {
        contacts.findViewById(R.id.normal_tab_button).performClick();
        int list = R.id.normal_contact_listView;
        // The row is located by the account's position in the adapter, which is also its laid-out
        // position.
        row(contacts, list, accounts(contacts, list).indexOf(account)).performClick();
        return (ContactAddActivity) Launcher.next(contacts);
    }

    @Test
    public void addEditDeleteAndHandTheManagerRoleOn() throws Exception {
        ContactsActivity contacts = contacts();
        // Before any change, the root organisation has admin as its only manager and dispatcher as
        // its only ordinary user.
        assertEquals("[admin]", accounts(contacts, R.id.manager_contact_listView).toString());
        assertEquals("[dispatcher]", accounts(contacts, R.id.normal_contact_listView).toString());
        contacts.findViewById(R.id.manager_tab_button).performClick();
        assertEquals("admin(我)", text(row(contacts, R.id.manager_contact_listView, 0), R.id.contact_info));

        // Add an ordinary user (cmd 133, owner admin).
        ContactAddActivity add = newOrdinaryUser(contacts, "driver2", "13800000007");
        // The add screen finishes itself on success, so finishing signals that the reply came.
        ServerRule.await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("admin", CommonUtils.getPreference("user_to_next", String.class));
        // The finished screen's result is handed back by hand; the list then reloads and the wait
        // below sees the new account.
        returnTo(contacts, add);
        ServerRule.await(() -> accounts(contacts, R.id.normal_contact_listView).contains("driver2"));
        // The stored record shows the new user joined family 1001 with role 1; this same object is
        // read again after the edit and after the transfer.
        JsonObject driver = store().find("accounts", "account", "driver2");
        assertEquals(1001, driver.get("familyid").getAsLong());
        assertEquals(1, driver.get("role").getAsInt());

        // Edit its phone (cmd 132).
        ContactAddActivity edit = open(contacts, "driver2");
        assertEquals("13800000007", text(edit, R.id.contact_phone_textfield));
        // A contact opens for viewing with the phone field disabled; the update tap comes before
        // the new number is typed.
        assertFalse(edit.findViewById(R.id.contact_phone_textfield).isEnabled());
        edit.findViewById(R.id.tv_contact_add_updata).performClick();
        type(edit, R.id.contact_phone_textfield, "13900000077");
        edit.findViewById(R.id.contact_keep_button).performClick();
        ServerRule.await(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The record fetched earlier already holds the new phone, so the store updates its records
        // in place.
        assertEquals("13900000077", driver.get("phone").getAsString());
        returnTo(contacts, edit);
        // The wait reads the phone from the refreshed list's ContactSync item.
        ServerRule.await(() -> "13900000077".equals(contact(contacts, "driver2").getPhone()));

        // Delete the other ordinary user (cmd 8).
        ContactAddActivity other = open(contacts, "dispatcher");
        other.findViewById(R.id.contact_delete_button).performClick();
        popup().findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        ServerRule.await(other::isFinishing);
        assertNull(store().find("accounts", "account", "dispatcher"));
        returnTo(contacts, other);
        ServerRule.await(() -> accounts(contacts, R.id.normal_contact_listView).toString().equals("[driver2]"));

        // Hand the manager role on from the own row's 转让 (cmd 16).
        contacts.findViewById(R.id.manager_tab_button).performClick();
        row(contacts, R.id.manager_contact_listView, 0).findViewById(R.id.tv_contact_trans_role).performClick();
        // The transfer popup lists one choice, since driver2 is the only ordinary user left.
        ListView choices = (ListView) popup().findViewById(R.id.lv_alarm_type_popup);
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(DeviceControl.row(choices, 0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(contacts::isFinishing);
        assertEquals("权限转移成功", ShadowToast.getTextOfLatestToast());
        // driver2 now has role 0, and admin has role 1, the value driver2 had as an ordinary user.
        assertEquals(0, driver.get("role").getAsInt());
        assertEquals(1, store().find("accounts", "account", "admin").get("role").getAsInt());

        // The new user signs in with the password it was given, now as the manager.
        Launcher.closeAll();
        new SignInTest().signInAs(server, "driver2", "driver22");
        assertEquals("driver2", MyApp.getInstance().currentAccount);
        assertTrue(CommonUtils.isAdmin());
    }

    private static User.ContactSync contact(Activity contacts, String account) {
        ListView list = (ListView) contacts.findViewById(R.id.normal_contact_listView);
        return (User.ContactSync) list.getAdapter().getItem(accounts(contacts, R.id.normal_contact_listView).indexOf(account));
    }

    @Test
    public void anExistingAccountAndTheScreensFieldChecksAreRefused() throws Exception {
        ContactsActivity contacts = contacts();
        // Counted first, so the end can show that no attempt added an account.
        int accounts = store().list("accounts").size();
        ContactAddActivity add = newOrdinaryUser(contacts, "dispatcher", "13800000007");
        // The duplicate is only refused once the server replies, so the toast is awaited; the
        // screen stays open.
        ServerRule.await(() -> "账号已经存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // Each row holds an account, a phone and the toast it must raise: first a five-digit
        // phone, then a fifteen-digit all-numeric account with a valid phone.
        String[][] refused = {
                {"driver2", "12345", "请输入正确的手机号码"},
                {"860000000000099", "13800000007", "账户不能为15位纯数字"}};
        for (String[] input : refused) {
            type(add, R.id.contact_account_textfield, input[0]);
            type(add, R.id.contact_phone_textfield, input[1]);
            add.findViewById(R.id.iv_contact_add_save).performClick();
            // These refusals are checked right after the tap without waiting, so they come from
            // the screen's own checks.
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());
        assertNull(store().find("accounts", "account", "driver2"));
        assertEquals(accounts, store().list("accounts").size());
    }
}
