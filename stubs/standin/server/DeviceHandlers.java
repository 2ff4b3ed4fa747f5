// Stand-in for the tracker platform (see TrackerServer): the commands that change a device's record,
// its settings and its group. Settings are kept per device under "settings" in the store.
package standin.server;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

public class DeviceHandlers {
    private final TrackerStore store;

    public DeviceHandlers(TrackerStore store) {
        this.store = store;
    }

    /** The device's settings, made empty on first use. */
    JsonObject settings(JsonObject device) {
        if (!device.has("settings")) {
            device.add("settings", new JsonObject());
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
        if (group == null || group.get("familyid").getAsLong() != req.getFamilyid()) {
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
}
