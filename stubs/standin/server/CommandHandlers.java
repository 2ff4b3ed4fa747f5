// Stand-in for the tracker platform (see TrackerServer): the remote commands it passes on to a
// device (sleep, wake, restart: cmd 188; listen-in: 149; factory reset: 139; the oil and power
// relay: 161) and the account's relay password (160). The device is not rebuilt: each command the
// platform accepts is recorded in the store's "commands" list as {imei, time, account, what}, the
// time on the platform's clock (GMT+8), and the relay state the user set is kept on the device as
// "relay" (0 cut, 1 restored).
package standin.server;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

public class CommandHandlers {
    private static final String[] SET_COMMANDS = {"休眠", "唤醒", "重启"};

    private final TrackerStore store;

    public CommandHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Null when the device can take a command, else the code that refuses it. */
    private User.RequestResult refusal(String imei) {
        JsonObject device = store.find("devices", "imei", imei);
        if (device == null) {
            return User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST;
        }
        return DeviceHandlers.online(device) ? null : User.RequestResult.E_REQUEST_DEV_OFFLINE;
    }

    private void record(String imei, String account, String what) {
        JsonObject command = new JsonObject();
        command.addProperty("imei", imei);
        command.addProperty("time", TrackerStore.platformNow());
        command.addProperty("account", account);
        command.addProperty("what", what);
        store.list("commands").add(command);
    }

    /** Cmd 188: type 0 sleep, 1 wake, 2 restart. */
    byte[] setCommand(UserQuick.Setcommand_Request req) {
        UserQuick.Setcommand_Response.Builder reply = UserQuick.Setcommand_Response.newBuilder();
        User.RequestResult refused = refusal(req.getImei());
        if (refused == null && (req.getType() < 0 || req.getType() >= SET_COMMANDS.length)) {
            refused = User.RequestResult.E_REQUEST_CMD_INV;
        }
        if (refused != null) {
            return reply.setCode(refused.getNumber()).build().toByteArray();
        }
        record(req.getImei(), req.getAccount(), SET_COMMANDS[req.getType()]);
        return reply.setCode(User.RequestResult.E_REQUEST_OK_VALUE).build().toByteArray();
    }

    /** Cmd 149: the device will call the account's phone. */
    byte[] listen(User.DevlistRequest req) {
        User.NomalResponse.Builder reply = User.NomalResponse.newBuilder();
        User.RequestResult refused = refusal(req.getImei());
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (refused == null && account == null) {
            refused = User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST;
        }
        if (refused != null) {
            return reply.setCode(refused).build().toByteArray();
        }
        record(req.getImei(), req.getAccount(), "监听 " + account.get("phone").getAsString());
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 139: factory reset. */
    byte[] reset(User.ResetRequest req) {
        User.ResetResponse.Builder reply = User.ResetResponse.newBuilder();
        User.RequestResult refused = refusal(req.getImei());
        if (refused != null) {
            return reply.setCode(refused).build().toByteArray();
        }
        record(req.getImei(), req.getAccount(), "恢复出厂设置");
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Whether the request's pwd is MD5(account + the account's login password). */
    private boolean signedIn(String account, String pwd) {
        JsonObject entry = store.find("accounts", "account", account);
        return entry != null && TrackerHandlers.md5(account + entry.get("password").getAsString()).equalsIgnoreCase(pwd);
    }

    /** Cmd 160: stores the account's relay password (sent plain). */
    byte[] setRelayPassword(User.SetRelayPwdRequest req) {
        User.SetRelayPwdResponse.Builder reply = User.SetRelayPwdResponse.newBuilder();
        if (!signedIn(req.getAccount(), req.getPwd())) {
            return reply.setCode(User.RequestResult.E_REQUEST_PWD_ERROR).build().toByteArray();
        }
        JsonObject entry = store.find("relay_passwords", "account", req.getAccount());
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("account", req.getAccount());
            store.list("relay_passwords").add(entry);
        }
        entry.addProperty("relay_pwd", req.getRelayPwd());
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 161: cuts (0) or restores (1) the relay when MD5(account + relay password) matches. */
    byte[] switchRelay(User.RelaySwitchRequest req) {
        User.RelaySwitchResponse.Builder reply = User.RelaySwitchResponse.newBuilder();
        JsonObject entry = store.find("relay_passwords", "account", req.getAccount());
        if (!signedIn(req.getAccount(), req.getPwd()) || entry == null || !TrackerHandlers
                .md5(req.getAccount() + entry.get("relay_pwd").getAsString()).equalsIgnoreCase(req.getRelayPwd())) {
            return reply.setCode(User.RequestResult.E_REQUEST_PWD_ERROR).build().toByteArray();
        }
        User.RequestResult refused = refusal(req.getImei());
        if (refused != null) {
            return reply.setCode(refused).build().toByteArray();
        }
        store.find("devices", "imei", req.getImei()).addProperty("relay", req.getSwitch());
        record(req.getImei(), req.getAccount(), req.getSwitch() == 0 ? "断开油电" : "恢复油电");
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }
}
