// Stand-in for the tracker platform's data (see TrackerServer): an in-memory store of accounts,
// groups, devices with their fixes, and sub-accounts, loaded from the plain data file
// tracker-data.json beside this class. Handlers read and change it; later reads see the changes.
// Dates in the file are written as on its "data_day"; loading moves them by as many days as today
// is past that day, so "today's" fixes and alarms stay today's whenever the tests run.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

public class TrackerStore {
    public static final String DEFAULT_FILE = "stubs/standin/server/tracker-data.json";

    public final JsonObject data;

    public TrackerStore(JsonObject data) {
        this.data = data;
    }

    public static TrackerStore load(String file) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(r).getAsJsonObject();
            long days = ChronoUnit.DAYS.between(LocalDate.parse(data.get("data_day").getAsString()), LocalDate.now());
            shiftDates(data, days);
            return new TrackerStore(data);
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Now on the platform's clock, Beijing time (GMT+8), as it stamps commands and mails. */
    static String platformNow() {
        return LocalDateTime.now(ZoneId.of("GMT+8")).format(TIME);
    }

    /** Moves every "yyyy-MM-dd HH:mm:ss" value under the element on by the given days. */
    private static void shiftDates(JsonElement element, long days) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement e = array.get(i);
                if (isTime(e)) {
                    array.set(i, shift(e, days));
                } else {
                    shiftDates(e, days);
                }
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (isTime(field.getValue())) {
                    field.setValue(shift(field.getValue(), days));
                } else {
                    shiftDates(field.getValue(), days);
                }
            }
        }
    }

    private static boolean isTime(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && e.getAsString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    }

    private static JsonElement shift(JsonElement e, long days) {
        return new JsonPrimitive(LocalDateTime.parse(e.getAsString(), TIME).plusDays(days).format(TIME));
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** One more than the largest value of the field in the named list: the id of a new entry. */
    public synchronized long nextId(String list, String field) {
        long max = 0;
        for (JsonElement e : list(list)) {
            max = Math.max(max, e.getAsJsonObject().get(field).getAsLong());
        }
        return max + 1;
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
