// Stand-in for the tracker platform (see TrackerServer): the self-test's data-server address
// commands. The store's "data_servers" list holds each server type's valid address (ip, port);
// cmd 213 answers the address of a type, and cmd 214 tells whether an address the app holds is one
// of them. The address is only data compared here: the app connects to no server by it.
package standin.server;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.proto.CheckIP;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckIpHandlers {
    private final TrackerStore store;
    /** Every address check (cmd 214) received, in order. */
    public final List<CheckIP.RequsetAppCheckIp> checks = new CopyOnWriteArrayList<>();

    public CheckIpHandlers(TrackerStore store) {
        this.store = store;
    }

    /** Cmd 213: the valid address of the asked server type. */
    byte[] validIp(CheckIP.RequsetAppGetValidIp req) {
        CheckIP.ResponseAppGetValidIp.Builder reply = CheckIP.ResponseAppGetValidIp.newBuilder();
        JsonObject server = store.find("data_servers", "type", String.valueOf(req.getType()));
        if (server == null) {
            return reply.setResult(CheckIP.RequestCheckResult.E_REQUEST_FAIL_CHECK).build().toByteArray();
        }
        return reply.setResult(CheckIP.RequestCheckResult.E_REQUEST_OK_CHECK).setServerIp(server.get("ip").getAsString())
                .setServerPort(server.get("port").getAsInt()).build().toByteArray();
    }

    /** Cmd 214: OK (code 0) when the address is a valid one, else 400; the address is echoed. */
    byte[] checkIp(CheckIP.RequsetAppCheckIp req) {
        checks.add(req);
        JsonObject server = store.find("data_servers", "ip", req.getServerIp());
        boolean valid = server != null && server.get("port").getAsInt() == req.getServerPort();
        return CheckIP.ResponseAppCheckIp.newBuilder()
                .setResult(valid ? CheckIP.RequestCheckResult.E_REQUEST_OK_CHECK : CheckIP.RequestCheckResult.E_REQUEST_FAIL_CHECK)
                .setCode(valid ? 0 : 400).setServerIp(req.getServerIp()).setServerPort(String.valueOf(req.getServerPort()))
                .build().toByteArray();
    }
}
