package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The app's OkHttp interceptors, one per kind: kind 5 is the shared client's (NetworkConfig),
 * kinds 1 and 2 the network interceptors of Aptoide's and VideoLAN's download clients
 * (ApkInstaller), which follow no redirects. What each adds to a request is not known here, so
 * every request goes on unchanged.
 */
public final class ClientInterceptor implements Interceptor {
    public final byte kind;

    public ClientInterceptor(byte kind) {
        this.kind = kind;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
