// Stand-in for the tracker platform (see TrackerServer): the commands of screens from other
// versions of the app. The device's operation log (cmd 91) is read from the store's "commands"
// list, where CommandHandlers records each command the platform accepts and the data file holds a
// few older ones. A device's timer switch (cmds 31 and 30) is kept in "timer_switches", its
// real-time reporting mode (cmd 41) in "rtl_modes", one entry per device.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.ArrayList;
import java.util.List;

public class TimerLogHandlers {
    /** Entries of the operation log per reply; the app asks for the next page before the oldest it shows. */
    static final int LOG_PAGE = 5;

    private final TrackerStore store;

    public TimerLogHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Cmd 91: the device's commands up to the end time, newest first. */
    byte[] operationLog(User.RequsetOperateLog req) {
        User.ResponseOperateLog.Builder reply = User.ResponseOperateLog.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : store.list("commands")) {
            JsonObject command = e.getAsJsonObject();
            if (command.get("imei").getAsString().equals(req.getImei())
                    && command.get("time").getAsString().compareTo(req.getEndTime()) <= 0) {
                entries.add(command);
            }
        }
        entries.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        for (JsonObject command : entries.subList(0, Math.min(LOG_PAGE, entries.size()))) {
            reply.addInfo(User.OperateInfo.newBuilder().setTime(command.get("time").getAsString())
                    .setImei(req.getImei()).setAccount(command.get("account").getAsString())
                    .setRemarks(command.get("what").getAsString()));
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 31: the device's timer switch; no mode when none was ever set. */
    byte[] getTimerSwitch(UserQuick.GetTimerSwitchRequest req) {
        UserQuick.GetTimerSwitchResponse.Builder reply = UserQuick.GetTimerSwitchResponse.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject entry = store.find("timer_switches", "imei", req.getImei());
        if (entry != null) {
            reply.setMode(entry.get("mode").getAsInt());
            for (JsonElement day : entry.getAsJsonArray("days")) {
                reply.addDays(day.getAsInt());
            }
            for (JsonElement t : entry.getAsJsonArray("timers")) {
                reply.addTimer(UserQuick.TimerInfo.newBuilder().setStart(t.getAsJsonObject().get("start").getAsString())
                        .setEnd(t.getAsJsonObject().get("end").getAsString()));
            }
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 30: flag 0 adds the timer switch, 1 changes it, 2 turns it off (its timers go, mode and days stay). */
    byte[] setTimerSwitch(UserQuick.SetTimerSwitchRequest req) {
        UserQuick.Response2.Builder reply = UserQuick.Response2.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject entry = store.find("timer_switches", "imei", req.getImei());
        if (req.getFlag() == 0 && entry == null) {
            entry = new JsonObject();
            entry.addProperty("imei", req.getImei());
            store.list("timer_switches").add(entry);
        } else if (req.getFlag() < 0 || req.getFlag() > 2 || entry == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST).build().toByteArray();
        }
        JsonArray timers = new JsonArray();
        for (UserQuick.TimerInfo timer : req.getTimerList()) {
            JsonObject t = new JsonObject();
            t.addProperty("start", timer.getStart());
            t.addProperty("end", timer.getEnd());
            timers.add(t);
        }
        entry.add("timers", req.getFlag() == 2 ? new JsonArray() : timers);
        if (req.getFlag() != 2) {
            JsonArray days = new JsonArray();
            for (int day : req.getDaysList()) {
                days.add(day);
            }
            entry.addProperty("mode", req.getMode());
            entry.add("days", days);
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 41: real-time reporting every value seconds (mode 0) or metres (mode 1); the device must be online. */
    byte[] setRtlMode(UserQuick.SetRtlsModeRequest req) {
        UserQuick.Response2.Builder reply = UserQuick.Response2.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null || !DeviceHandlers.online(device)) {
            return reply.setCode(device == null ? UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST
                    : UserQuick.RequestResult2.E2_REQUEST_DEV_OFFLINE).build().toByteArray();
        }
        JsonObject entry = store.find("rtl_modes", "imei", req.getImei());
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("imei", req.getImei());
            store.list("rtl_modes").add(entry);
        }
        entry.addProperty("mode", req.getMode());
        entry.addProperty("value", req.getValue());
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }
}
