// Stand-in for the tracker platform (see TrackerServer): the commands on the user accounts of an
// organisation (the "accounts" of one familyid): list, add, change, delete, hand the manager role on.
// Passwords are kept as given; sign-in (cmd 1) compares against them.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;

public class ContactHandlers {
    private final TrackerStore store;

    public ContactHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Cmd 146: the accounts of the organisation whose family id the request names. */
    byte[] contacts(User.ContactSyncRequset req) {
        User.ContactSyncResponse.Builder reply = User.ContactSyncResponse.newBuilder();
        for (JsonElement a : store.list("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("familyid").getAsString().equals(req.getAccount())) {
                reply.addContactinfo(User.ContactSync.newBuilder()
                        .setAccount(account.get("account").getAsString())
                        .setName(account.get("name").getAsString())
                        .setPhone(account.get("phone").getAsString())
                        .setEmail(account.get("email").getAsString())
                        .setRole(User.UserRights.forNumber(account.get("role").getAsInt())));
            }
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 133: a new account in the organisation of the owner account. */
    byte[] addAccount(User.AddAccountRequest req) {
        User.AddAccountResponse.Builder reply = User.AddAccountResponse.newBuilder();
        JsonObject owner = store.find("accounts", "account", req.getAccount());
        if (owner == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        if (store.find("accounts", "account", req.getSetaccount()) != null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_EXIST).build().toByteArray();
        }
        JsonObject account = new JsonObject();
        account.addProperty("account", req.getSetaccount());
        account.addProperty("password", req.getPwd());
        account.addProperty("name", req.getName());
        account.addProperty("phone", req.getPhone());
        account.addProperty("email", req.getEmail());
        account.addProperty("role", req.getRole());
        account.addProperty("root", 0);
        account.addProperty("jpush", 0);
        account.add("familyid", owner.get("familyid"));
        account.add("dbname", owner.get("dbname"));
        account.add("table_name", owner.get("table_name"));
        account.addProperty("account_name", req.getSetaccount());
        store.list("accounts").add(account);
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /**
     * Cmd 132: changes an account's name, phone, e-mail and (when set) password; the request
     * carries the acting account with its password, which must match.
     */
    byte[] updateAccount(User.PWDRequest req) {
        User.PWDResponse.Builder reply = User.PWDResponse.newBuilder();
        JsonObject admin = store.find("accounts", "account", req.getAdminAccount());
        JsonObject account = store.find("accounts", "account", req.getSetAccount());
        if (admin == null || account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        if (!admin.get("password").getAsString().equals(req.getAdminPwd())) {
            return reply.setCode(User.RequestResult.E_REQUEST_PWD_ERROR).build().toByteArray();
        }
        if (req.hasSetName()) account.addProperty("name", req.getSetName());
        if (req.hasSetPhone()) account.addProperty("phone", req.getSetPhone());
        if (req.hasSetEmail()) account.addProperty("email", req.getSetEmail());
        if (req.hasSetPwd()) account.addProperty("password", req.getSetPwd());
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 8: deletes an account. */
    byte[] deleteAccount(User.RequsetDeleteContact req) {
        User.ResponseDeleteContact.Builder reply = User.ResponseDeleteContact.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getDelAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        store.list("accounts").remove(account);
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 16: the target account becomes the manager, the sender an ordinary user. */
    byte[] transferManager(User.RequsetTransferAuthority req) {
        User.ResponseTransferAuthority.Builder reply = User.ResponseTransferAuthority.newBuilder();
        JsonObject sender = store.find("accounts", "account", req.getAccount());
        JsonObject target = store.find("accounts", "account", req.getAccountTraf());
        if (sender == null || target == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        target.addProperty("role", User.UserRights.ROLE_MANAGER_VALUE);
        sender.addProperty("role", User.UserRights.ROLE_NORMAL_VALUE);
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }
}
