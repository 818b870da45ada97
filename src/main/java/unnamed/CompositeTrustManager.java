package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import kotlin.collections.ArraysKt;

/**
 * Trusts what the system trusts and, when the app bundles a certificate, what that certificate
 * signed ([custom] is null without one).
 */
public final class CompositeTrustManager implements X509TrustManager {
    private final X509TrustManager system;
    private final X509TrustManager custom;

    public CompositeTrustManager(X509TrustManager system, X509TrustManager custom) {
        this.system = system;
        this.custom = custom;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            system.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (custom == null) throw e;
            custom.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] issuers = system.getAcceptedIssuers();
        return custom == null ? issuers : ArraysKt.plus(issuers, custom.getAcceptedIssuers());
    }
}
