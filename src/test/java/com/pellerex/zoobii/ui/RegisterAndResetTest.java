/*
 * Drives the sign-up and password-reset screens reached from the login screen, under Robolectric,
 * against the server that ServerRule holds. Each test first calls loginScreen, which sets the
 * login field. It then opens a child screen with tap, fills it in and polls ServerRule.await until
 * the UI shows the outcome. Finally it reads the server's store (accounts, groups, devices, mails)
 * to check what was written. The successful paths end by signing in. The refused paths check that
 * nothing changed: the same account count, no mail, and the old password still set.
 */
package com.pellerex.zoobii.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering an account (cmd 142) and resetting a password (cmd 143) from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule and its own
     * store.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set only by loginScreen; tap and the result handoff in the first test read it, so
     * loginScreen must run first in every test.
     */
    private LoginActivity login;

    private LoginActivity loginScreen() throws Exception {
        login = (LoginActivity) Launcher.start();
        Thread.sleep(300); // the update check (cmd 163) answers with no newer version
        ServerRule.await(() -> true);
        return login;
    }

    /**
     * Clicks a link on the login screen and returns whatever activity Launcher.next reports the
     * login screen started.
     */
    private Activity tap(int link) throws Exception {
        login.findViewById(link).performClick();
        return Launcher.next(login);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * All fields except the account are fixed, and the password and its confirmation match, so the
     * account is the only input that can make a submission fail; the last step submits.
     */
    private static void fillRegister(Activity register, String account) {
        type(register, R.id.et_register_account, account);
        type(register, R.id.et_register_name, "王师傅");
        type(register, R.id.et_register_phone, "13912345678");
        type(register, R.id.et_register_email, "wang@example.com");
        type(register, R.id.et_register_set_pwd, "wang123");
        type(register, R.id.et_register_confirm_pwd, "wang123");
        register.findViewById(R.id.btn_register_go).performClick();
    }

    /**
     * Anything but VISIBLE counts as hidden, so both GONE and INVISIBLE return false.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts the rows of the store's accounts list; the refusal test compares it before and after
     * to prove nothing was added.
     */
    private int accounts() {
        return server.server.store.list("accounts").size();
    }

    @Test
    public void registerThenSignInWithTheNewAccount() throws Exception {
        loginScreen();
        Activity register = tap(R.id.activity_login_tvregistered);
        fillRegister(register, "wangfleet");
        // The success panel replacing the edit panel is the screen's sign that the server accepted
        // the registration.
        ServerRule.await(() -> shown(register, R.id.rl_register_success_panel));
        assertTrue(!shown(register, R.id.sl_register_eidt_panel));

        JsonObject account = server.server.store.find("accounts", "account", "wangfleet");
        assertEquals("wang123", account.get("password").getAsString());
        assertEquals("wang@example.com", account.get("email").getAsString());
        // The new account is linked by familyid to a group named 默认分组 that holds no device, which
        // is why home shows 全部0 at the end.
        String family = account.get("familyid").getAsString();
        JsonObject group = server.server.store.find("groups", "familyid", family);
        assertEquals("默认分组", group.get("name").getAsString());
        assertNull(server.server.store.find("devices", "gid", group.get("gid").getAsString()));

        register.findViewById(R.id.btn_register_success).performClick();
        assertTrue(register.isFinishing());
        // Robolectric does not deliver the finished screen's result on its own, so it is handed to
        // the login screen here; that is what fills in the account and password checked next.
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("wangfleet", ((TextView) login.findViewById(R.id.txt_user)).getText().toString());
        assertEquals("wang123", ((TextView) login.findViewById(R.id.txt_pwd)).getText().toString());

        login.findViewById(R.id.btn_login).performClick();
        // Home counts as loaded only once downAccount is set, so the group count is read after
        // that.
        ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = (HomeActivity) Launcher.next(login);
        ServerRule.await(() -> MyApp.getInstance().downAccount != null);
        assertEquals("wangfleet", MyApp.getInstance().currentAccount);
        assertEquals("全部0", ((TextView) home.findViewById(R.id.map_tvWhole)).getText().toString());
    }

    @Test
    public void resetMailsANewPasswordThatSignsIn() throws Exception {
        loginScreen();
        Activity forget = tap(R.id.activity_login_forgotpwd);
        type(forget, R.id.et_forget_password_account, "admin");
        type(forget, R.id.et_forget_password_email, "admin@example.com");
        forget.findViewById(R.id.btn_forget_password_go).performClick();
        ServerRule.await(() -> shown(forget, R.id.rl_forget_password_success_panel));
        assertTrue(!shown(forget, R.id.sl_forget_password_eidt_panel));
        // The success button closes the screen, leaving the login screen in front for the sign-in
        // attempts below.
        forget.findViewById(R.id.btn_forget_password_success).performClick();
        assertTrue(forget.isFinishing());

        JsonArray mails = server.server.store.list("mails");
        // Exactly one mail: the reset sent one and only one message, to the address that was
        // typed.
        assertEquals(1, mails.size());
        JsonObject mail = mails.get(0).getAsJsonObject();
        assertEquals("admin@example.com", mail.get("to").getAsString());
        assertEquals("admin", mail.get("account").getAsString());
        String mailed = mail.get("password").getAsString();
        type(login, R.id.txt_user, "admin");
        // The old password is tried first; its 密码错误 refusal proves the reset replaced it, and no
        // screen is started.
        type(login, R.id.txt_pwd, "admin123");
        login.findViewById(R.id.btn_login).performClick();
        ServerRule.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The password taken from the mail is the one that now gets through to home.
        type(login, R.id.txt_pwd, mailed);
        login.findViewById(R.id.btn_login).performClick();
        ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(Launcher.next(login) instanceof HomeActivity);
        assertEquals("admin", MyApp.getInstance().currentAccount);
    }

    @Test
    public void existingAccountFifteenDigitsAndWrongEmailAreRefused() throws Exception {
        loginScreen();
        Activity register = tap(R.id.activity_login_tvregistered);
        // Taken before both attempts, so the check below covers the server refusal and the
        // fifteen-digit one together.
        int before = accounts();
        fillRegister(register, "admin");
        ServerRule.await(() -> "账号已经存在".equals(ShadowToast.getTextOfLatestToast()));
        fillRegister(register, "860000000000123");
        // Asserted at once, without await, unlike the 账号已经存在 case, which waits for the reply.
        assertEquals("不能注册15位纯数字账号", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(register, R.id.sl_register_eidt_panel));
        assertEquals(before, accounts());
        // Closing the sign-up screen leaves the login screen to open the reset screen from.
        register.finish();

        Activity forget = tap(R.id.activity_login_forgotpwd);
        type(forget, R.id.et_forget_password_account, "admin");
        type(forget, R.id.et_forget_password_email, "someone@example.com");
        forget.findViewById(R.id.btn_forget_password_go).performClick();
        ServerRule.await(() -> "电话号码或者邮箱验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(forget, R.id.sl_forget_password_eidt_panel));
        // A mismatched email sends no mail and leaves admin's stored password at admin123.
        assertEquals(0, server.server.store.list("mails").size());
        assertEquals("admin123", server.server.store.find("accounts", "account", "admin").get("password").getAsString());
    }
}
