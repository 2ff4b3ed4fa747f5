// Stand-in for the tracker platform (see TrackerServer): the commands that add a device, read and change
// its record, its settings and its group. Settings are kept per device under "settings" in the store,
// starting from the device's entry in the data file's "device_settings".
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceHandlers {
    private final TrackerStore store;

    public DeviceHandlers(TrackerStore store) {
        this.store = store;
    }

    /** The device's settings: on first use its entry in "device_settings" (the demo defaults), or empty. */
    JsonObject settings(JsonObject device) {
        if (!device.has("settings")) {
            JsonObject defaults = store.find("device_settings", "imei", device.get("imei").getAsString());
            device.add("settings", defaults != null ? defaults : new JsonObject());
        }
        return device.getAsJsonObject("settings");
    }

    static boolean online(JsonObject device) {
        return device.get("state").getAsInt() != User.DevState.DEV_OFFLINE_VALUE;
    }

    /**
     * Cmd 164: stores each field the request sets. Device parameters (someinfo1) go to the device,
     * so an offline device refuses them; car and owner data are the platform's own.
     */
    byte[] setSomeInfo(User.SetDeviceSomeInfoRequest req) {
        User.SetDeviceSomeInfoResponse.Builder reply = User.SetDeviceSomeInfoResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject settings = settings(device);
        if (req.hasSomeinfo1()) {
            if (!online(device)) {
                return reply.setCode(User.RequestResult.E_REQUEST_DEV_OFFLINE).build().toByteArray();
            }
            User.SetDeviceSomeInfo info = req.getSomeinfo1();
            if (info.hasPhonebook()) settings.addProperty("phonebook", info.getPhonebook());
            if (info.hasSpeedvalue()) settings.addProperty("speedvalue", info.getSpeedvalue());
            if (info.hasDelicacy()) settings.addProperty("delicacy", info.getDelicacy());
            if (info.hasLocinterval()) settings.addProperty("locinterval", info.getLocinterval());
            if (info.hasShakevalue()) settings.addProperty("shakevalue", info.getShakevalue());
            if (info.hasLowpower()) settings.addProperty("lowpower", info.getLowpower());
            if (info.hasFencealarm()) settings.addProperty("fencealarm", info.getFencealarm());
            if (info.hasIndicatorLight()) settings.addProperty("indicator_light", info.getIndicatorLight());
            if (info.hasOutalarm()) settings.addProperty("outalarm", info.getOutalarm());
            if (info.hasDropalarm()) settings.addProperty("dropalarm", info.getDropalarm());
        }
        if (req.hasSomeinfo2()) {
            User.DeviceCarInfo car = req.getSomeinfo2();
            if (car.hasNumber()) device.addProperty("number", car.getNumber());
            if (car.hasSim()) device.addProperty("dev_phone", car.getSim());
            if (car.hasCenterPhone()) settings.addProperty("center_phone", car.getCenterPhone());
            if (car.hasCarType()) settings.addProperty("car_type", car.getCarType());
            if (car.hasEngineNum()) settings.addProperty("engine_num", car.getEngineNum());
            if (car.hasFrameNum()) settings.addProperty("frame_num", car.getFrameNum());
            if (car.hasInsurance()) settings.addProperty("insurance", car.getInsurance());
            if (car.hasYearCheck()) settings.addProperty("year_check", car.getYearCheck());
        }
        if (req.hasOwninfo()) {
            User.UserOwnInfo owner = req.getOwninfo();
            if (owner.hasCaruser()) settings.addProperty("caruser", owner.getCaruser());
            if (owner.hasUserphone()) settings.addProperty("userphone", owner.getUserphone());
            if (owner.hasUsercer()) settings.addProperty("usercer", owner.getUsercer());
            if (owner.hasUseraddr()) settings.addProperty("useraddr", owner.getUseraddr());
            if (owner.hasUserunit()) settings.addProperty("userunit", owner.getUserunit());
            if (owner.hasUsermail()) settings.addProperty("usermail", owner.getUsermail());
            if (owner.hasUsersex()) settings.addProperty("usersex", owner.getUsersex());
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 154: puts the listed devices into the group. */
    byte[] addDevicesToGroup(UserQuick.GroupAddDevicesRequest req) {
        UserQuick.GroupAddDevicesResponse.Builder reply = UserQuick.GroupAddDevicesResponse.newBuilder();
        JsonObject group = store.find("groups", "gid", String.valueOf(req.getGid()));
        if (group == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST).build().toByteArray();
        }
        for (UserQuick.DeviceInfo info : req.getInfoList()) {
            JsonObject device = store.find("devices", "imei", info.getImei());
            if (device == null) {
                return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
            }
            device.addProperty("gid", req.getGid());
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 181: the device's record, its owner and car data, and the fix it is at. */
    byte[] deviceInfo(UserQuick.GetCardUserInfoRequest req, Map<String, Integer> fixIndex) {
        UserQuick.GetCardUserInfoResponse.Builder reply = UserQuick.GetCardUserInfoResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject s = settings(device);
        Integer index = fixIndex.get(req.getImei());
        JsonObject fix = device.getAsJsonArray("fixes").get(index == null ? 0 : index).getAsJsonObject();
        UserQuick.CardUserInfo info = UserQuick.CardUserInfo.newBuilder().setImei(req.getImei())
                .setNum(device.get("number").getAsString()).setDevphone(device.get("dev_phone").getAsString())
                .setDevtype(device.get("dev_type").getAsString()).setAccType(device.get("acc_type").getAsInt())
                .setDevname(text(s, "caruser", "")).setUserphone(text(s, "userphone", ""))
                .setUsersex(text(s, "usersex", "0")).setUsercer(text(s, "usercer", ""))
                .setDevaddr(text(s, "useraddr", "")).setUserunit(text(s, "userunit", ""))
                .setUsermail(text(s, "usermail", "")).setCarType(text(s, "car_type", ""))
                .setEnginenum(text(s, "engine_num", "")).setFramenum(text(s, "frame_num", ""))
                .setInsurance(text(s, "insurance", "")).setYearcheck(text(s, "year_check", ""))
                .setTime(fix.get("time").getAsString()).setSpeed(fix.get("speed").getAsString())
                .setAddr(fix.get("addr").getAsString()).build();
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).setInfo(info).build().toByteArray();
    }

    /**
     * Cmd 23: the device joins the first group of the account's family (cmd 154 then moves it). It has
     * not reported yet: offline, with no position. The platform's fleet model stands for its type.
     */
    byte[] addDevice(User.AddDeviceRequest req) {
        User.AddDeviceResponse.Builder reply = User.AddDeviceResponse.newBuilder();
        JsonObject account = store.find("accounts", "account", req.getAccount());
        if (account == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_INVALID_ACCOUNT).build().toByteArray();
        }
        if (store.find("devices", "imei", req.getImei()) != null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_EXIST).build().toByteArray();
        }
        JsonObject group = store.find("groups", "familyid", account.get("familyid").getAsString());
        JsonObject fix = new JsonObject();
        fix.addProperty("lat", "0");
        fix.addProperty("lon", "0");
        fix.addProperty("speed", "0");
        fix.addProperty("direction", 0);
        fix.addProperty("type", 0);
        fix.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        fix.addProperty("addr", "");
        JsonObject device = new JsonObject();
        device.addProperty("imei", req.getImei());
        device.addProperty("number", req.getNumber());
        device.addProperty("dev_type", "A6");
        device.addProperty("dev_ver", "A6");
        device.addProperty("gid", group.get("gid").getAsLong());
        device.addProperty("state", User.DevState.DEV_OFFLINE_VALUE);
        device.addProperty("acc_type", 0);
        device.addProperty("dev_phone", req.getPhone());
        device.addProperty("power", 0);
        device.addProperty("signal", 0);
        device.addProperty("signalrate", 0);
        device.add("fixes", new JsonArray());
        device.getAsJsonArray("fixes").add(fix);
        store.list("devices").add(device);
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 5: a new number (plate) and SIM phone. Success on this command is code 1. */
    byte[] changeDevice(User.RequsetChangeCardNum req) {
        User.ResponseChangeCardNum.Builder reply = User.ResponseChangeCardNum.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getDevicesImei());
        if (device == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        device.addProperty("number", req.getNumber());
        device.addProperty("dev_phone", req.getPhone());
        return reply.setCode(User.RequestResult.E_REQUEST_CHANGE_OK).build().toByteArray();
    }

    /** The quiet window's ends when none is set. */
    private static final String NO_WINDOW = "00:00:00";

    /**
     * Cmd 183: the alarm switches as the device's settings hold them (one setting per switch, named as
     * cmds 164, 189 and 174 store it). A switch nobody set is off, in the app's own encoding of off.
     */
    byte[] pushState(User.GetpushstateInfoRequest req) {
        User.GetpushstateInfoResponse.Builder reply = User.GetpushstateInfoResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject s = settings(device);
        return reply.setCode(User.RequestResult.E_REQUEST_OK).setData(User.PushstateInfo.newBuilder()
                .setShock(number(s, "shakevalue", 0)).setLowpower(number(s, "lowpower", 1))
                .setFence(number(s, "fencealarm", 3)).setOutalarm(number(s, "outalarm", 1))
                .setD3(number(s, "indicator_light", 0)).setSpeeding(number(s, "speedvalue", 0))
                .setDropalarm(number(s, "dropalarm", 1))
                .setStarttime(text(s, "start_time", NO_WINDOW)).setEndtime(text(s, "end_time", NO_WINDOW))
                .setSmsswitch(number(s, "smsswitch", 0)).setPhoneswitch(number(s, "phoneswitch", 0))
                .setCloseswitch(number(s, "closeswitch", 0)).setOpenswitch(number(s, "openswitch", 0))
                .setMoveswitch(number(s, "moveswitch", 0)).setOffswitch(number(s, "offswitch", 0)))
                .build().toByteArray();
    }

    /** Cmd 189: the platform's notices (SMS, call, power off and on, move, offline). */
    byte[] setAlarmSwitches(User.Set_alarm_switch_Request req) {
        User.SetpushstateInfoResponse.Builder reply = User.SetpushstateInfoResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject s = settings(device);
        s.addProperty("smsswitch", req.getSmsswitch());
        s.addProperty("phoneswitch", req.getPhoneswitch());
        s.addProperty("closeswitch", req.getCloseswitch());
        s.addProperty("openswitch", req.getOpenswitch());
        s.addProperty("moveswitch", req.getMoveswitch());
        s.addProperty("offswitch", req.getOffswitch());
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 174: the window in which alarms are pushed (both ends 00:00:00: no window). */
    byte[] setAlarmTime(UserQuick.SetAlarmTimeRequest req) {
        UserQuick.SetAlarmTimeResponse.Builder reply = UserQuick.SetAlarmTimeResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        settings(device).addProperty("start_time", req.getStartTime());
        settings(device).addProperty("end_time", req.getEndTime());
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 182: the parameters the screen edits, as cmd 164 stored them. */
    byte[] settingParams(User.GetSetingparamInfoRequest req) {
        User.GetSetingparamInfoResponse.Builder reply = User.GetSetingparamInfoResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject s = settings(device);
        return reply.setCode(User.RequestResult.E_REQUEST_OK).setData(User.SetingparamInfo.newBuilder()
                .setImei(req.getImei()).setNum(device.get("number").getAsString())
                .setSim(device.get("dev_phone").getAsString()).setPhonebook(phoneList(text(s, "phonebook", "")))
                .setSpeeding(number(s, "speedvalue", 0)).setDelicacy(number(s, "delicacy", 0))
                .setCenterPhone(text(s, "center_phone", ""))).build().toByteArray();
    }

    /** The app sends the phone book as a JSON array; the screen reads a comma list. */
    private static String phoneList(String stored) {
        if (!stored.startsWith("[")) {
            return stored;
        }
        List<String> phones = new ArrayList<>();
        for (JsonElement phone : new JsonParser().parse(stored).getAsJsonArray()) {
            phones.add(phone.getAsString());
        }
        return String.join(",", phones);
    }

    private static String text(JsonObject settings, String key, String otherwise) {
        return settings.has(key) ? settings.get(key).getAsString() : otherwise;
    }

    private static int number(JsonObject settings, String key, int otherwise) {
        return settings.has(key) ? settings.get(key).getAsInt() : otherwise;
    }
}
