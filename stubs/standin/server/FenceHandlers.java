// Stand-in for the tracker platform (see TrackerServer): a device's geofences, kept in the store's
// "fences" list keyed by imei. Each fence has its id (fid), name, type (0 circle, 1 region,
// 2 polygon), alarm (0 in, 1 out, 2 both, 3 off), a circle's lat/lon/radius, a region's city and
// a polygon's points (fencedata, as the app writes it).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.User;

import java.util.ArrayList;
import java.util.List;

public class FenceHandlers {
    private final TrackerStore store;

    public FenceHandlers(TrackerStore store) {
        this.store = store;
    }

    private boolean noDevice(String imei) {
        return store.find("devices", "imei", imei) == null;
    }

    private JsonObject fence(String imei, long fid) {
        for (JsonElement e : store.list("fences")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("imei").getAsString().equals(imei) && f.get("fid").getAsLong() == fid) {
                return f;
            }
        }
        return null;
    }

    /** Cmd 166: the device's fences. */
    byte[] list(User.GetFenceRequset req) {
        User.GetFenceResponse.Builder reply = User.GetFenceResponse.newBuilder();
        if (noDevice(req.getDevicesImei())) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        for (JsonElement e : store.list("fences")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.get("imei").getAsString().equals(req.getDevicesImei())) {
                continue;
            }
            reply.addFenceInfo(User.FenceInfo.newBuilder()
                    .setFid(f.get("fid").getAsInt())
                    .setName(f.get("name").getAsString())
                    .setType(User.FenceType.forNumber(f.get("type").getAsInt()))
                    .setAlarm(f.get("alarm").getAsInt())
                    .setFencesex(User.Fencesud.newBuilder()
                            .setLat(f.get("lat").getAsString()).setLon(f.get("lon").getAsString())
                            .setRadius(f.get("radius").getAsInt()).setCity(f.get("city").getAsString()))
                    .setFencedata(f.get("fencedata").getAsString()));
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 167: stores the new fence under the next free id. */
    byte[] add(User.RequsetAddFence req) {
        User.ResponseFenceSet.Builder reply = User.ResponseFenceSet.newBuilder();
        if (noDevice(req.getImei())) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST).build().toByteArray();
        }
        JsonObject f = new JsonObject();
        f.addProperty("imei", req.getImei());
        f.addProperty("fid", store.nextId("fences", "fid"));
        set(f, req.getName(), req.getType().getNumber(), req.getFenceType(), req.getFenceex(), req.getFence());
        synchronized (store) {
            store.list("fences").add(f);
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    /** Cmd 165: replaces what the app edits of a fence. */
    byte[] update(User.SetFenceInfoRequest req) {
        User.SetFenceInfoResponse.Builder reply = User.SetFenceInfoResponse.newBuilder();
        User.FenceInfo info = req.getFenceInfo();
        JsonObject f = fence(req.getImei(), info.getFid());
        if (f == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DATA_NOT_EXIST).build().toByteArray();
        }
        set(f, info.getName(), info.getType().getNumber(), info.getAlarm(), info.getFencesex(), info.getFencedata());
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }

    private static void set(JsonObject f, String name, int type, int alarm, User.Fencesud shape, String points) {
        f.addProperty("name", name);
        f.addProperty("type", type);
        f.addProperty("alarm", alarm);
        f.addProperty("lat", shape.getLat());
        f.addProperty("lon", shape.getLon());
        f.addProperty("radius", shape.getRadius());
        f.addProperty("city", shape.getCity());
        f.addProperty("fencedata", points);
    }

    /** Cmd 168: removes the listed fences of the device. */
    byte[] delete(User.OffFenceRequest req) {
        User.OffFenceResponse.Builder reply = User.OffFenceResponse.newBuilder();
        List<JsonObject> gone = new ArrayList<>();
        for (long fid : req.getFidIdList()) {
            JsonObject f = fence(req.getImei(), fid);
            if (f == null) {
                return reply.setCode(User.RequestResult.E_REQUEST_DATA_NOT_EXIST).build().toByteArray();
            }
            gone.add(f);
        }
        synchronized (store) {
            for (JsonObject f : gone) {
                store.list("fences").remove(f);
            }
        }
        return reply.setCode(User.RequestResult.E_REQUEST_OK).build().toByteArray();
    }
}
