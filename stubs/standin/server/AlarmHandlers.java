// Stand-in for the tracker platform (see TrackerServer): the alarms its devices raised, kept in the
// store's "alarms" list, and the account's push flag (the login reply's jpush).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmHandlers {
    private final TrackerStore store;

    public AlarmHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Whether the device belongs to one of the account's groups. */
    private boolean owns(JsonObject account, JsonObject device) {
        JsonObject group = store.find("groups", "gid", device.get("gid").getAsString());
        return group != null && group.get("familyid").getAsLong() == account.get("familyid").getAsLong();
    }

    /**
     * Cmd 137: the alarms of the account's devices (or of the one asked for) between the start and
     * end time, of the type asked for if any, newest first; 419 when there are none.
     */
    byte[] history(User.HistoryNotifyRequest req) {
        User.HistoryNotifyResponse.Builder reply = User.HistoryNotifyResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_INVALID_ACCOUNT).build().toByteArray();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("alarms")) {
            JsonObject alarm = e.getAsJsonObject();
            String time = alarm.get("time").getAsString();
            JsonObject device = store.find("devices", "imei", alarm.get("imei").getAsString());
            if (device != null && owns(account, device)
                    && (!req.hasImei() || req.getImei().equals(alarm.get("imei").getAsString()))
                    && (!req.hasType() || req.getType() == alarm.get("type").getAsInt())
                    && time.compareTo(req.getStartTime()) >= 0 && time.compareTo(req.getEndTime()) <= 0) {
                found.add(alarm);
            }
        }
        if (found.isEmpty()) {
            return reply.setCode(User.RequestResult.E_REQUEST_DATA_NOT_EXIST).build().toByteArray();
        }
        found.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        for (JsonObject alarm : found) {
            JsonObject device = store.find("devices", "imei", alarm.get("imei").getAsString());
            User.HistoryNotifyInfo.Builder info = User.HistoryNotifyInfo.newBuilder()
                    .setId(alarm.get("id").getAsInt())
                    .setImei(alarm.get("imei").getAsString())
                    .setNumber(device.get("number").getAsString())
                    .setType(User.AlarmType.forNumber(alarm.get("type").getAsInt()))
                    .setTime(alarm.get("time").getAsString())
                    .setAddr(alarm.get("addr").getAsString())
                    .setGpsSpeed(alarm.get("gps_speed").getAsString());
            if (alarm.has("fence_name")) {
                info.setFenceName(alarm.get("fence_name").getAsString());
            }
            reply.addData(info);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 173: removes the account's alarms with those ids on those days; 419 if one is not there. */
    byte[] delete(User.RequestDelAlarm req) {
        User.NomalResponse.Builder reply = User.NomalResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_INVALID_ACCOUNT).build().toByteArray();
        }
        for (User.AlarmInfo info : req.getInfoList()) {
            String day = String.format("%04d-%02d-%02d", info.getYear(), info.getMon(), info.getDay());
            for (int aid : info.getAidList()) {
                boolean removed = false;
                for (Iterator<JsonElement> it = store.list("alarms").iterator(); it.hasNext(); ) {
                    JsonObject alarm = it.next().getAsJsonObject();
                    JsonObject device = store.find("devices", "imei", alarm.get("imei").getAsString());
                    if (alarm.get("id").getAsInt() == aid && alarm.get("time").getAsString().startsWith(day)
                            && device != null && owns(account, device)) {
                        it.remove();
                        removed = true;
                    }
                }
                if (!removed) {
                    return reply.setCode(User.RequestResult.E_REQUEST_DATA_NOT_EXIST).build().toByteArray();
                }
            }
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 212: stores the account's push flag (1 on, 2 off); the next login answers it as jpush. */
    byte[] setJpush(UserQuick.SetJpushRequest req) {
        UserQuick.JpushResponse.Builder reply = UserQuick.JpushResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        if (req.getJpush() != 1 && req.getJpush() != 2) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DATAINVALID).build().toByteArray();
        }
        account.addProperty("jpush", req.getJpush());
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }
}
