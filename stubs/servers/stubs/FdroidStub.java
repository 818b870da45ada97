/*
 * Serves F-Droid-style repository mirrors from a data folder, choosing the mirror by the request's
 * Host header with any port removed. A mirror named in the down file answers 503. A request for
 * index-v1.jar rebuilds and signs the index from the app records each time, and any other path is
 * served from repo/ or www/. makeIndexKey must run before any index is built, because indexJar
 * signs with the key it stores; trustIndexKey writes that key's fingerprint into the app's
 * preferences so that the app accepts these indexes.
 */
package stubs;

import static stubs.StubServers.digest;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import jdk.security.jarsigner.JarSigner;
import okhttp3.tls.HeldCertificate;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

/**
 * Stand-in for the F-Droid-style repositories (F-Droid, and IzzyOnDroid on each of its mirrors):
 * the index-v1.jar built at each request from the app records in {@code <data>/<store>/apps/*.json},
 * and the repository's files (APKs, icons, screenshots) from {@code <data>/<store>/repo/}.
 *
 * <p>An app record is an entry of the index's "apps" plus its "packages" (versionCode, versionName,
 * apkName, minSdkVersion, nativecode…); each package's size and SHA-256 (unless it states a hash)
 * come from its APK file in repo/, and a package without a file is left out. A mirror whose host
 * name is listed in {@code <data>/<store>/down} answers 503. Paths outside the repository are served from
 * {@code <data>/<store>/www/} (F-Droid's default app icon).
 *
 * <p>The index is signed, as the repositories sign theirs, with a key made when the stand-ins start
 * ({@link #makeIndexKey}); the app takes it as each repository's own key ({@link #trustIndexKey},
 * which TvRunner runs in each test's app).
 */
public final class FdroidStub implements StubServers.Host {
    /** The mirrors the app lists: host name, data sub-folder, path of the repository. */
    private static final String[][] MIRRORS = {
            {"f-droid.org", "fdroid", "/repo/"},
            {"packages.codeberg.org", "izzy", "/~izzy/fdroid/repo/"},
            {"apt.izzysoft.de", "izzy", "/fdroid/repo/"},
            {"izzy.katastima.org", "izzy", "/fdroid/repo/"},
            {"izzy.binsky.dev", "izzy", "/fdroid/repo/"},
            {"izzy.zw.is", "izzy", "/fdroid/repo/"},
    };

    private static HeldCertificate indexKey;

    /** The key that signs the indexes; its SHA-256 goes to the system property stubs.index.fingerprint. */
    static void makeIndexKey() throws GeneralSecurityException {
        indexKey = new HeldCertificate.Builder().rsa2048().commonName("stub repository").build();
        System.setProperty("stubs.index.fingerprint", digest("SHA-256", indexKey.certificate().getEncoded()));
    }

    /** In the app's process: its stored key of each repository (fdroid_source_state) is the stand-in's. */
    public static void trustIndexKey() {
        SharedPreferences.Editor state = RuntimeEnvironment.getApplication()
                .getSharedPreferences("fdroid_source_state", Context.MODE_PRIVATE).edit();
        for (String[] mirror : MIRRORS) state.putString(mirror[1] + "_fingerprint", System.getProperty("stubs.index.fingerprint"));
        state.commit();
    }

    @Override
    public String[] names() {
        return Arrays.stream(MIRRORS).map(mirror -> mirror[0]).toArray(String[]::new);
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String[] mirror = Arrays.stream(MIRRORS).filter(m -> m[0].equalsIgnoreCase(host)).findFirst().orElseThrow();
        File store = new File(data, mirror[1]);
        File down = new File(store, "down");
        if (down.isFile() && Files.readAllLines(down.toPath()).stream().anyMatch(line -> line.trim().equalsIgnoreCase(host))) {
            StubServers.send(exchange, 503, "text/plain", "mirror down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals(mirror[2] + "index-v1.jar")) {
            String address = "https://" + mirror[0] + mirror[2].substring(0, mirror[2].length() - 1);
            StubServers.send(exchange, 200, "application/java-archive", indexJar(store, address));
            return;
        }
        File file = path.startsWith(mirror[2])
                ? new File(new File(store, "repo"), path.substring(mirror[2].length()))
                : new File(new File(store, "www"), path);
        if (path.contains("..") || !file.isFile()) {
            StubServers.send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServers.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** The index of the store's records, as F-Droid's index-v1.json inside a jar. */
    private static byte[] indexJar(File store, String address) throws IOException {
        JsonArray apps = new JsonArray();
        TreeMap<String, JsonArray> packages = new TreeMap<>();
        File[] records = new File(store, "apps").listFiles((dir, name) -> name.endsWith(".json"));
        if (records != null) {
            Arrays.sort(records);
            for (File record : records) {
                JsonObject app = JsonParser.parseString(Files.readString(record.toPath())).getAsJsonObject();
                String packageName = app.get("packageName").getAsString();
                JsonElement listed = app.remove("packages");
                List<JsonObject> files = new ArrayList<>();
                for (JsonElement element : listed == null ? new JsonArray() : listed.getAsJsonArray()) {
                    JsonObject apk = element.getAsJsonObject();
                    File file = new File(new File(store, "repo"), apk.get("apkName").getAsString());
                    if (!file.isFile()) continue;
                    apk.addProperty("packageName", packageName);
                    apk.addProperty("size", file.length());
                    // A record may state its own hash (one the file doesn't have).
                    if (!apk.has("hash")) apk.addProperty("hash", digest("SHA-256", Files.readAllBytes(file.toPath())));
                    apk.addProperty("hashType", "sha256");
                    files.add(apk);
                }
                // The index lists an app's packages newest first.
                files.sort(Comparator.comparingLong((JsonObject apk) -> apk.get("versionCode").getAsLong()).reversed());
                JsonArray array = new JsonArray();
                files.forEach(array::add);
                packages.put(packageName, array);
                apps.add(app);
            }
        }
        JsonObject repo = new JsonObject();
        // The timestamp is taken at each request, so every fetch gives a newer index, while a real
        // repository's index keeps the timestamp of its last publication.
        repo.addProperty("timestamp", System.currentTimeMillis());
        repo.addProperty("version", 21);
        repo.addProperty("address", address);
        JsonObject requests = new JsonObject();
        requests.add("install", new JsonArray());
        requests.add("uninstall", new JsonArray());
        JsonObject index = new JsonObject();
        index.add("repo", repo);
        index.add("requests", requests);
        index.add("apps", apps);
        index.add("packages", new Gson().toJsonTree(packages));
        byte[] json = index.toString().getBytes(StandardCharsets.UTF_8);

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
            // Stored uncompressed, so that its size is the index's.
            JarEntry entry = new JarEntry("index-v1.json");
            CRC32 crc = new CRC32();
            crc.update(json);
            entry.setMethod(JarEntry.STORED);
            entry.setSize(json.length);
            entry.setCrc(crc.getValue());
            jar.putNextEntry(entry);
            jar.write(json);
            jar.closeEntry();
        }
        // Signed as jarsigner signs, with the JDK's own providers (Robolectric puts Conscrypt first).
        File unsigned = File.createTempFile("index-v1", ".jar");
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try {
            Files.write(unsigned.toPath(), bytes.toByteArray());
            try (ZipFile zip = new ZipFile(unsigned)) {
                CertPath chain = CertificateFactory.getInstance("X.509").generateCertPath(List.of(indexKey.certificate()));
                new JarSigner.Builder(indexKey.keyPair().getPrivate(), chain)
                        .digestAlgorithm("SHA-256", Security.getProvider("SUN"))
                        .signatureAlgorithm("SHA256withRSA", Security.getProvider("SunRsaSign"))
                        .build().sign(zip, signed);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            unsigned.delete();
        }
        return signed.toByteArray();
    }
}
