// Stand-in for the tracker platform's data (see TrackerServer): an in-memory store of accounts,
// groups, devices with their fixes, and sub-accounts, loaded from the plain data file
// tracker-data.json beside this class. Handlers read and change it; later reads see the changes.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TrackerStore {
    public static final String DEFAULT_FILE = "stubs/standin/server/tracker-data.json";

    public final JsonObject data;

    public TrackerStore(JsonObject data) {
        this.data = data;
    }

    public static TrackerStore load(String file) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            return new TrackerStore(new JsonParser().parse(r).getAsJsonObject());
        }
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The first entry of the named list whose field equals the value, or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
