/*
 * Answers RuStore API paths from the rustore data folder, which it reads again on each request.
 * Search matches the name or the package name, and the listing filters by category. Batch and
 * versions take a JSON body, and the per-app paths give details, rating or comments. Any app found
 * with "fail" set to true turns the whole answer into a 500. An unknown path, or a per-app or
 * versions request that finds no app, gives 404 with {}. Versions point their downloads back to
 * /download/ on this same host.
 */
package stubs;

import static stubs.StubServers.digest;
import static stubs.StubServers.query;
import static stubs.StubServers.string;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stand-in for RuStore's API (backapi.rustore.ru): answers from <data>/rustore/, one JSON file per app (its details in the API's form, with "category", "apk", "fail" and its reviews, "comments") and its APK; an app's rating is made from its details' "rating". */
public final class RuStoreStub implements StubServers.Host {
    private static final String[] APP_ONLY = {"category", "apk", "fail", "comments"};

    @Override
    public String[] names() {
        return new String[]{"backapi.rustore.ru"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File dir = new File(data, "rustore");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        List<JsonObject> apps = apps(dir);
        List<JsonObject> found = new ArrayList<>();
        JsonElement answer;
        if (path.equals("/api/v1/apps/search")) {
            String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            for (JsonObject app : apps) {
                if (string(app, "name").toLowerCase(Locale.ROOT).contains(text)
                        || string(app, "packageName").toLowerCase(Locale.ROOT).contains(text)) found.add(app);
            }
            answer = page(found, query);
        } else if (path.equals("/api/v1/apps")) {
            for (JsonObject app : apps) {
                if (string(app, "category").equals(query.get("category"))) found.add(app);
            }
            answer = page(found, query);
        } else if (path.equals("/api/v1/apps/batch")) {
            JsonArray names = body(exchange).getAsJsonArray("packageNames");
            for (JsonObject app : apps) {
                if (names.contains(app.get("packageName"))) found.add(app);
            }
            answer = items(found);
        } else if (path.equals("/api/v1/apps/versions")) {
            int id = body(exchange).get("appId").getAsInt();
            for (JsonObject app : apps) {
                if (app.get("id").getAsInt() == id) found.add(app);
            }
            JsonArray files = new JsonArray();
            for (JsonObject app : found) {
                File apk = new File(dir, string(app, "apk"));
                if (!apk.isFile()) continue;
                JsonObject file = new JsonObject();
                file.addProperty("url", "https://backapi.rustore.ru/download/" + apk.getName());
                file.addProperty("size", apk.length());
                file.addProperty("sha256", digest("SHA-256", Files.readAllBytes(apk.toPath())));
                file.addProperty("format", "apk");
                file.addProperty("packageName", string(app, "packageName"));
                file.addProperty("versionCode", app.get("versionCode").getAsLong());
                files.add(file);
            }
            answer = found.isEmpty() ? null : files;
        } else if (path.startsWith("/api/v1/apps/") && (path.endsWith("/comments") || path.endsWith("/rating"))) {
            String packageName = path.substring("/api/v1/apps/".length(), path.lastIndexOf('/'));
            for (JsonObject app : apps) {
                if (string(app, "packageName").equals(packageName)) found.add(app);
            }
            answer = found.isEmpty() ? null : path.endsWith("/rating") ? rating(found.get(0)) : comments(found.get(0));
        } else if (path.startsWith("/api/v1/apps/")) {
            String packageName = path.substring("/api/v1/apps/".length());
            for (JsonObject app : apps) {
                if (string(app, "packageName").equals(packageName)) found.add(app);
            }
            answer = found.isEmpty() ? null : details(found.get(0));
        } else if (path.startsWith("/download/")) {
            File apk = new File(dir, path.substring("/download/".length()));
            if (apk.isFile() && apk.getParentFile().equals(dir)) {
                StubServers.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        } else {
            answer = null;
        }
        for (JsonObject app : found) {
            if (app.has("fail") && app.get("fail").getAsBoolean()) {
                StubServers.send(exchange, 500, "text/plain", ("failing: " + string(app, "packageName")).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (answer == null) StubServers.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        else StubServers.send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The apps of the data folder, in file name order. */
    private static List<JsonObject> apps(File dir) throws IOException {
        return StubServers.records(dir);
    }

    /** One page of listings: "limit" apps from page "page". */
    private static JsonObject page(List<JsonObject> apps, Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int from = Math.min(apps.size(), Integer.parseInt(query.getOrDefault("page", "0")) * limit);
        return items(apps.subList(from, Math.min(apps.size(), from + limit)));
    }

    /** {"items": [...]} of the apps' listings (AppListing's fields). */
    private static JsonObject items(List<JsonObject> apps) {
        JsonArray items = new JsonArray();
        for (JsonObject app : apps) {
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"id", "name", "packageName", "iconUrl", "versionCode", "versionName", "minSdk"}) {
                if (app.has(key)) entry.add(key, app.get(key));
            }
            items.add(entry);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    private static JsonObject details(JsonObject app) {
        JsonObject details = app.deepCopy();
        for (String key : APP_ONLY) details.remove(key);
        return details;
    }

    /** {"body": {"content": [...]}}: the app's "comments" as they are, newest first. */
    private static JsonObject comments(JsonObject app) {
        JsonObject body = new JsonObject();
        body.add("content", app.has("comments") ? app.get("comments") : new JsonArray());
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return answer;
    }

    /** {"body": {"ratings": {...}, "averageUserRating", "totalRatings"}} from the app's "rating" (zero without one). */
    private static JsonObject rating(JsonObject app) {
        JsonObject rating = app.has("rating") ? app.getAsJsonObject("rating") : new JsonObject();
        JsonObject counts = new JsonObject();
        String[][] stars = {{"five", "ratingFive"}, {"four", "ratingFour"}, {"three", "ratingThree"}, {"two", "ratingTwo"}, {"one", "ratingOne"}};
        for (String[] star : stars) counts.addProperty(star[1], rating.has(star[0]) ? rating.get(star[0]).getAsLong() : 0);
        JsonObject body = new JsonObject();
        body.add("ratings", counts);
        body.addProperty("averageUserRating", rating.has("average") ? rating.get("average").getAsFloat() : 0);
        body.addProperty("totalRatings", rating.has("count") ? rating.get("count").getAsLong() : 0);
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
