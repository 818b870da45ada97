package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-ins for the stores' servers, which can't be reached here: one HTTPS listener on port 443
 * of this machine answers every host name that stubs/hosts points here, each host through its own
 * stand-in, computing its answers from the data folder of the run: the system property
 * "stubs.data", stubs/data by default. The TLS certificate comes from a test CA made at start,
 * which this JVM is told to trust; the app keeps its own URLs.
 */
public final class StubServers {
    /** Answers the requests to some hosts. */
    public interface Host {
        /** The host names it answers. */
        String[] names();

        /** Answers one request from the data folder. */
        void handle(HttpExchange exchange, File data) throws IOException;
    }

    /** Every stand-in. */
    private static final Host[] STAND_INS = {
            new AptoideStub(),
            new ApkPureStub(),
            new FdroidStub(),
            new GitHubStub(),
            new GooglePlayStub(),
            new RuStoreStub(),
            new ApptekaStub(),
            new CatalogStub(),
            new VideoLanStub(),
            new EmotnStub(),
    };

    private static final Map<String, Host> hosts = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StubServers() {}

    /** The data folder the stand-ins answer from now. */
    public static File data() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    /** Starts the listener once per JVM, before the app makes its first HTTPS client. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        for (Host host : STAND_INS) {
            for (String name : host.names()) hosts.put(name.toLowerCase(Locale.ROOT), host);
        }
        FdroidStub.makeIndexKey();
        // The chain ends in this test CA and not in a public CA, as the real stores' certificates
        // do. Only a client that trusts the trust store set below accepts it, so the start must
        // come before the app makes its first HTTPS client.
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("stub CA").build();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca).commonName("stubs")
                .addSubjectAlternativeName("localhost");
        for (String name : hosts.keySet()) leaf.addSubjectAlternativeName(name);
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), ca.certificate()).build();
        // The JDK's TLS tables are made now, from the JDK's providers: made later, inside the
        // sandbox, they would ask Robolectric's Conscrypt for curves it lacks and fail.
        serverCertificates.sslContext().createSSLEngine();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub-ca", ca.certificate());
        File trustFile = File.createTempFile("stub-ca", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "stubs".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubs");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The listener takes the address that the hosts file gives the stores' names.
        InetAddress address = hosts.isEmpty() ? InetAddress.getLoopbackAddress()
                : InetAddress.getByName(hosts.keySet().iterator().next());
        // One listener on port 443 of a single address answers every store's name, where the real
        // stores are separate servers. Each name must resolve to the address of the first name in
        // the map.
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        // The JDK's TLS classes are set up now, before Robolectric puts Conscrypt first among the
        // security providers (the JDK's TLS engine can't start on Conscrypt's EC parameters).
        serverCertificates.sslContext().createSSLEngine().getSession();
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", StubServers::dispatch);
        server.start();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestHeaders().getFirst("Host");
            name = name == null ? "" : name.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Host host = hosts.get(name);
            if (host == null) send(exchange, 404, "text/plain", ("no stand-in for " + name).getBytes(StandardCharsets.UTF_8));
            else host.handle(exchange, data());
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole answer. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Sends body as JSON, unless a record it was made from carries "stubStatus": then that status,
     * which is how the data makes a server fail.
     */
    public static void sendJson(HttpExchange exchange, Iterable<JsonObject> records, JsonElement body) throws IOException {
        for (JsonObject record : records) {
            if (record.has("stubStatus")) {
                send(exchange, record.get("stubStatus").getAsInt(), "text/plain", new byte[0]);
                return;
            }
        }
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON records of a data folder, one a file, in file name order; none when it is missing. */
    public static java.util.List<JsonObject> records(File dir) throws IOException {
        java.util.List<JsonObject> records = new java.util.ArrayList<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) return records;
        java.util.Arrays.sort(files);
        for (File file : files) {
            records.add(com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file.toPath())).getAsJsonObject());
        }
        return records;
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The bytes' digest in lower-case hex. */
    public static String digest(String algorithm, byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON field as a string: "" when it is missing, null or not a plain value. */
    public static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }
}
