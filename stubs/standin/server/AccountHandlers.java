// Stand-in for the tracker platform (see TrackerServer): the login screen's account commands,
// registering an account (cmd 142) and resetting its password (cmd 143). The platform would mail
// the new password; this stand-in mails nothing.
package standin.server;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;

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

    /** Cmd 143: only the account's own e-mail may ask for a new password. */
    byte[] resetPassword(User.ResetPwdRequest req) {
        User.ResetPwdResponse.Builder reply = User.ResetPwdResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        if (!account.get("email").getAsString().equalsIgnoreCase(req.getEmail())) {
            return reply.setCode(User.RequestResult.E_REQUEST_RESET_PWD_FAIL).build().toByteArray();
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }
}
