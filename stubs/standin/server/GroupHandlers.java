// Stand-in for the tracker platform (see TrackerServer): an account's vehicle groups, freezing and
// deleting vehicles, and the recycle bin. A frozen vehicle, or one whose group is deleted, leaves
// "devices" for the "recycle_bin" of the account that froze it, with the time it went there and its
// original account (the one whose group held it); restoring puts it into a default group again.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class GroupHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String DEFAULT_GROUP = "默认分组";

    private final TrackerStore store;

    public GroupHandlers(TrackerStore store) {
        this.store = store;
    }

    /** The family (owner of groups) of the account, or -1 when there is no such account. */
    private long family(String account) {
        JsonObject found = store.find("accounts", "account", account);
        return found == null ? -1 : found.get("familyid").getAsLong();
    }

    /** The family's group with that id, or with that name when gid is -1; null when it has none. */
    private JsonObject group(long family, long gid, String name) {
        for (JsonElement g : store.list("groups")) {
            JsonObject group = g.getAsJsonObject();
            if (group.get("familyid").getAsLong() == family
                    && (gid == -1 ? group.get("name").getAsString().equals(name) : group.get("gid").getAsLong() == gid)) {
                return group;
            }
        }
        return null;
    }

    /** Cmd 157: the account's groups. */
    byte[] downloadGroups(User.DownloadGroupInfoRequest req) {
        User.DownloadGroupInfoResponse.Builder reply = User.DownloadGroupInfoResponse.newBuilder();
        long family = family(req.getAccount());
        for (JsonElement g : store.list("groups")) {
            JsonObject group = g.getAsJsonObject();
            if (group.get("familyid").getAsLong() == family) {
                reply.addGroup(User.GroupInfo.newBuilder().setGid(group.get("gid").getAsLong())
                        .setName(group.get("name").getAsString()));
            }
        }
        return reply.build().toByteArray();
    }

    /** Cmd 159: a new group; a name the account already has answers 421 (分组已存在). */
    byte[] addGroup(UserQuick.AddGroupRequest req) {
        UserQuick.AddGroupResponse.Builder reply = UserQuick.AddGroupResponse.newBuilder();
        long family = family(req.getAccount());
        if (family < 0) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        if (group(family, -1, req.getName()) != null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_GROUP_EXIST).build().toByteArray();
        }
        JsonObject group = new JsonObject();
        group.addProperty("gid", store.nextId("groups", "gid"));
        group.addProperty("name", req.getName());
        group.addProperty("familyid", family);
        store.list("groups").add(group);
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 153: renames one of the account's groups. */
    byte[] renameGroup(UserQuick.ModifyGroupNameRequest req) {
        UserQuick.ModifyGroupNameResponse.Builder reply = UserQuick.ModifyGroupNameResponse.newBuilder();
        long family = family(req.getAccount());
        JsonObject group = group(family, req.getGid(), null);
        if (group == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST).build().toByteArray();
        }
        JsonObject same = group(family, -1, req.getName());
        if (same != null && same != group) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_GROUP_EXIST).build().toByteArray();
        }
        group.addProperty("name", req.getName());
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 211: the groups go (also from the sub-accounts bound to them), their vehicles to the bin. */
    byte[] deleteGroups(UserQuick.DeleteGroupFromAccountRequest req) {
        UserQuick.DeleteGroupFromAccountResponse.Builder reply = UserQuick.DeleteGroupFromAccountResponse.newBuilder();
        long family = Long.parseLong(req.getFamilyId());
        List<JsonObject> groups = new ArrayList<>();
        for (String gid : req.getGroupArrList()) {
            JsonObject group = group(family, Long.parseLong(gid), null);
            if (group == null) {
                return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST_VALUE).build().toByteArray();
            }
            groups.add(group);
        }
        for (JsonObject group : groups) {
            long gid = group.get("gid").getAsLong();
            for (JsonObject device : devicesOf(gid)) {
                toBin(device, family);
            }
            store.list("groups").remove(group);
            for (JsonElement s : store.list("sub_accounts")) {
                JsonArray bound = s.getAsJsonObject().getAsJsonArray("groups");
                for (int i = bound.size() - 1; i >= 0; i--) {
                    if (bound.get(i).getAsLong() == gid) {
                        bound.remove(i);
                    }
                }
            }
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK_VALUE).build().toByteArray();
    }

    private List<JsonObject> devicesOf(long gid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement d : store.list("devices")) {
            if (d.getAsJsonObject().get("gid").getAsLong() == gid) {
                found.add(d.getAsJsonObject());
            }
        }
        return found;
    }

    /** Moves the device from the store's devices into the bin of the given family. */
    private void toBin(JsonObject device, long binFamily) {
        String owner = "";
        JsonObject group = store.find("groups", "gid", device.get("gid").getAsString());
        if (group != null) {
            JsonObject account = store.find("accounts", "familyid", group.get("familyid").getAsString());
            owner = account == null ? "" : account.get("account").getAsString();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", store.nextId("recycle_bin", "id"));
        entry.addProperty("familyid", binFamily);
        entry.addProperty("account", owner);
        entry.addProperty("freezetime", LocalDateTime.now().format(TIME));
        entry.add("device", device);
        store.list("devices").remove(device);
        store.list("recycle_bin").add(entry);
    }

    /** The devices of the listed imeis, or null when one of them is not in the store. */
    private List<JsonObject> devices(List<String> imeis) {
        List<JsonObject> found = new ArrayList<>();
        for (String imei : imeis) {
            JsonObject device = store.find("devices", "imei", imei);
            if (device == null) {
                return null;
            }
            found.add(device);
        }
        return found;
    }

    /** Cmd 141: the vehicles leave the account for the bin of the signed-in account. */
    byte[] freeze(User.BathDelDeviceRequest req) {
        User.BathDelDeviceResponse.Builder reply = User.BathDelDeviceResponse.newBuilder();
        long family = family(req.getLoginaccount());
        if (family < 0) {
            return reply.setCode(User.RequestResult.E_REQUEST_INVALID_ACCOUNT).build().toByteArray();
        }
        List<JsonObject> found = devices(req.getImeiList());
        if (found == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        for (JsonObject device : found) {
            toBin(device, family);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 239: the vehicles are gone from the store for good. */
    byte[] deleteDevices(UserQuick.RequestClearDeviceInfo req) {
        UserQuick.ResponseClearDeviceInfo.Builder reply = UserQuick.ResponseClearDeviceInfo.newBuilder();
        List<JsonObject> found = devices(req.getImeiList());
        if (found == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        for (JsonObject device : found) {
            store.list("devices").remove(device);
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 113: what entered the family's bin between the two times; 419 when nothing did. */
    byte[] recycled(UserQuick.GetRecycleCar_Request req) {
        UserQuick.GetRecycleCar_Response.Builder reply = UserQuick.GetRecycleCar_Response.newBuilder();
        long family = Long.parseLong(req.getFamilyId());
        for (JsonElement e : store.list("recycle_bin")) {
            JsonObject entry = e.getAsJsonObject();
            String time = entry.get("freezetime").getAsString();
            if (entry.get("familyid").getAsLong() != family
                    || time.compareTo(req.getBegintime()) < 0 || time.compareTo(req.getEndtime()) > 0) {
                continue;
            }
            JsonObject device = entry.getAsJsonObject("device");
            // The screen shows sim as the IMEI and matches failures (by imei) against it.
            reply.addRecyclecarsInfo(UserQuick.RecycleCar.newBuilder().setId(entry.get("id").getAsInt())
                    .setDevId(device.get("imei").getAsString()).setSim(device.get("imei").getAsString())
                    .setDevVer(device.get("dev_ver").getAsString()).setAccount(entry.get("account").getAsString())
                    .setFreezetime(time));
        }
        return reply.setCode(reply.getRecyclecarsInfoCount() == 0 ? UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST
                : UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /**
     * Cmd 116: type 1 restores each entry to the default group of its original account (recover
     * type 0) or of the signed-in account (1); type 0 deletes it for good. Entries that could not be
     * handled are listed by imei, with 420 when others were handled and 400 when none was.
     */
    byte[] recycle(UserQuick.RecycleCar_Request req) {
        UserQuick.RecycleCar_Response.Builder reply = UserQuick.RecycleCar_Response.newBuilder();
        long family = Long.parseLong(req.getFamilyId());
        int done = 0;
        for (int id : req.getIdsList()) {
            JsonObject entry = store.find("recycle_bin", "id", String.valueOf(id));
            if (entry == null || entry.get("familyid").getAsLong() != family) {
                reply.addErrorcodeData(UserQuick.RecycleCar_Response_code.newBuilder().setImei("")
                        .setCode(UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST));
                continue;
            }
            JsonObject device = entry.getAsJsonObject("device");
            if (req.getType() == 1) {
                long target = req.getRecoverType() == 1 ? family : family(entry.get("account").getAsString());
                JsonObject group = group(target, -1, DEFAULT_GROUP);
                if (group == null) {
                    reply.addErrorcodeData(UserQuick.RecycleCar_Response_code.newBuilder()
                            .setImei(device.get("imei").getAsString())
                            .setCode(UserQuick.RequestResult2.E2_REQUEST_ACCOUNT_NOT_EXIST));
                    continue;
                }
                device.addProperty("gid", group.get("gid").getAsLong());
                store.list("devices").add(device);
            }
            store.list("recycle_bin").remove(entry);
            done++;
        }
        if (reply.getErrorcodeDataCount() == 0) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
        }
        return reply.setCode(done > 0 ? UserQuick.RequestResult2.E2_REQUEST_DATAINVALID
                : UserQuick.RequestResult2.E2_REQUEST_FAIL).build().toByteArray();
    }
}
