package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.quatetix.gplayapi.data.models.App;
import com.quatetix.gplayapi.data.models.details.AppInfo;
import com.greenline.store.R;

import j$.util.DesugarCollections;
import j$.util.Objects;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Each kind selects one independent branch of create(). Any throwable, checked or not, reaches the
 * caller unwrapped.
 */
public final class ServiceFactory implements Releasable {

    public final byte kind;

    public ServiceFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        try {
            Object result = null;
            switch (kind) {
                case 0:
                    // nextInt(2147418112) gives 0..2147418111, so adding 65536 gives
                    // 65536..2147483647. The result is always at least 65536 and never overflows,
                    // because 2147418112 + 65536 is exactly 2^31.
                    return Randoms.shared.get().nextInt(2147418112) + 65536;
                case 1:
                    // A new random UUID string is made on every call.
                    return UUID.randomUUID().toString();
                case 2:
                    return Renderer.INSTANCE;
                case 3: {
                    ArrayList converterFactories = new ArrayList<>();
                    ArrayList callAdapterFactories = new ArrayList<>();
                    WebUrlBuilder urlBuilder = new WebUrlBuilder();
                    urlBuilder.parse(null, "https://backapi.rustore.ru/");
                    WebUrl baseUrl = urlBuilder.build();
                    ArrayList pathSegments = baseUrl.pathSegments;
                    // The last path segment is empty only when the base URL ends in "/". Any other
                    // URL goes to illegalArgument and no ApiRetrofit is built.
                    if ("".equals(pathSegments.get(pathSegments.size() - 1))) {
                        HttpClient client = (HttpClient) AppContext.httpClient.getValue();
                        Objects.requireNonNull(client, "client == null");
                        JsonMapper mapper = new JsonMapper();
                        converterFactories.add(new JsonConverterFactory(mapper));
                        CallbackExecutor callbackExecutor = PlatformDefaults.callbackExecutor;
                        PlatformSupport platform = PlatformDefaults.platform;
                        // Explicitly added adapters go before the platform defaults. The explicit
                        // list is empty here.
                        ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
                        List defaultCallAdapterFactories = platform.defaultCallAdapterFactories(callbackExecutor);
                        allCallAdapterFactories.addAll(defaultCallAdapterFactories);
                        List defaultConverterFactories = platform.defaultConverterFactories();
                        int defaultConverterCount = defaultConverterFactories.size();
                        // Built-in converters come first, then the added ones, then the platform defaults.
                        ArrayList allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + defaultConverterCount);
                        // This entry is the "+ 1" in the capacity above.
                        allConverterFactories.add(new BuiltInConverter((byte) 0));
                        allConverterFactories.addAll(converterFactories);
                        allConverterFactories.addAll(defaultConverterFactories);
                        // The lists are wrapped as unmodifiable so the built ApiRetrofit cannot
                        // change its factory lists through these references.
                        List converters = DesugarCollections.unmodifiableList(allConverterFactories);
                        List adapters = DesugarCollections.unmodifiableList(allCallAdapterFactories);
                        defaultCallAdapterFactories.size();
                        result = new ApiRetrofit(client, baseUrl, converters, adapters);
                    } else {
                        ErrorHelper.illegalArgument("baseUrl must end in /: ", baseUrl);
                    }
                    return result;
                }
                case 4: {
                    ApiRetrofit retrofit = (ApiRetrofit) ApiFactory.retrofit.getValue();
                    // java.lang.reflect.Proxy can only implement interfaces, so a class here is
                    // rejected.
                    if (StoreApi.class.isInterface()) {
                        // This is a breadth-first walk over StoreApi and every superinterface. A
                        // generic interface anywhere in the hierarchy is rejected, and the message
                        // says when the offending type is inherited rather than StoreApi itself.
                        ArrayDeque<Class<?>> deque = new ArrayDeque<>(1);
                        deque.add(StoreApi.class);
                        while (!deque.isEmpty()) {
                            Class<?> candidate = deque.removeFirst();
                            if (candidate.getTypeParameters().length != 0) {
                                StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                                message.append(candidate.getName());
                                if (candidate != StoreApi.class) {
                                    message.append(" which is an interface of ");
                                    message.append(StoreApi.class.getName());
                                }
                                throw new IllegalArgumentException(message.toString());
                            }
                            Collections.addAll(deque, candidate.getInterfaces());
                        }
                        // Every method call on the returned proxy goes to ApiInvocationHandler
                        // with the shared retrofit instance.
                        result = (StoreApi) Proxy.newProxyInstance(StoreApi.class.getClassLoader(),
                                new Class[]{StoreApi.class}, new ApiInvocationHandler(retrofit));
                    } else {
                        ThrowHelper.illegalArgument("API declarations must be interfaces.");
                    }
                    return result;
                }
                case 5: {
                    HttpClientBuilder builder = new HttpClientBuilder();
                    // Kinds 5 and 7 build identical clients except for the network interceptor
                    // kind, 2 here and 1 there.
                    builder.followRedirects = false;
                    builder.connectTimeout(20L);
                    builder.readTimeout(60L);
                    ClientInterceptor interceptor = new ClientInterceptor((byte) 2);
                    builder.networkInterceptors.add(interceptor);
                    return new HttpClient(builder);
                }
                case 6: {
                    // This starts from HttpClients.shared()'s builder instead of a blank one, so
                    // only these two timeouts are set here.
                    HttpClientBuilder builder = HttpClients.shared().newBuilder();
                    builder.callTimeout(0L);
                    builder.readTimeout(60L);
                    return new HttpClient(builder);
                }
                case 7: {
                    HttpClientBuilder builder = new HttpClientBuilder();
                    builder.followRedirects = false;
                    builder.connectTimeout(20L);
                    builder.readTimeout(60L);
                    ClientInterceptor interceptor = new ClientInterceptor((byte) 1);
                    builder.networkInterceptors.add(interceptor);
                    return new HttpClient(builder);
                }
                case 8:
                    return Boolean.TRUE;
                case 9:
                    return App.a();
                case 10:
                    return App.j();
                case 11:
                    return App.k();
                case 12:
                    return App.m();
                case 13:
                    return App.d();
                case 14:
                    return App.c();
                case 15:
                    return App.f();
                case 16:
                    return App.h();
                case 17:
                    return App.b();
                case 18:
                    return App.i();
                case 19:
                    return App.l();
                case 20:
                    return App.g();
                case 21:
                    return App.e();
                case 22:
                    return SchemeDefaults.DEFAULT;
                case 23:
                    return StyleDefaults.DEFAULT;
                case 24:
                    return AppInfo.a();
                case 25: {
                    Context context = AppContext.appContext;
                    // The application context must be set before this kind is requested.
                    if (context == null) {
                        RuntimeChecks.throwUninitialized("appContext");
                        throw null;
                    }
                    HttpClientBuilder builder = new HttpClientBuilder();
                    builder.connectTimeout(60L);
                    builder.readTimeout(120L);
                    // The write timeout is a millisecond field, so the value goes through
                    // Durations.toMillis, unlike the two setters above.
                    builder.writeTimeoutMillis = Durations.toMillis(120L);
                    ClientInterceptor interceptor = new ClientInterceptor((byte) 5);
                    // Unlike kinds 5 and 7, this interceptor is added as an application
                    // interceptor, not a network one.
                    builder.interceptors.add(interceptor);
                    Certificate certificate;
                    try {
                        InputStream stream = context.getResources().openRawResource(R.raw.russian_trusted_root_ca);
                        // An empty resource means there is no custom certificate. Any load or
                        // parse failure is only logged, so the client is still built with system
                        // trust and the default pins.
                        if (stream.available() > 0) {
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
                    List pins;
                    if (certificate != null) {
                        List defaultPins = NetworkConfig.defaultPins;
                        // The pin is the SHA-256 of the key's encoded form, Base64 with flag 2
                        // (NO_WRAP, no line breaks). That is 32 bytes, giving 44 characters after
                        // "sha256/".
                        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                                .digest(certificate.getPublicKey().getEncoded()), 2);
                        pins = CollectionUtils.plus(defaultPins, "sha256/".concat(hash));
                    } else {
                        pins = NetworkConfig.defaultPins;
                    }
                    ArrayList pinEntries = new ArrayList<>();
                    // distinct drops duplicates, for example when the bundled key's pin already
                    // appears in the defaults.
                    Iterator iterator = CollectionUtils.distinct(pins).iterator();
                    while (iterator.hasNext()) {
                        String pin = (String) iterator.next();
                        pinEntries.add(new CertificatePin(pin));
                    }
                    CertPinner pinner = new CertPinner(CollectionUtils.toSet(pinEntries), null);
                    // Any change to the pinner or to the TLS settings below clears routeDatabase,
                    // so routes tied to the old configuration are not reused.
                    if (!pinner.equals(builder.certificatePinner)) {
                        builder.routeDatabase = null;
                    }
                    builder.certificatePinner = pinner;
                    TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the platform's default CA store.
                    defaultFactory.init((KeyStore) null);
                    TrustManager[] trustManagers = defaultFactory.getTrustManagers();
                    int length = trustManagers.length;
                    int i = 0;
                    // Only the first X509TrustManager is used. If there is none, noSuchElement is
                    // raised after the loop.
                    while (i < length) {
                        TrustManager manager = trustManagers[i];
                        if (!(manager instanceof X509TrustManager)) {
                            i++;
                            continue;
                        }
                        X509TrustManager systemManager = (X509TrustManager) manager;
                        X509TrustManager customManager;
                        if (certificate != null) {
                            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                            // load(null, null) creates an empty in-memory store, so this factory
                            // trusts only the bundled certificate.
                            keyStore.load(null, null);
                            keyStore.setCertificateEntry("custom-ca", certificate);
                            TrustManagerFactory customFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                            customFactory.init(keyStore);
                            TrustManager[] customManagers = customFactory.getTrustManagers();
                            int customLength = customManagers.length;
                            int j = 0;
                            // The custom managers are searched the same way, and a missing
                            // X509TrustManager raises noSuchElement.
                            while (true) {
                                if (j >= customLength) {
                                    ThrowHelper.noSuchElement("Array contains no element matching the predicate.");
                                    return result;
                                }
                                TrustManager candidate = customManagers[j];
                                if (candidate instanceof X509TrustManager) {
                                    customManager = (X509TrustManager) candidate;
                                    break;
                                }
                                j++;
                            }
                        } else {
                            // Without a bundled certificate, the composite gets null as its custom
                            // part.
                            customManager = null;
                        }
                        CompositeTrustManager trustManager = new CompositeTrustManager(systemManager, customManager);
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                        if (!socketFactory.equals(builder.sslSocketFactory) || trustManager != builder.trustManager) {
                            builder.routeDatabase = null;
                        }
                        builder.sslSocketFactory = socketFactory;
                        // The chain cleaner is built from the same trust manager the socket
                        // factory uses.
                        builder.certificateChainCleaner = TlsPlatform.current.buildChainCleaner(trustManager);
                        builder.trustManager = trustManager;
                        result = new HttpClient(builder);
                        return result;
                    }
                    ThrowHelper.noSuchElement("Array contains no element matching the predicate.");
                    return result;
                }
                case 26:
                    return new ApkPureSource(AppContext.context());
                case 27:
                    return new GooglePlaySource(AppContext.context());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This never returns normally. The return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
