// Stand-in for the tracker platform (see TrackerServer): the commands of a vehicle's route. Each
// device's recorded fixes are kept per day in the store's "tracks" list (keyed by imei); cmd 136
// answers the fixes of a time range with the mileage they add up to, and cmd 208 switches a
// device to temporary tracking, during which each refresh (cmd 180) moves it on along its route.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final TrackerStore store;
    /** Every route query (cmd 136) received, in order, so a test sees what the app asked for. */
    public final List<User.TrackQueryRequest> trackQueries = new CopyOnWriteArrayList<>();
    /** Every temporary-tracking order (cmd 208) received, in order. */
    public final List<UserQuick.TemporaryTrackingControlRequset> trackingOrders = new CopyOnWriteArrayList<>();
    /** Per tracked device, the index of the route fix it reported last. */
    private final Map<String, Integer> liveIndex = new HashMap<>();

    public TrackHandlers(TrackerStore store) {
        this.store = store;
    }

    /** The recorded fixes of a device, oldest first (an empty list when it has none). */
    private List<JsonObject> fixes(String imei) {
        List<JsonObject> fixes = new ArrayList<>();
        JsonObject track = store.find("tracks", "imei", imei);
        if (track != null) {
            for (JsonElement fix : track.getAsJsonArray("fixes")) {
                fixes.add(fix.getAsJsonObject());
            }
        }
        return fixes;
    }

    /** Cmd 136: the device's fixes from start to end time, and the metres driven between them. */
    byte[] trackQuery(User.TrackQueryRequest req) {
        trackQueries.add(req);
        User.TrackQueryResponse.Builder reply = User.TrackQueryResponse.newBuilder();
        if (store.find("devices", "imei", req.getImei()) == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        LocalDateTime start = LocalDateTime.parse(req.getStartTime(), TIME);
        LocalDateTime end = LocalDateTime.parse(req.getEndTime(), TIME);
        double metres = 0;
        JsonObject last = null;
        for (JsonObject fix : fixes(req.getImei())) {
            LocalDateTime time = LocalDateTime.parse(fix.get("time").getAsString(), TIME);
            if (time.isBefore(start) || time.isAfter(end)) {
                continue;
            }
            int type = fix.get("type").getAsInt();
            reply.addData(User.LocationData.newBuilder().setTime(fix.get("time").getAsString())
                    .setAddr(fix.get("addr").getAsString()).setType(User.LocationType.forNumber(type))
                    .setLat(fix.get("lat").getAsString()).setLon(fix.get("lon").getAsString())
                    .setGpsSpeed(fix.get("speed").getAsString()));
            // Base-station fixes (0 and 3) are only a cell's position: the mileage leaves them out.
            if (type != 0 && type != 3) {
                if (last != null) {
                    metres += distance(last, fix);
                }
                last = fix;
            }
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).setDstDis(Math.round(metres)).build().toByteArray();
    }

    /** Great-circle distance in metres between two fixes. */
    static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(b.get("lon").getAsDouble() - a.get("lon").getAsDouble()) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /**
     * Cmd 208: the device reports every interval for the effective seconds; the store keeps until
     * when ("temp_tracking", keyed by imei). Only a device that is online can be told.
     */
    byte[] tempTracking(UserQuick.TemporaryTrackingControlRequset req) {
        trackingOrders.add(req);
        UserQuick.TemporaryTrackingControlResponse.Builder reply = UserQuick.TemporaryTrackingControlResponse.newBuilder();
        for (String imei : req.getImeiList()) {
            JsonObject device = store.find("devices", "imei", imei);
            if (device == null) {
                return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
            }
            if (!DeviceHandlers.online(device)) {
                return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_DEV_OFFLINE).build().toByteArray();
            }
        }
        if (!store.data.has("temp_tracking")) {
            store.data.add("temp_tracking", new JsonObject());
        }
        for (String imei : req.getImeiList()) {
            JsonObject tracking = new JsonObject();
            tracking.addProperty("interval", req.getIntervalTime());
            tracking.addProperty("seconds", req.getEffectiveTime());
            tracking.addProperty("until", LocalDateTime.now().plusSeconds(req.getEffectiveTime()).format(TIME));
            store.data.getAsJsonObject("temp_tracking").add(imei, tracking);
            liveIndex.remove(imei);
        }
        return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_OK).build().toByteArray();
    }

    /**
     * While a device is tracked, each refresh (cmd 180) answers its next recorded fix after the one
     * it last reported (at first, after the given fix); null when it is not tracked.
     */
    JsonObject liveFix(String imei, JsonObject current) {
        JsonObject tracked = store.data.has("temp_tracking")
                ? store.data.getAsJsonObject("temp_tracking").getAsJsonObject(imei) : null;
        List<JsonObject> fixes = fixes(imei);
        if (tracked == null || fixes.isEmpty()
                || LocalDateTime.now().isAfter(LocalDateTime.parse(tracked.get("until").getAsString(), TIME))) {
            return null;
        }
        Integer index = liveIndex.get(imei);
        if (index == null) {
            index = 0;
            while (index < fixes.size() - 1
                    && fixes.get(index).get("time").getAsString().compareTo(current.get("time").getAsString()) <= 0) {
                index++;
            }
        } else {
            index = Math.min(index + 1, fixes.size() - 1);
        }
        liveIndex.put(imei, index);
        return fixes.get(index);
    }
}
