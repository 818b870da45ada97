package stubs;

import static stubs.StubServers.digest;
import static stubs.StubServers.query;
import static stubs.StubServers.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Aptoide's web service (ws75.aptoide.com: app search in one store, one app by
 * package) and its APK pool (pool.apk.aptoide.com), answering from data/aptoide/: apps/*.json
 * (app records in the service's shape) and files/&lt;package&gt;.apk. Node 13 is the TV store's
 * catalog ("appstv" records only), any other node the whole catalog. A record's "stubStatus"
 * makes every request that finds it answer that status.
 */
public final class AptoideStub implements StubServers.Host {
    private static final String API = "ws75.aptoide.com";
    private static final String POOL = "pool.apk.aptoide.com";
    private static final int TV_NODES = 13;

    @Override
    public String[] names() {
        return new String[]{API, POOL};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File dir = new File(data, "aptoide");
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestHeaders().getFirst("Host").startsWith(POOL)) {
            File file = new File(dir, "files/" + path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) StubServers.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            else StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> query = query(exchange);
        JsonObject payload = new JsonObject();
        List<JsonObject> found = new ArrayList<>();
        if (path.equals("/api/7/apps/search")) {
            String[] words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            for (JsonObject app : apps(dir)) {
                String text = (string(app, "title") + " " + string(app, "packageName")).toLowerCase(Locale.ROOT);
                if (storeOf(app).equalsIgnoreCase(query.get("store_name"))
                        && Arrays.stream(words).anyMatch(word -> !word.isEmpty() && text.contains(word))) found.add(app);
            }
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
            found = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
            JsonArray items = new JsonArray();
            found.forEach(items::add);
            JsonObject list = new JsonObject();
            list.add("items", items);
            payload.add("payload", list);
        } else if (path.equals("/api/7/app/get")) {
            boolean tv = Integer.parseInt(query.getOrDefault("nodes", "0")) == TV_NODES;
            for (JsonObject app : apps(dir)) {
                if (string(app, "packageName").equals(query.get("package_name")) && (!tv || storeOf(app).equals("appstv"))) found.add(app);
            }
            if (found.isEmpty()) {
                StubServers.send(exchange, 404, "application/json", "{\"error\":\"APP-1\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject value = new JsonObject();
            value.add("value", found.get(0));
            JsonObject item = new JsonObject();
            item.add("item", value);
            payload.add("payload", item);
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServers.sendJson(exchange, found, payload);
    }

    /** The records, by file name; a record without a file path gets the pool's copy of its APK, if any. */
    private static List<JsonObject> apps(File dir) throws IOException {
        List<JsonObject> apps = StubServers.records(new File(dir, "apps"));
        for (JsonObject app : apps) {
            File apk = new File(dir, "files/" + string(app, "packageName") + ".apk");
            JsonObject main = app.has("file") ? app.getAsJsonObject("file") : null;
            if (main != null && !main.has("path") && apk.isFile()) {
                byte[] bytes = Files.readAllBytes(apk.toPath());
                main.addProperty("path", "https://" + POOL + "/" + storeOf(app) + "/" + apk.getName());
                main.addProperty("size", bytes.length);
                main.addProperty("md5", digest("MD5", bytes));
            }
        }
        return apps;
    }

    private static String storeOf(JsonObject app) {
        return app.has("store") ? string(app.getAsJsonObject("store"), "name") : "";
    }
}
