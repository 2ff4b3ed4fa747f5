// Stand-in for the tracker platform (see TrackerServer): one handler per command the app sends,
// each decoding the request message of that cmd and computing its reply from the store.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.proto.CheckIP;
import com.pellerex.zoobii.proto.SoundRecord;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TrackerHandlers {
    private final TrackerStore store;
    private final DeviceHandlers devices;
    public final TrackHandlers tracks;
    private final GroupHandlers groups;
    private final AccountHandlers accounts;
    private final FenceHandlers fences;
    private final ModeHandlers modes;
    private final CommandHandlers commands;
    private final OrganisationHandlers organisations;
    private final ContactHandlers contacts;
    private final AlarmHandlers alarms;
    private final RecordHandlers records;
    private final TimerLogHandlers timerLog;
    public final CheckIpHandlers checkIp;
    /** How many refreshes (cmd 180) each device has had: they step through its list of fixes. */
    private final Map<String, Integer> fixIndex = new HashMap<>();

    public TrackerHandlers(TrackerStore store) {
        this.store = store;
        this.devices = new DeviceHandlers(store);
        this.tracks = new TrackHandlers(store);
        this.groups = new GroupHandlers(store);
        this.accounts = new AccountHandlers(store);
        this.fences = new FenceHandlers(store);
        this.modes = new ModeHandlers(store);
        this.commands = new CommandHandlers(store);
        this.organisations = new OrganisationHandlers(store);
        this.contacts = new ContactHandlers(store);
        this.alarms = new AlarmHandlers(store);
        this.records = new RecordHandlers(store);
        this.timerLog = new TimerLogHandlers(store);
        this.checkIp = new CheckIpHandlers(store);
    }

    /** The reply body for a request, or null when the command has no reply. */
    public synchronized byte[] handle(int cmd, byte[] body) throws InvalidProtocolBufferException {
        switch (cmd) {
            case 1:
                return login(User.RequsetAppLogin.parseFrom(body));
            case 163:
                return checkUpdate(UserQuick.CheckUpdateRequest.parseFrom(body));
            case 179:
                return groupCars(User.GetGroupCarInfo_newRequset.parseFrom(body));
            case 180:
                return syncCars(User.CardDataSync_newRequset.parseFrom(body));
            case 97:
                return downAccounts(UserQuick.DownAccountInfoRequest.parseFrom(body));
            case 154:
                return devices.addDevicesToGroup(UserQuick.GroupAddDevicesRequest.parseFrom(body));
            case 164:
                return devices.setSomeInfo(User.SetDeviceSomeInfoRequest.parseFrom(body));
            case 136:
                return tracks.trackQuery(User.TrackQueryRequest.parseFrom(body));
            case 208:
                return tracks.tempTracking(UserQuick.TemporaryTrackingControlRequset.parseFrom(body));
            case 157:
                return groups.downloadGroups(User.DownloadGroupInfoRequest.parseFrom(body));
            case 159:
                return groups.addGroup(UserQuick.AddGroupRequest.parseFrom(body));
            case 153:
                return groups.renameGroup(UserQuick.ModifyGroupNameRequest.parseFrom(body));
            case 211:
                return groups.deleteGroups(UserQuick.DeleteGroupFromAccountRequest.parseFrom(body));
            case 141:
                return groups.freeze(User.BathDelDeviceRequest.parseFrom(body));
            case 239:
                return groups.deleteDevices(UserQuick.RequestClearDeviceInfo.parseFrom(body));
            case 113:
                return groups.recycled(UserQuick.GetRecycleCar_Request.parseFrom(body));
            case 116:
                return groups.recycle(UserQuick.RecycleCar_Request.parseFrom(body));
            case 142:
                return accounts.register(User.RegisterAccountRequest.parseFrom(body));
            case 143:
                return accounts.resetPassword(User.ResetPwdRequest.parseFrom(body));
            case 166:
                return fences.list(User.GetFenceRequset.parseFrom(body));
            case 167:
                return fences.add(User.RequsetAddFence.parseFrom(body));
            case 165:
                return fences.update(User.SetFenceInfoRequest.parseFrom(body));
            case 168:
                return fences.delete(User.OffFenceRequest.parseFrom(body));
            case 181:
                return devices.deviceInfo(UserQuick.GetCardUserInfoRequest.parseFrom(body), fixIndex);
            case 23:
                return devices.addDevice(User.AddDeviceRequest.parseFrom(body));
            case 5:
                return devices.changeDevice(User.RequsetChangeCardNum.parseFrom(body));
            case 183:
                return devices.pushState(User.GetpushstateInfoRequest.parseFrom(body));
            case 189:
                return devices.setAlarmSwitches(User.Set_alarm_switch_Request.parseFrom(body));
            case 174:
                return devices.setAlarmTime(UserQuick.SetAlarmTimeRequest.parseFrom(body));
            case 182:
                return devices.settingParams(User.GetSetingparamInfoRequest.parseFrom(body));
            case 210:
                return modes.getDevMode(UserQuick.RequsetGetDevMode.parseFrom(body));
            case 209:
                return modes.setDevMode(UserQuick.RequsetSetDevMode.parseFrom(body));
            case 171:
                return modes.getLoopLocs(User.RequsetGetLoopLoc.parseFrom(body));
            case 169:
                return modes.addLoopLoc(User.RequsetAddLoopLoc.parseFrom(body));
            case 170:
                return modes.updateLoopLoc(User.RequsetUpdateLoopLoc.parseFrom(body));
            case 172:
                return modes.delLoopLocs(User.RequsetDelLoopLoc.parseFrom(body));
            case 188:
                return commands.setCommand(UserQuick.Setcommand_Request.parseFrom(body));
            case 149:
                return commands.listen(User.DevlistRequest.parseFrom(body));
            case 139:
                return commands.reset(User.ResetRequest.parseFrom(body));
            case 160:
                return commands.setRelayPassword(User.SetRelayPwdRequest.parseFrom(body));
            case 161:
                return commands.switchRelay(User.RelaySwitchRequest.parseFrom(body));
            case 98:
                return organisations.addSubOrganisation(UserQuick.AddNextAccountInfoRequest.parseFrom(body));
            case 99:
                return organisations.bindGroups(UserQuick.AddGroupToAccountRequest.parseFrom(body));
            case 100:
                return organisations.unbindGroups(UserQuick.DeleteGroupFromAccountRequest.parseFrom(body));
            case 101:
                return organisations.deleteSubOrganisation(UserQuick.DeleteNextAccountRequest.parseFrom(body));
            case 102:
                return organisations.renameOrganisation(UserQuick.UpdateAccountGroupNameRequest.parseFrom(body));
            case 146:
                return contacts.contacts(User.ContactSyncRequset.parseFrom(body));
            case 133:
                return contacts.addAccount(User.AddAccountRequest.parseFrom(body));
            case 132:
                return contacts.updateAccount(User.PWDRequest.parseFrom(body));
            case 8:
                return contacts.deleteAccount(User.RequsetDeleteContact.parseFrom(body));
            case 16:
                return contacts.transferManager(User.RequsetTransferAuthority.parseFrom(body));
            case 137:
                return alarms.history(User.HistoryNotifyRequest.parseFrom(body));
            case 173:
                return alarms.delete(User.RequestDelAlarm.parseFrom(body));
            case 212:
                return alarms.setJpush(UserQuick.SetJpushRequest.parseFrom(body));
            case 193:
                return records.startRecord(SoundRecord.StartRecord.parseFrom(body));
            case 195:
                return records.dataRecord(SoundRecord.DataRecord.parseFrom(body));
            case 91:
                return timerLog.operationLog(User.RequsetOperateLog.parseFrom(body));
            case 31:
                return timerLog.getTimerSwitch(UserQuick.GetTimerSwitchRequest.parseFrom(body));
            case 30:
                return timerLog.setTimerSwitch(UserQuick.SetTimerSwitchRequest.parseFrom(body));
            case 41:
                return timerLog.setRtlMode(UserQuick.SetRtlsModeRequest.parseFrom(body));
            case 213:
                return checkIp.validIp(CheckIP.RequsetAppGetValidIp.parseFrom(body));
            case 214:
                return checkIp.checkIp(CheckIP.RequsetAppCheckIp.parseFrom(body));
            default:
                return null;
        }
    }

    /** The app sends MD5(account + password) as the password. */
    private byte[] login(User.RequsetAppLogin req) {
        User.ResponseAppLogin.Builder reply = User.ResponseAppLogin.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_ACCOUNT_NOT_EXIST).build().toByteArray();
        }
        String expected = md5(req.getAccount() + account.get("password").getAsString());
        if (!expected.equalsIgnoreCase(req.getPwd())) {
            return reply.setCode(User.RequestResult.E_REQUEST_PWD_ERROR).build().toByteArray();
        }
        return reply.setCode(User.RequestResult.E_REQUEST_REFUSH)
                .setRole(User.UserRights.forNumber(account.get("role").getAsInt()))
                .setAccount(account.get("account").getAsString())
                .setAccountName(account.get("account_name").getAsString())
                .setName(account.get("name").getAsString())
                .setPhone(account.get("phone").getAsString())
                .setEmail(account.get("email").getAsString())
                .setFamilyid(account.get("familyid").getAsLong())
                .setDbname(account.get("dbname").getAsString())
                .setTableName(account.get("table_name").getAsString())
                .setJpush(account.get("jpush").getAsInt())
                .setRoot(account.get("root").getAsInt())
                .build().toByteArray();
    }

    private byte[] checkUpdate(UserQuick.CheckUpdateRequest req) {
        UserQuick.CheckUpdateResponse.Builder reply = UserQuick.CheckUpdateResponse.newBuilder()
                .setCode(UserQuick.RequestResult2.E2_REQUEST_OK);
        if (store.data.get("newest_version").getAsInt() > req.getVerid()) {
            reply.setUrl(store.data.get("update_url").getAsString());
        }
        return reply.build().toByteArray();
    }

    private byte[] groupCars(User.GetGroupCarInfo_newRequset req) {
        User.GetGroupCarInfo_newResponse.Builder reply = User.GetGroupCarInfo_newResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_INVALID_ACCOUNT).build().toByteArray();
        }
        for (JsonObject group : organisations.groupsOf(account.get("familyid").getAsLong())) {
            User.GroupCar_new.Builder groupCar = User.GroupCar_new.newBuilder()
                    .setGid(group.get("gid").getAsLong()).setGname(group.get("name").getAsString());
            for (JsonElement d : store.list("devices")) {
                if (d.getAsJsonObject().get("gid").getAsLong() == group.get("gid").getAsLong()) {
                    groupCar.addInfo(card(d.getAsJsonObject(), false));
                }
            }
            reply.addGroupsInfo(groupCar);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** A refresh moves each device on to its next fix; 400 tells the app a device is gone. */
    private byte[] syncCars(User.CardDataSync_newRequset req) {
        User.CardDataSync_newResponse.Builder reply = User.CardDataSync_newResponse.newBuilder();
        for (String imei : req.getDevicesImeiList()) {
            JsonObject device = store.find("devices", "imei", imei);
            if (device == null) {
                return reply.setResult(User.RequestResult.E_REQUEST_FAIL).build().toByteArray();
            }
            reply.addCarInfo(card(device, true));
        }
        return reply.setResult(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    private User.CardInfo_new card(JsonObject device, boolean step) {
        String imei = device.get("imei").getAsString();
        int fixes = device.getAsJsonArray("fixes").size();
        int index = fixIndex.containsKey(imei) ? fixIndex.get(imei) : 0;
        if (step) {
            index = Math.min(index + 1, fixes - 1);
            fixIndex.put(imei, index);
        }
        JsonObject fix = device.getAsJsonArray("fixes").get(index).getAsJsonObject();
        JsonObject live = step ? tracks.liveFix(imei, fix) : null;
        if (live != null) {
            fix = live; // a tracked device has moved on along its route
        }
        User.CardSomeInfo_new.Builder some = User.CardSomeInfo_new.newBuilder()
                .setDevVer(device.get("dev_ver").getAsString())
                .setState(User.DevState.forNumber(device.get("state").getAsInt()))
                .setAccType(device.get("acc_type").getAsInt())
                .setGroupid(device.get("gid").getAsString())
                .setDevPhone(device.get("dev_phone").getAsString())
                .setPower(device.get("power").getAsInt())
                .setSignal(device.get("signal").getAsInt())
                .setSignalrate(device.get("signalrate").getAsInt())
                .setLat(fix.get("lat").getAsString())
                .setLon(fix.get("lon").getAsString())
                .setSpeed(fix.get("speed").getAsString())
                .setDirection(fix.get("direction").getAsInt())
                .setType(User.LocationType.forNumber(fix.get("type").getAsInt()))
                .setTime(fix.get("time").getAsString())
                .setComTime(fix.get("time").getAsString())
                .setAddr(fix.get("addr").getAsString());
        return User.CardInfo_new.newBuilder().setImei(imei)
                .setNumber(device.get("number").getAsString())
                .setDevType(device.get("dev_type").getAsString())
                .setSomeinfo(some).build();
    }

    private byte[] downAccounts(UserQuick.DownAccountInfoRequest req) {
        UserQuick.DownAccountInfoResponse.Builder reply = UserQuick.DownAccountInfoResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_FAIL).build().toByteArray();
        }
        long family = account.get("familyid").getAsLong();
        JsonObject own = store.find("sub_accounts", "id", String.valueOf(family));
        reply.setAccountInf(UserQuick.GroupAccountInfo.newBuilder().setAccountGroupId(family)
                .setAccountGroupName((own != null ? own : account).get("name").getAsString()));
        for (JsonObject group : organisations.groupsOf(family)) {
            reply.addCarInfo(groupInfo(group));
        }
        for (JsonElement s : store.list("sub_accounts")) {
            JsonObject sub = s.getAsJsonObject();
            if (!organisations.isBelow(sub, family)) {
                continue;
            }
            UserQuick.AccountNextInfo.Builder next = UserQuick.AccountNextInfo.newBuilder()
                    .setParentId(sub.get("parent_id").getAsLong())
                    .setAccountInf(UserQuick.GroupAccountInfo.newBuilder()
                            .setAccountGroupId(sub.get("id").getAsLong())
                            .setAccountGroupName(sub.get("name").getAsString()));
            for (JsonObject group : organisations.groupsOf(sub.get("id").getAsLong())) {
                next.addCarInfo(groupInfo(group));
            }
            reply.addNextInfo(next);
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    private static UserQuick.GroupCarInfo groupInfo(JsonObject group) {
        return UserQuick.GroupCarInfo.newBuilder().setGroupId(group.get("gid").getAsLong())
                .setGroupName(group.get("name").getAsString()).build();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
