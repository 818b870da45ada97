/*
 * Builds one OkHttpClient whose TLS trust combines the platform's CA store with a root certificate
 * bundled as a raw resource. Its certificate pinner pins that certificate's key for the store API
 * host. createHttpClient reads the application context, sets timeouts and the interceptor, and
 * loads the certificate. It then derives the pin list from the certificate and builds a system
 * X509TrustManager, plus, when the certificate loaded, one backed by a keystore holding only it.
 * Both go into a CompositeTrustManager that backs a TLS SSLContext. httpClient wraps all of this
 * so callers need not declare checked exceptions.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.greenline.store.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/** The shared HTTP client's settings: its timeouts, interceptor, trust and certificate pins. */
public final class NetworkConfig {
    /**
     * The pins every client pins next to the bundled root CA's key. The published values are not
     * known here, so none is pinned: an empty list pins nothing.
     */
    public static final List<String> defaultPins = Collections.emptyList();

    /**
     * The host the pins hold for. The constructor that made each pin took the pin alone, so its
     * pattern is not known here: the store API's host is the one this client is known to pin for.
     */
    private static final String PINNED_HOST = "backapi.rustore.ru";

    private NetworkConfig() {}

    /** Builds the shared client (AppContext.httpClient); any failure reaches the caller unwrapped. */
    public static OkHttpClient httpClient() {
        try {
            // Each call builds a new client, reloading the certificate and rebuilding the trust
            // managers.
            return createHttpClient();
        } catch (Exception e) {
            throw NetworkConfig.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static OkHttpClient createHttpClient() throws Exception {
        Context context = AppContext.context;
        // The application context must be set before the client is requested.
        if (context == null) {
            // This raises the same UninitializedPropertyAccessException as reading an unset Kotlin
            // lateinit property. The throw after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A connection may take up to a minute to open. Each later read or write may stall for up
        // to two minutes before the call fails.
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(120L, TimeUnit.SECONDS);
        builder.writeTimeout(120L, TimeUnit.SECONDS);
        ClientInterceptor interceptor = new ClientInterceptor((byte) 5);
        // Unlike the installer's clients, this interceptor is added as an application
        // interceptor, not a network one.
        builder.addInterceptor(interceptor);
        Certificate certificate;
        try {
            InputStream stream = context.getResources().openRawResource(R.raw.russian_trusted_root_ca);
            // An empty resource means there is no custom certificate. Any load or
            // parse failure is only logged, so the client is still built with system
            // trust and the default pins.
            if (stream.available() > 0) {
                // generateCertificate parses the first certificate in the stream, in PEM or DER
                // form.
                Certificate generated = CertificateFactory.getInstance("X.509")
                        .generateCertificate(stream);
                // A non-X.509 result fails this cast inside the try, so it is logged
                // and treated as missing.
                certificate = (X509Certificate) generated;
            } else {
                certificate = null;
            }
        } catch (Exception e) {
            Log.e("NetworkConfig", "Failed to load custom certificate", e);
            certificate = null;
        }
        // The bundled root CA's public key is pinned next to the default pins.
        List<String> pins;
        // When no certificate loaded, only the defaults remain, so no pin is added.
        if (certificate != null) {
            List<String> defaultPins = NetworkConfig.defaultPins;
            // The pin is the SHA-256 of the key's encoded form, Base64 with no line breaks.
            // That is 32 bytes, giving 44 characters after "sha256/".
            String hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
            // With the empty defaults, this gives a list holding just the bundled key's pin.
            pins = CollectionsKt.plus(defaultPins, "sha256/".concat(hash));
        } else {
            pins = NetworkConfig.defaultPins;
        }
        CertificatePinner.Builder pinEntries = new CertificatePinner.Builder();
        // distinct drops duplicates, for example when the bundled key's pin already
        // appears in the defaults.
        Iterator<String> iterator = CollectionsKt.distinct(pins).iterator();
        while (iterator.hasNext()) {
            String pin = iterator.next();
            // Every pin is bound to the same host. OkHttp accepts that host's chain when any
            // pinned key appears in it, and other hosts are not pinned at all.
            pinEntries.add(PINNED_HOST, pin);
        }
        // With no certificate the pinner has no entries, so the client pins nothing.
        builder.certificatePinner(pinEntries.build());
        // The system manager is built whether or not the bundled certificate loaded, so platform
        // trust is always part of the composite.
        TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default CA store.
        defaultFactory.init((KeyStore) null);
        // Only the first X509TrustManager is used. If there is none, NoSuchElementException is
        // raised.
        X509TrustManager systemManager = (X509TrustManager) ArraysKt.first(defaultFactory.getTrustManagers(),
                manager -> manager instanceof X509TrustManager);
        X509TrustManager customManager;
        if (certificate != null) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty in-memory store, so this factory
            // trusts only the bundled certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("custom-ca", certificate);
            TrustManagerFactory customFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            customFactory.init(keyStore);
            // The custom managers are searched the same way, and a missing
            // X509TrustManager raises NoSuchElementException.
            customManager = (X509TrustManager) ArraysKt.first(customFactory.getTrustManagers(),
                    manager -> manager instanceof X509TrustManager);
        } else {
            // Without a bundled certificate, the composite gets null as its custom
            // part.
            customManager = null;
        }
        CompositeTrustManager trustManager = new CompositeTrustManager(systemManager, customManager);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean the client presents no certificate of its own. The composite is
        // the context's only trust manager.
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        // OkHttp gets the same trust manager the SSLContext uses. This keeps the chain it cleans
        // for pin checks consistent with the handshake's trust.
        builder.sslSocketFactory(socketFactory, trustManager);
        return builder.build();
    }
}
