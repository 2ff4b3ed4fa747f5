// Stand-in for Google's Geocoding and Geolocation web services (maps.google.com and
// www.googleapis.com, HTTPS port 443), which can't be had here. The hosts file maps both names to
// this machine; the server binds where they resolve (port 443 needs root, as the tests run) and
// shows the certificate in google.keystore beside this file (made once with keytool for both
// names, valid 2000-2147). The same file holds that certificate as a trusted entry and is the test
// JVM's trust store (javax.net.ssl.trustStore in the pom's surefire argLine).
// Reverse geocoding answers the address of the nearest fix the tracker data knows; geolocation the
// position of the cell towers and Wi-Fi points it was sent, from the data file's "geolocation" table.
package standin.google;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.server.TrackerStore;

public class GoogleWebServices {
    public static final String KEYSTORE = "stubs/standin/google/google.keystore";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final TrackerStore store;
    /** Every geolocation request body received, in order, so a test sees what the app sent. */
    public final List<JsonObject> geolocations = new CopyOnWriteArrayList<>();
    private final List<HttpsServer> servers = new ArrayList<>();

    public GoogleWebServices(TrackerStore store) throws IOException, GeneralSecurityException {
        this.store = store;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        Set<InetAddress> addresses = new LinkedHashSet<>();
        addresses.add(InetAddress.getByName("maps.google.com"));
        addresses.add(InetAddress.getByName("www.googleapis.com"));
        for (InetAddress address : addresses) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            servers.add(server);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, reverseGeocode(exchange)));
            server.createContext("/geolocation/v1/geolocate", exchange -> answer(exchange, geolocate(exchange)));
            server.start();
        }
    }

    public void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
    }

    private static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        int status = reply.has("error") ? reply.getAsJsonObject("error").get("code").getAsInt() : 200;
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET ?latlng=LAT,LNG: the address of the fix nearest to that point. */
    private JsonObject reverseGeocode(HttpExchange exchange) {
        // Google's Geocoding API refuses a request without a valid key and answers from its own
        // map data, often with several results. Here the key, language and every parameter but
        // latlng are ignored. The reply holds at most one result, with only formatted_address and
        // geometry.location, taken from the closest stored fix however far away it lies.
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        reply.add("results", results);
        double lat;
        double lng;
        try {
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
            String latlng = query.replaceAll("^.*latlng=([^&]*).*$", "$1");
            lat = Double.parseDouble(latlng.split(",")[0].trim());
            lng = Double.parseDouble(latlng.split(",")[1].trim());
        } catch (RuntimeException | IOException e) {
            reply.addProperty("status", "INVALID_REQUEST");
            return reply;
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (String list : new String[] {"devices", "tracks"}) {
            for (JsonElement owner : store.list(list)) {
                for (JsonElement f : owner.getAsJsonObject().getAsJsonArray("fixes")) {
                    JsonObject fix = f.getAsJsonObject();
                    // A base-station fix may carry the raw cell data instead of an address.
                    if (fix.get("addr").getAsString().startsWith("&")) {
                        continue;
                    }
                    double distance = metres(lat, lng, fix.get("lat").getAsDouble(), fix.get("lon").getAsDouble());
                    if (distance < best) {
                        best = distance;
                        nearest = fix;
                    }
                }
            }
        }
        if (nearest == null) {
            reply.addProperty("status", "ZERO_RESULTS");
            return reply;
        }
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", nearest.get("addr").getAsString());
        JsonObject location = new JsonObject();
        location.addProperty("lat", nearest.get("lat").getAsDouble());
        location.addProperty("lng", nearest.get("lon").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        results.add(result);
        reply.addProperty("status", "OK");
        return reply;
    }

    /**
     * POST {cellTowers: [...], wifiAccessPoints: [...]}: the mean position of the towers and
     * access points the table knows, with the accuracy of the coarser kind found; 404 when none.
     */
    private JsonObject geolocate(HttpExchange exchange) throws IOException {
        // The real Geolocation API also needs a key, and with considerIp left at its default it
        // falls back to the caller's IP address when no tower or access point matches. Here both
        // are ignored, and no match gives 404 instead.
        JsonObject request;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new JsonParser().parse(in).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "parseError");
        }
        geolocations.add(request);
        JsonObject table = store.data.getAsJsonObject("geolocation");
        double lat = 0;
        double lng = 0;
        int found = 0;
        int accuracy = 0;
        if (request.has("cellTowers")) {
            for (JsonElement t : request.getAsJsonArray("cellTowers")) {
                JsonObject tower = t.getAsJsonObject();
                for (JsonElement c : table.getAsJsonArray("cells")) {
                    JsonObject cell = c.getAsJsonObject();
                    if (cell.get("mcc").getAsInt() == tower.get("mobileCountryCode").getAsInt()
                            && cell.get("mnc").getAsInt() == tower.get("mobileNetworkCode").getAsInt()
                            && cell.get("lac").getAsInt() == tower.get("locationAreaCode").getAsInt()
                            && cell.get("cid").getAsInt() == tower.get("cellId").getAsInt()) {
                        lat += cell.get("lat").getAsDouble();
                        lng += cell.get("lng").getAsDouble();
                        found++;
                        // Accuracy here is a fixed radius for each kind, 800 m for a matched cell
                        // and 40 m for Wi-Fi, not an estimate as Google gives. A single matched
                        // access point is enough, where the real service wants at least two.
                        accuracy = Math.max(accuracy, 800);
                    }
                }
            }
        }
        if (request.has("wifiAccessPoints")) {
            for (JsonElement w : request.getAsJsonArray("wifiAccessPoints")) {
                String mac = w.getAsJsonObject().get("macAddress").getAsString();
                for (JsonElement a : table.getAsJsonArray("wifi")) {
                    JsonObject point = a.getAsJsonObject();
                    if (point.get("mac").getAsString().equalsIgnoreCase(mac)) {
                        lat += point.get("lat").getAsDouble();
                        lng += point.get("lng").getAsDouble();
                        found++;
                        accuracy = Math.max(accuracy, 40);
                    }
                }
            }
        }
        if (found == 0) {
            return error(404, "notFound");
        }
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat / found);
        location.addProperty("lng", lng / found);
        JsonObject reply = new JsonObject();
        reply.add("location", location);
        reply.addProperty("accuracy", accuracy);
        return reply;
    }

    private static JsonObject error(int code, String reason) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "geolocation");
        detail.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", reason);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double sinLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        double h = sinLat * sinLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sinLng * sinLng;
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
