// Stand-in for the tracker platform (see TrackerServer): a device's location mode (cmds 210, 209),
// kept per device in the store's "dev_modes" list, and its periodic-location entries
// (cmds 171, 169, 170, 172), kept in "loop_locs", each with its imei and lid.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.Iterator;

public class ModeHandlers {
    private final TrackerStore store;

    public ModeHandlers(TrackerStore store) {
        this.store = store;
    }

    /** The device's mode entry, made as normal mode (0) on first use. */
    private JsonObject mode(String imei) {
        JsonObject mode = store.find("dev_modes", "imei", imei);
        if (mode == null) {
            mode = new JsonObject();
            mode.addProperty("imei", imei);
            mode.addProperty("position_mode", 0);
            store.list("dev_modes").add(mode);
        }
        return mode;
    }

    /** Cmd 210: the device's stored mode and cycle time. */
    byte[] getDevMode(UserQuick.RequsetGetDevMode req) {
        UserQuick.ResponseDevMode.Builder reply = UserQuick.ResponseDevMode.newBuilder();
        if (store.find("devices", "imei", req.getDevicesImei()) == null) {
            return reply.setResult(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject mode = mode(req.getDevicesImei());
        reply.setPositionMode(mode.get("position_mode").getAsInt());
        if (mode.has("cycle_time")) {
            reply.setShortConCycleTime(mode.get("cycle_time").getAsInt());
        }
        return reply.setResult(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 209: stores the mode, and the cycle time when the request sets one. */
    byte[] setDevMode(UserQuick.RequsetSetDevMode req) {
        UserQuick.ResponseSetDevMode.Builder reply = UserQuick.ResponseSetDevMode.newBuilder();
        if (store.find("devices", "imei", req.getDevicesImei()) == null) {
            return reply.setResult(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject mode = mode(req.getDevicesImei());
        mode.addProperty("position_mode", req.getPositionMode());
        if (req.hasShortConCycleTime()) {
            mode.addProperty("cycle_time", req.getShortConCycleTime());
        }
        return reply.setResult(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 171: the device's periodic-location entries. */
    byte[] getLoopLocs(User.RequsetGetLoopLoc req) {
        User.ResponseGetLoopLoc.Builder reply = User.ResponseGetLoopLoc.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        for (JsonElement e : store.list("loop_locs")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("imei").getAsString().equals(req.getImei())) {
                reply.addLooplocInfo(User.LoopLocData.newBuilder().setLid(entry.get("lid").getAsInt())
                        .setLooplocInfo(User.LoopLocInfo.newBuilder()
                                .setDevVer(entry.get("dev_ver").getAsString())
                                .setLooplocName(entry.get("name").getAsString())
                                .setLooplocType(entry.get("type").getAsInt())
                                .setLooplocWeek(entry.get("week").getAsString())
                                .setLooplocSwitch(entry.get("switch").getAsInt())
                                .setLooplocValue(entry.get("value").getAsString())));
            }
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 169: stores each entry under the next free lid. */
    byte[] addLoopLoc(User.RequsetAddLoopLoc req) {
        User.ResponseAddLoopLoc.Builder reply = User.ResponseAddLoopLoc.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        for (User.LoopLocInfo info : req.getLooplocInfoList()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("lid", store.nextId("loop_locs", "lid"));
            entry.addProperty("imei", req.getImei());
            write(entry, info);
            store.list("loop_locs").add(entry);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 170: replaces the fields of each named entry of the device. */
    byte[] updateLoopLoc(User.RequsetUpdateLoopLoc req) {
        User.ResponseUpdateLoopLoc.Builder reply = User.ResponseUpdateLoopLoc.newBuilder();
        for (User.LoopLocData data : req.getLooplocInfoList()) {
            JsonObject entry = store.find("loop_locs", "lid", String.valueOf(data.getLid()));
            if (entry == null || !entry.get("imei").getAsString().equals(req.getImei())) {
                return reply.setCode(User.RequestResult.E_REQUEST_DATA_NOT_EXIST).build().toByteArray();
            }
            write(entry, data.getLooplocInfo());
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 172: removes the listed entries of the device the request names. */
    byte[] delLoopLocs(User.RequsetDelLoopLoc req) {
        User.ResponseDelLoopLoc.Builder reply = User.ResponseDelLoopLoc.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonArray entries = store.list("loop_locs");
        for (Iterator<JsonElement> it = entries.iterator(); it.hasNext(); ) {
            JsonObject entry = it.next().getAsJsonObject();
            if (entry.get("imei").getAsString().equals(req.getImei())
                    && req.getLidList().contains(entry.get("lid").getAsInt())) {
                it.remove();
            }
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    private static void write(JsonObject entry, User.LoopLocInfo info) {
        entry.addProperty("dev_ver", info.getDevVer());
        entry.addProperty("name", info.getLooplocName());
        entry.addProperty("type", info.getLooplocType());
        entry.addProperty("week", info.getLooplocWeek());
        entry.addProperty("switch", info.getLooplocSwitch());
        entry.addProperty("value", info.getLooplocValue());
    }
}
