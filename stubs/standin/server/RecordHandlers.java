// Stand-in for the tracker platform (see TrackerServer): voice recording. The device that records
// is not rebuilt: an online device "records" at once, the clip it would upload is kept by name in
// the store's "records" list, and its body is made here: the AMR header and silent 5.15 kbit/s
// frames (14 bytes each, 50 a second) for the seconds asked. No audio file is kept.
package standin.server;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.SoundRecord;
import com.pellerex.zoobii.proto.User;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class RecordHandlers {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    private static final int FRAME_BYTES = 14;
    private static final byte FRAME_HEAD_515 = 0x0C;

    private final TrackerStore store;

    public RecordHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Cmd 193: the device records the seconds asked; the reply names the clip "IMEI_time.amr". */
    byte[] startRecord(SoundRecord.StartRecord req) {
        SoundRecord.StartRecordResponse.Builder reply = SoundRecord.StartRecordResponse.newBuilder();
        JsonObject device = store.find("devices", "imei", req.getImei());
        if (device == null) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEVICE_NOT_EXIST_VALUE).build().toByteArray();
        }
        if (!DeviceHandlers.online(device)) {
            return reply.setCode(User.RequestResult.E_REQUEST_DEV_OFFLINE_VALUE).build().toByteArray();
        }
        String name = req.getImei() + "_"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ".amr";
        JsonObject clip = new JsonObject();
        clip.addProperty("imei", req.getImei());
        clip.addProperty("indexname", name);
        clip.addProperty("seconds", req.getTimeSecond());
        store.list("records").add(clip);
        return reply.setCode(User.RequestResult.E_REQUEST_OK_VALUE).setIndexname(name).build().toByteArray();
    }

    /** Cmd 195: the clip of that name; an empty body when there is none. */
    byte[] dataRecord(SoundRecord.DataRecord req) {
        JsonObject clip = store.find("records", "indexname", req.getIndexname());
        if (clip == null) {
            return new byte[0];
        }
        int frames = clip.get("seconds").getAsInt() * 50;
        byte[] body = new byte[AMR_HEADER.length + frames * FRAME_BYTES];
        System.arraycopy(AMR_HEADER, 0, body, 0, AMR_HEADER.length);
        for (int i = 0; i < frames; i++) {
            body[AMR_HEADER.length + i * FRAME_BYTES] = FRAME_HEAD_515;
        }
        return body;
    }
}
