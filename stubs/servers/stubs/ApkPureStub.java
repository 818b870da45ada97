package stubs;

import static stubs.StubServers.digest;
import static stubs.StubServers.query;
import static stubs.StubServers.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for APKPure's API (tapi.pureapk.com: search, update check) and its downloads
 * (download.pureapk.com), answering from data/apkpure/: apps/*.json (app records in the API's
 * shape; "ad": true makes a record an ad) and files/&lt;package&gt;.apk. A search answers a top
 * group (the ads found, then the first app found) and then one group per record found; the update
 * check answers each record asked about whose version code is above the one given. A record's
 * "stubStatus" makes every request that finds it answer that status.
 */
public final class ApkPureStub implements StubServers.Host {
    private static final String API = "tapi.pureapk.com";
    private static final String DOWNLOAD = "download.pureapk.com";

    @Override
    public String[] names() {
        return new String[]{API, DOWNLOAD};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File dir = new File(data, "apkpure");
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestHeaders().getFirst("Host").startsWith(DOWNLOAD)) {
            File file = new File(dir, "files/" + path.substring(path.lastIndexOf('/') + 1) + ".apk");
            if (file.isFile()) StubServers.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            else StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject answer = new JsonObject();
        List<JsonObject> found = new ArrayList<>();
        if (path.equals("/v3/search_query_new")) {
            String[] words = query(exchange).getOrDefault("key", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            for (JsonObject app : apps(dir)) {
                String text = (string(app, "label") + " " + string(app, "package_name")).toLowerCase(Locale.ROOT);
                if (Arrays.stream(words).anyMatch(word -> !word.isEmpty() && text.contains(word))) found.add(app);
            }
            JsonArray groups = new JsonArray();
            JsonArray top = new JsonArray();
            found.stream().filter(ApkPureStub::isAd).forEach(app -> top.add(item(app)));
            found.stream().filter(app -> !isAd(app)).findFirst().ifPresent(app -> top.add(item(app)));
            if (!top.isEmpty()) groups.add(group(top));
            for (JsonObject app : found) {
                JsonArray one = new JsonArray();
                one.add(item(app));
                groups.add(group(one));
            }
            JsonObject inner = new JsonObject();
            inner.add("data", groups);
            answer.add("data", inner);
        } else if (path.equals("/v3/get_app_update") && exchange.getRequestMethod().equals("POST")) {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            List<JsonObject> apps = apps(dir);
            for (JsonElement asked : request.getAsJsonArray("app_info_for_update")) {
                String packageName = string(asked.getAsJsonObject(), "package_name");
                long versionCode = asked.getAsJsonObject().get("version_code").getAsLong();
                apps.stream().filter(app -> string(app, "package_name").equals(packageName)
                        && app.get("version_code").getAsLong() > versionCode).forEach(found::add);
            }
            JsonArray updates = new JsonArray();
            found.forEach(updates::add);
            answer.addProperty("retcode", 0);
            answer.add("app_update_response", updates);
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServers.sendJson(exchange, found, answer);
    }

    /** The records, by file name; an asset without a URL gets the download of its APK, if any. */
    private static List<JsonObject> apps(File dir) throws IOException {
        List<JsonObject> apps = StubServers.records(new File(dir, "apps"));
        for (JsonObject app : apps) {
            File apk = new File(dir, "files/" + string(app, "package_name") + ".apk");
            JsonObject asset = app.getAsJsonObject("asset");
            if (!asset.has("url") && apk.isFile()) {
                byte[] bytes = Files.readAllBytes(apk.toPath());
                asset.addProperty("url", "https://" + DOWNLOAD + "/b/APK/" + string(app, "package_name"));
                asset.addProperty("size", String.valueOf(bytes.length));
                asset.addProperty("sha1", digest("SHA-1", bytes));
            }
        }
        return apps;
    }

    private static boolean isAd(JsonObject app) {
        return app.has("ad") && app.get("ad").getAsBoolean();
    }

    private static JsonObject item(JsonObject app) {
        JsonObject item = new JsonObject();
        item.addProperty("ad", isAd(app));
        item.add("app_info", app);
        return item;
    }

    private static JsonObject group(JsonArray items) {
        JsonObject group = new JsonObject();
        group.add("data", items);
        return group;
    }
}
