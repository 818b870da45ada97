/*
 * Holds one Retrofit instance, built lazily over AppContext's shared HTTP client with a Gson
 * converter, and hands out StoreApi implementations made from it.
 */
package unnamed;

import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The stores' API client: Retrofit over the shared HTTP client, with Gson. */
public final class ApiFactory {
    /** Retrofit for https://backapi.rustore.ru/, made on first use. */
    public static final Lazy<Retrofit> retrofit = LazyKt.lazy(() -> new Retrofit.Builder()
            // The base URL must end in "/", or no Retrofit is built.
            .baseUrl("https://backapi.rustore.ru/")
            .client(AppContext.httpClient.getValue())
            .addConverterFactory(GsonConverterFactory.create(new Gson()))
            .build());

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ApiFactory() {}

    /** The StoreApi proxy: every call goes through the shared Retrofit. */
    public static StoreApi create() {
        // Each call builds a new StoreApi proxy, but all proxies share one Retrofit and so one
        // client. The first call also creates AppContext's client if it does not exist yet.
        return retrofit.getValue().create(StoreApi.class);
    }
}
