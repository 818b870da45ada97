package stubs;

import static stubs.StubServers.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the Emotn TV catalog's search (emotn.example): /api/search?keyword= answers the
 * items of <data>/emotn/ (one JSON file per item, in the API's form) whose title holds the keyword,
 * as {"data":{"list":[…]}}; /img/… serves the pictures beside them.
 */
public final class EmotnStub implements StubServers.Host {
    @Override
    public String[] names() {
        return new String[]{"emotn.example"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File dir = new File(data, "emotn");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            CatalogStub.file(exchange, dir, path.substring("/img/".length()), "image/png");
            return;
        }
        if (!path.equals("/api/search")) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String keyword = StubServers.query(exchange).getOrDefault("keyword", "").toLowerCase(Locale.ROOT).trim();
        JsonArray list = new JsonArray();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject item : StubServers.records(dir)) {
            if (string(item, "title").toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(item);
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", new JsonObject());
        answer.getAsJsonObject("data").add("list", list);
        StubServers.sendJson(exchange, found, answer);
    }
}
