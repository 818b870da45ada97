package stubs;

import static stubs.StubServers.digest;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the featured catalog's host (catalog.example): the catalog, its publishers' version
 * files and their APKs, from the data folder's catalog/.
 *
 * <p>/api/store/featured-apps.json is built from catalog/apps/*.json (one app each, by file
 * name) as a schema 1 catalog, with its SHA-256 as ETag; a matching If-None-Match gets 304, and a
 * number in catalog/status makes it answer that status instead. /publishers/…, /files/… and
 * /media/… serve the files at the same paths under catalog/.
 */
public final class CatalogStub implements StubServers.Host {
    @Override
    public String[] names() {
        return new String[]{"catalog.example"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        File root = new File(data, "catalog");
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/store/featured-apps.json")) {
            catalog(exchange, root);
        } else if (path.startsWith("/publishers/")) {
            file(exchange, root, path.substring(1), "application/json");
        } else if (path.startsWith("/files/")) {
            file(exchange, root, path.substring(1), "application/vnd.android.package-archive");
        } else if (path.startsWith("/media/")) {
            file(exchange, root, path.substring(1), "application/octet-stream");
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void catalog(HttpExchange exchange, File root) throws IOException {
        File status = new File(root, "status");
        if (status.isFile()) {
            int code = Integer.parseInt(Files.readString(status.toPath()).trim());
            StubServers.send(exchange, code, "text/plain", ("status " + code).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File[] files = new File(root, "apps").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        StringBuilder json = new StringBuilder("{\"schemaVersion\":1,\"apps\":[");
        for (int i = 0; i < files.length; i++) {
            if (i > 0) json.append(',');
            json.append(Files.readString(files[i].toPath()).trim());
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + digest("SHA-256", body).substring(0, 16) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        StubServers.send(exchange, 200, "application/json", body);
    }

    /** A file under root, 404 when missing or outside it. */
    static void file(HttpExchange exchange, File root, String path, String contentType) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServers.send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
    }
}
