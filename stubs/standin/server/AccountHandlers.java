// Stand-in for the tracker platform (see TrackerServer): the login screen's account commands,
// registering an account (cmd 142) and resetting its password (cmd 143). The mail server is no part
// of this program: each mail the platform would send is kept in the store's "mails" list.
package standin.server;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;

import java.security.SecureRandom;

public class AccountHandlers {
    private final TrackerStore store;

    public AccountHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Cmd 142: a new account heads a new family of its own, with an empty 默认分组 group. */
    byte[] register(User.RegisterAccountRequest req) {
        User.RegisterAccountResponse.Builder reply = User.RegisterAccountResponse.newBuilder();
        if (store.find("accounts", "account", req.getAccount()) != null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_EXIST).build().toByteArray();
        }
        long family = store.nextId("accounts", "familyid");
        JsonObject group = new JsonObject();
        group.addProperty("gid", store.nextId("groups", "gid"));
        group.addProperty("name", "默认分组");
        group.addProperty("familyid", family);
        JsonObject account = new JsonObject();
        account.addProperty("account", req.getAccount());
        account.addProperty("password", req.getPwd());
        account.addProperty("name", req.getName());
        account.addProperty("phone", req.getPhone());
        account.addProperty("email", req.getEmail());
        account.addProperty("role", User.UserRights.ROLE_MANAGER_VALUE);
        account.addProperty("root", 1);
        account.addProperty("jpush", 0);
        account.addProperty("familyid", family);
        account.addProperty("dbname", "gps_db");
        account.addProperty("table_name", "t_" + family);
        account.addProperty("account_name", req.getAccount());
        synchronized (store) {
            store.list("groups").add(group);
            store.list("accounts").add(account);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private final SecureRandom random = new SecureRandom();

    /** Cmd 143: only the account's own e-mail may ask for a new password, which is mailed to it. */
    byte[] resetPassword(User.ResetPwdRequest req) {
        User.ResetPwdResponse.Builder reply = User.ResetPwdResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        if (!account.get("email").getAsString().equalsIgnoreCase(req.getEmail())) {
            return reply.setCode(User.RequestResult.E_REQUEST_RESET_PWD_FAIL).build().toByteArray();
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", account.get("email").getAsString());
        mail.addProperty("account", req.getAccount());
        mail.addProperty("password", password.toString());
        mail.addProperty("time", TrackerStore.platformNow());
        synchronized (store) {
            account.addProperty("password", password.toString());
            store.list("mails").add(mail);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }
}
