package stubs;

import static stubs.StubServers.digest;
import static stubs.StubServers.query;
import static stubs.StubServers.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stand-in for Appteka's API (appteka.store): answers from <data>/appteka/, one JSON file per app (its search entry with "meta", "translation", "security", "apk", "fail") and its APK. */
public final class ApptekaStub implements StubServers.Host {
    private static final String[] DETAILS_ONLY = {"meta", "translation", "security", "apk", "fail"};

    @Override
    public String[] names() {
        return new String[]{"appteka.store"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File dir = new File(data, "appteka");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        List<JsonObject> found = new ArrayList<>();
        JsonObject result = new JsonObject();
        if (path.equals("/api/1/apps/search")) {
            String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            JsonArray entries = new JsonArray();
            for (JsonObject app : apps(dir)) {
                if (string(app, "label").toLowerCase(Locale.ROOT).contains(text)
                        || string(app, "package").toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(app);
                    entries.add(info(app, dir));
                }
            }
            result.add("entries", entries);
        } else if (path.equals("/api/1/apps/info")) {
            for (JsonObject app : apps(dir)) {
                if (string(app, "app_id").equals(query.get("app_id"))) found.add(app);
            }
            if (found.isEmpty()) {
                StubServers.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject app = found.get(0);
            JsonObject info = info(app, dir);
            File apk = apk(app, dir);
            if (apk != null) info.addProperty("sha1", digest("SHA-1", Files.readAllBytes(apk.toPath())));
            result.add("info", info);
            for (String key : new String[]{"meta", "translation", "security"}) {
                if (app.has(key)) result.add(key, app.get(key));
            }
            if (apk != null) result.addProperty("link", "https://appteka.store/files/" + apk.getName());
            result.addProperty("url", "https://appteka.store/app/" + string(app, "app_id"));
        } else if (path.startsWith("/files/")) {
            File apk = new File(dir, path.substring("/files/".length()));
            if (apk.isFile() && apk.getParentFile().equals(dir)) {
                StubServers.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        } else {
            StubServers.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (JsonObject app : found) {
            if (app.has("fail") && app.get("fail").getAsBoolean()) {
                StubServers.send(exchange, 500, "text/plain", ("failing: " + string(app, "package")).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The apps of the data folder, in file name order. */
    private static List<JsonObject> apps(File dir) throws IOException {
        return StubServers.records(dir);
    }

    /** The app's entry fields; "size" is its file's where it has one. */
    private static JsonObject info(JsonObject app, File dir) {
        JsonObject info = app.deepCopy();
        for (String key : DETAILS_ONLY) info.remove(key);
        File apk = apk(app, dir);
        if (apk != null) info.addProperty("size", apk.length());
        return info;
    }

    private static File apk(JsonObject app, File dir) {
        File apk = new File(dir, string(app, "apk"));
        return app.has("apk") && apk.isFile() ? apk : null;
    }
}
