package unnamed

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** Aptoide's web service: app search in one store, and one app by package ([nodes] picks the catalog). */
interface AptoideApi {
    @GET("apps/search")
    suspend fun searchApps(
        @Query("query") name: String,
        @Query("store_name") storeName: String,
        @Query("cap") cap: Boolean,
        @Query("lang") lang: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("fuzzy") fuzzy: Boolean,
        @Query("access_token") token: String?,
    ): AptoideListResponse

    @GET("app/get")
    suspend fun getApp(
        @Query("package_name") packageName: String,
        @Query("access_token") token: String?,
        @Query("nodes") nodes: Int,
    ): AptoideAppResponse

    companion object {
        const val BASE_URL = "https://ws75.aptoide.com/api/7/"

        fun create(): AptoideApi = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(AppContext.httpClient.value)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AptoideApi::class.java)
    }
}

/** A search answer: the apps found, in the service's order. */
data class AptoideListResponse(val payload: Payload? = null) {
    data class Payload(val items: List<AptoideApp>? = null)
}

/** An app answer: the record under payload.item.value. */
data class AptoideAppResponse(val payload: Payload? = null) {
    data class Payload(val item: Item? = null)
    data class Item(val value: AptoideApp? = null)
}
