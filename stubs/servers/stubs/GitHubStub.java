/*
 * Renders GitHub release pages from release folders. latest redirects to the tag page of the
 * release with the greatest .published text, with ties broken by tag name. The tag page points to
 * expanded_assets, which lists the non-hidden files, and download sends one of them.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for github.com's release pages: {@code /<owner>/<repo>/releases/latest} (a redirect to
 * the newest release's page), {@code releases/tag/<tag>}, {@code releases/expanded_assets/<tag>}
 * and {@code releases/download/<tag>/<file>}, rendered from the releases in
 * {@code <data>/github/<owner>/<repo>/<tag>/}: the files there are the release's assets, and the
 * file {@code .published} (an ISO date-time) says when it was published; the newest is the latest.
 */
public final class GitHubStub implements StubServers.Host {
    @Override
    public String[] names() {
        return new String[] {"github.com"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        String[] segments = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        if (segments.length < 4 || !segments[2].equals("releases") || segments[0].contains("..") || segments[1].contains("..")) {
            notFound(exchange);
            return;
        }
        String repo = segments[0] + "/" + segments[1];
        File releases = new File(data, "github/" + repo);
        String page = segments[3];
        if (page.equals("latest") && segments.length == 4) {
            File[] tags = releases.listFiles(File::isDirectory);
            if (tags == null || tags.length == 0) {
                notFound(exchange);
                return;
            }
            // Every release folder counts here, whereas GitHub's latest release leaves out drafts
            // and pre-releases.
            File latest = Arrays.stream(tags)
                    .max(Comparator.comparing(GitHubStub::published).thenComparing(File::getName)).orElseThrow();
            exchange.getResponseHeaders().set("Location", "/" + repo + "/releases/tag/" + encode(latest.getName()));
            StubServers.send(exchange, 302, "text/html", new byte[0]);
            return;
        }
        File release = segments.length > 4 && !segments[4].contains("..") ? new File(releases, segments[4]) : null;
        if (release == null || !release.isDirectory()) {
            notFound(exchange);
            return;
        }
        String tag = release.getName();
        if (page.equals("tag") && segments.length == 5) {
            String date = published(release);
            String html = "<!DOCTYPE html>\n<html><head><title>Release " + escape(tag) + " · " + escape(repo) + "</title></head><body>\n"
                    + "<h1 class=\"d-inline mr-3\">" + escape(tag) + "</h1>\n"
                    + (date.isEmpty() ? "" : "<relative-time class=\"no-wrap\" datetime=\"" + escape(date) + "\">" + escape(date) + "</relative-time>\n")
                    + "<include-fragment loading=\"lazy\" src=\"https://github.com/" + repo + "/releases/expanded_assets/" + encode(tag) + "\"></include-fragment>\n"
                    + "</body></html>\n";
            StubServers.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (page.equals("expanded_assets") && segments.length == 5) {
            StringBuilder html = new StringBuilder("<div class=\"Box Box--condensed mt-3\"><ul>\n");
            File[] assets = release.listFiles(file -> file.isFile() && !file.getName().startsWith("."));
            Arrays.sort(assets);
            for (File asset : assets) {
                html.append("<li class=\"Box-row d-flex flex-column flex-md-row\"><a href=\"/").append(repo)
                        .append("/releases/download/").append(encode(tag)).append('/').append(encode(asset.getName()))
                        .append("\" rel=\"nofollow\" data-turbo=\"false\" class=\"Truncate\"><span class=\"Truncate-text text-bold\">")
                        .append(escape(asset.getName())).append("</span></a><span class=\"color-fg-muted\">")
                        .append(asset.length()).append(" Bytes</span></li>\n");
            }
            // Only the zip archive is listed, and its /archive/ path answers 404 here, while
            // GitHub lists both zip and tar.gz archives and serves them.
            html.append("<li class=\"Box-row\"><a href=\"/").append(repo).append("/archive/refs/tags/").append(encode(tag))
                    .append(".zip\" rel=\"nofollow\">Source code (zip)</a></li>\n</ul></div>\n");
            StubServers.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } else if (page.equals("download") && segments.length == 6 && !segments[5].startsWith(".")
                && !segments[5].contains("..") && new File(release, segments[5]).isFile()) {
            // The file is sent directly with 200, whereas github.com answers a release download
            // with a redirect to its storage host.
            StubServers.send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(release, segments[5]).toPath()));
        } else {
            notFound(exchange);
        }
    }

    /** When the release was published, or "" when its data doesn't say. */
    private static String published(File release) {
        try {
            File file = new File(release, ".published");
            return file.isFile() ? Files.readString(file.toPath()).trim() : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StubServers.send(exchange, 404, "text/html", "Not Found".getBytes(StandardCharsets.UTF_8));
    }
}
