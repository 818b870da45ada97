/*
 * Answers both the sign-in service and the store from the google_play data folder. signIn checks
 * the device properties, hands out the listed accounts in turn, and records a new token with the
 * device's platforms. A status file overrides every store answer. Apart from downloads, every
 * store request then needs one of those tokens. Search, details and purchase read the app records
 * again on each request. Purchase builds URLs that lead back to download, which checks the
 * package, version and price once more but asks for no token.
 */
package stubs;

import static stubs.StubServers.query;
import static stubs.StubServers.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play: the anonymous sign-in service (auroraoss.com) and the store server
 * (android.clients.google.com) in the protocol of the gplayapi stand-ins (stubs/gplayapi), answering
 * from the data folder's google_play/:
 * <ul>
 * <li>accounts.txt: the accounts the sign-in service hands out in turn, one email a line (none: 404);</li>
 * <li>apps/&lt;package&gt;.json: an app, as the store describes it (App's fields; "isFree": false for a paid one;
 * "platforms": the ABIs its native code is built for, where it has some);</li>
 * <li>files/&lt;package&gt;/*.apk: the files of its current version, base.apk the base, the others splits;</li>
 * <li>status: "&lt;code&gt; [&lt;Retry-After&gt;]", while present the store answers every request with it.</li>
 * </ul>
 * The store takes only tokens the sign-in service gave in this run (others: 401); a paid app is
 * never delivered (402, not purchased), and an app built for none of the signed-in device's
 * platforms is delivered without files.
 */
public final class GooglePlayStub implements StubServers.Host {
    private static final String STORE = "https://android.clients.google.com/fdfe/";
    /** The device properties a sign-in must carry. */
    private static final List<String> DEVICE = Arrays.asList(
            "UserReadableName", "Build.FINGERPRINT", "Build.VERSION.SDK_INT", "Platforms", "Screen.Density", "Locales", "Client");
    /** The sessions given: token to account. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The platforms (ABIs) of each session's device. */
    private final Map<String, List<String>> platforms = new ConcurrentHashMap<>();

    @Override
    public String[] names() {
        return new String[] {"auroraoss.com", "android.clients.google.com"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File root = new File(data, "google_play");
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestHeaders().getFirst("Host").startsWith("auroraoss.com")) {
            if (path.equals("/api/auth") && exchange.getRequestMethod().equals("POST")) signIn(exchange, root);
            else text(exchange, 404, "not found");
            return;
        }
        File status = new File(root, "status");
        if (status.isFile()) {
            String[] parts = read(status).trim().split("\\s+");
            if (parts.length > 1) exchange.getResponseHeaders().set("Retry-After", parts[1]);
            text(exchange, Integer.parseInt(parts[0]), "status from data");
            return;
        }
        if (path.startsWith("/fdfe/download/")) {
            download(exchange, root, path.substring("/fdfe/download/".length()).split("/"));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !sessions.containsKey(authorization.replaceFirst("^Bearer ", ""))) {
            text(exchange, 401, "unknown session");
            return;
        }
        Map<String, String> query = query(exchange);
        switch (path) {
            case "/fdfe/search":
                search(exchange, root, query.getOrDefault("q", ""));
                break;
            case "/fdfe/details": {
                JsonObject app = app(root, query.getOrDefault("doc", ""));
                if (app == null) text(exchange, 404, "no such app");
                else json(exchange, app);
                break;
            }
            case "/fdfe/purchase":
                purchase(exchange, root, query, platforms.get(authorization.replaceFirst("^Bearer ", "")));
                break;
            default:
                text(exchange, 404, "not found");
        }
    }

    /** A session for a device that gives its properties, on the next account of the pool. */
    private void signIn(HttpExchange exchange, File root) throws IOException {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (!body.isJsonObject() || !body.getAsJsonObject().keySet().containsAll(DEVICE)) {
            text(exchange, 400, "device properties missing");
            return;
        }
        File accountsFile = new File(root, "accounts.txt");
        List<String> accounts = new ArrayList<>();
        if (accountsFile.isFile()) {
            for (String line : read(accountsFile).split("\n")) if (!line.isBlank()) accounts.add(line.trim());
        }
        if (accounts.isEmpty()) {
            text(exchange, 404, "no account available");
            return;
        }
        String email = accounts.get(sessions.size() % accounts.size());
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        platforms.put(token, Arrays.asList(body.getAsJsonObject().get("Platforms").getAsString().split(",")));
        JsonObject session = new JsonObject();
        session.addProperty("email", email);
        session.addProperty("authToken", token);
        json(exchange, session);
    }

    /**
     * Apps whose name or package holds every word of the query in the first row, those whose
     * developer or description holds them in the second; each as a summary.
     */
    private void search(HttpExchange exchange, File root, String q) throws IOException {
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray byName = new JsonArray();
        JsonArray byText = new JsonArray();
        for (JsonObject app : apps(root)) {
            if (matches(words, string(app, "displayName") + " " + string(app, "packageName"))) byName.add(summary(app));
            else if (matches(words, string(app, "developerName") + " " + string(app, "description"))) byText.add(summary(app));
        }
        JsonObject clusters = new JsonObject();
        if (!byName.isEmpty()) clusters.add("1", cluster(byName));
        if (!byText.isEmpty()) clusters.add("2", cluster(byText));
        JsonObject bundle = new JsonObject();
        bundle.add("streamClusters", clusters);
        json(exchange, bundle);
    }

    /** The files of the version asked for, none for a device of other platforms; a paid app is not purchased. */
    private void purchase(HttpExchange exchange, File root, Map<String, String> query, List<String> device) throws IOException {
        String packageName = query.getOrDefault("doc", "");
        JsonObject app = app(root, packageName);
        if (app == null || !String.valueOf(app.get("versionCode")).equals(query.get("vc"))) {
            text(exchange, 404, "no such version");
            return;
        }
        if (app.has("isFree") && !app.get("isFree").getAsBoolean()) {
            text(exchange, 402, "not purchased");
            return;
        }
        JsonArray delivery = new JsonArray();
        boolean fits = !app.has("platforms");
        for (JsonElement platform : app.has("platforms") ? app.getAsJsonArray("platforms") : new JsonArray()) {
            fits |= device.contains(platform.getAsString());
        }
        for (File apk : fits ? files(root, packageName) : new ArrayList<File>()) {
            JsonObject file = new JsonObject();
            file.addProperty("url", STORE + "download/" + packageName + "/" + query.get("vc") + "/" + apk.getName());
            file.addProperty("size", apk.length());
            file.addProperty("type", apk.getName().equals("base.apk") ? "BASE" : "SPLIT");
            delivery.add(file);
        }
        json(exchange, delivery);
    }

    /** A delivered file: download/&lt;package&gt;/&lt;versionCode&gt;/&lt;name&gt;. */
    private void download(HttpExchange exchange, File root, String[] parts) throws IOException {
        JsonObject app = parts.length == 3 ? app(root, parts[0]) : null;
        File apk = parts.length == 3 ? new File(new File(new File(root, "files"), parts[0]), parts[2]) : null;
        if (app == null || !String.valueOf(app.get("versionCode")).equals(parts[1]) || !apk.isFile()
                || (app.has("isFree") && !app.get("isFree").getAsBoolean())) {
            text(exchange, 404, "no such file");
            return;
        }
        StubServers.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    private static boolean matches(String[] words, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) if (!lower.contains(word)) return false;
        return true;
    }

    private static JsonObject cluster(JsonArray apps) {
        JsonObject cluster = new JsonObject();
        cluster.add("clusterAppList", apps);
        return cluster;
    }

    /** What a search hit tells of an app. */
    private static JsonObject summary(JsonObject app) {
        JsonObject summary = new JsonObject();
        for (String key : Arrays.asList("packageName", "displayName", "versionCode", "versionName", "developerName",
                "iconArtwork", "isFree", "offerType", "rating")) {
            if (app.has(key)) summary.add(key, app.get(key));
        }
        return summary;
    }

    private static List<JsonObject> apps(File root) throws IOException {
        List<JsonObject> apps = new ArrayList<>();
        File[] files = new File(root, "apps").listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) apps.add(app(root, file.getName().replaceFirst("\\.json$", "")));
        }
        return apps;
    }

    /** The app of a package, its size the sum of its files where the data leaves it out; null if none. */
    private static JsonObject app(File root, String packageName) throws IOException {
        File file = new File(new File(root, "apps"), packageName + ".json");
        if (packageName.contains("/") || !file.isFile()) return null;
        JsonObject app = JsonParser.parseString(read(file)).getAsJsonObject();
        app.addProperty("packageName", packageName);
        if (!app.has("size")) {
            long size = 0;
            for (File apk : files(root, packageName)) size += apk.length();
            app.addProperty("size", size);
        }
        return app;
    }

    private static List<File> files(File root, String packageName) {
        File[] files = new File(new File(root, "files"), packageName).listFiles((dir, name) -> name.endsWith(".apk"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().equals("base.apk") ? -1 : b.getName().equals("base.apk") ? 1 : a.getName().compareTo(b.getName()));
        return list;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        // Every answer is JSON, whereas the real store's /fdfe/ endpoints answer with protobuf
        // messages.
        StubServers.send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange exchange, int status, String message) throws IOException {
        StubServers.send(exchange, status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
    }
}
