/*
 * Produces a value chosen by kind on each create call, serving as the Releasable behind provided
 * locals such as ComposeDefaults.defaultIcon with kind 2. Kinds map to a random int, a random UUID
 * string, Renderer.INSTANCE, Boolean.TRUE, App and AppInfo values, two default constants, or a new
 * GooglePlaySource bound to the app context. Any Throwable raised while creating is rethrown as is
 * through sneakyThrow.
 */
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

public final class ServiceFactory implements Releasable {

    /**
     * Fixed at construction, it decides which branch create takes.
     */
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
                    // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to
                    // 2147483647 without overflow.
                    return Randoms.shared.get().nextInt(2147418112) + 65536;
                case 1:
                    // A fresh random string on every call, so repeated calls differ.
                    return UUID.randomUUID().toString();
                case 2:
                    return Renderer.INSTANCE;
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
                case 27:
                    // A new source is built per call, so callers do not share one instance.
                    return new GooglePlaySource(AppContext.context());
            }
        } catch (Throwable thrown) {
            // Checked exceptions escape without being wrapped or declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so no throws clause is needed. The
        // method never returns, and its RuntimeException return type only lets callers write throw
        // sneakyThrow(thrown).
        throw (T) thrown;
    }
}
