/*
 * Stand-in for the app's backend server, which cannot be had here: a small HTTP server on a loopback
 * port that answers the app's form posts (login, heat map, nearby drivers, trajectory) from the JSON
 * data files in one folder (stubs/backend/data by default), read anew on every request, and serves
 * the update file named in version.json under /download/.
 * Run: java -cp <test class path> backend.BackendServer PORT [DATA_DIR] (README: Stand-ins)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public class BackendServer {

    private static final double NEARBY_KM = 5;

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> account

    public BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/dservice/login", ex -> reply(ex, login(form(ex))));
        route("/api/dservice/getHeatMapList", this::heatMap);
        route("/api/dservice/getNearbyDriverPosition", (form, account) -> nearbyDrivers(form));
        route("/api/dservice/getDriverTrajectory", (form, account) -> trajectory(account));
        server.createContext("/download/", this::download);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        System.out.println("backend at " + new BackendServer(Integer.parseInt(args[0]), data).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A route that needs a token that login gave out. */
    private void route(String path, BiFunction<Map<String, String>, String, JsonElement> handler) {
        server.createContext(path, ex -> {
            Map<String, String> form = form(ex);
            String account = form.get("token") == null ? null : tokens.get(form.get("token"));
            reply(ex, account == null ? answer(false, "-99", "请先登录", null) : answer(true, "0", "ok", handler.apply(form, account)));
        });
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            if (text(user, "account").equals(form.get("account")) && text(user, "password").equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, text(user, "account"));
                JsonObject version = read("version.json").getAsJsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("cid", text(user, "cid"));
                data.addProperty("driver_sercenter_advert_switch", text(user, "advert_switch"));
                data.addProperty("ds_center_client_version", version.has("version") ? text(version, "version") : "");
                data.addProperty("ds_center_client_download_url", url() + "/download/" + text(version, "file"));
                return answer(true, "0", "ok", data);
            }
        }
        return answer(false, "1", "账号或密码错误", null);
    }

    private JsonElement heatMap(Map<String, String> form, String account) {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("heatmap.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (text(p, "type").equals(form.get("td_type")) && sameNumbers(text(p, "date"), form.get("td_date"), "-")
                    && sameNumbers(text(p, "time"), form.get("td_time_key"), ":")) {
                out.add(pick(p, "lat", "lng"));
            }
        }
        return out;
    }

    private JsonElement nearbyDrivers(Map<String, String> form) {
        double lat = Double.parseDouble(form.get("lat"));
        double lng = Double.parseDouble(form.get("lng"));
        JsonArray out = new JsonArray();
        for (JsonElement e : read("drivers.json").getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            if (distanceKm(lat, lng, d.get("lat").getAsDouble(), d.get("lng").getAsDouble()) <= NEARBY_KM) {
                out.add(pick(d, "lat", "lng", "angle"));
            }
        }
        return out;
    }

    private JsonElement trajectory(String account) {
        JsonElement points = read("trajectories.json").getAsJsonObject().get(account);
        return points == null ? new JsonArray() : points;
    }

    private void download(HttpExchange ex) throws IOException {
        File file = new File(dataDir, ex.getRequestURI().getPath().substring("/download/".length()));
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    /** "2026-1-5" equals "2026-01-05", and "9:30" equals "09:30". */
    private static boolean sameNumbers(String a, String b, String separator) {
        if (b == null) return false;
        try {
            return Arrays.equals(Arrays.stream(a.split(separator)).mapToInt(Integer::parseInt).toArray(),
                    Arrays.stream(b.split(separator)).mapToInt(Integer::parseInt).toArray());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) out.add(key, from.get(key));
        return out;
    }

    private static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static JsonObject answer(boolean success, String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private JsonElement read(String name) {
        try {
            return new Gson().fromJson(Files.readString(new File(dataDir, name).toPath()), JsonElement.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
