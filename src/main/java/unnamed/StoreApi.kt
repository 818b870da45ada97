/*
 * Declares the suspend HTTP endpoints the app calls through Retrofit. Relative paths resolve
 * against the client's base URL, and absolute URLs reach the other stores' hosts. Three calls
 * share the name search, so only their parameter lists tell Kotlin which store is meant; changing
 * a parameter type or count can redirect a caller to a different host. Calls that return Response
 * let callers inspect status codes such as 404 for an unknown package. Calls that return a body
 * type directly throw on a non-2xx answer, as Retrofit suspend functions do. ItemsPage,
 * BatchRequest and AppVersionsArgs are the request and answer shapes of the listing, batch and
 * file calls.
 */
package unnamed

import com.google.gson.JsonObject
import dev.prinevan.openstore.data.model.ApkPureSearchResponse
import dev.prinevan.openstore.data.model.ApkPureUpdateRequest
import dev.prinevan.openstore.data.model.ApkPureUpdateResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The stores' HTTP API (ApiFactory.create()): RuStore's under the base URL
 * https://backapi.rustore.ru/; Appteka's, Aptoide's and APKPure's at their own hosts.
 */
interface StoreApi {
    /** RuStore: one page of the apps whose name or package holds [query]. */
    @GET("api/v1/apps/search")
    suspend fun search(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("query") query: String,
        @Query("sort") sort: String,
        @Header("Device-Type") deviceType: String?,
    ): Response<ItemsPage<AppListing>>

    /** RuStore: one page of a category's apps. */
    @GET("api/v1/apps")
    suspend fun listApps(
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Header("Device-Type") deviceType: String,
    ): Response<ItemsPage<AppListing>>

    /** RuStore: an app's details by package; 404 when RuStore doesn't have it. */
    @GET("api/v1/apps/{packageName}")
    suspend fun fetchInfo(@Path("packageName") packageName: String): Response<AppInfo>

    /** RuStore: an app's details by package for a device type; 404 when RuStore doesn't have it. */
    @GET("api/v1/apps/{packageName}")
    suspend fun fetchDetails(
        @Header("Device-Type") deviceType: String,
        @Path("packageName") packageName: String,
    ): Response<AppInfo>

    /** RuStore: an app's reviews; 404 when RuStore doesn't have the app. */
    @GET("api/v1/apps/{packageName}/comments")
    suspend fun fetchComments(@Path("packageName") packageName: String): Response<AppCommentsResponse>

    /** RuStore: an app's rating; 404 when RuStore doesn't have the app. */
    @GET("api/v1/apps/{packageName}/rating")
    suspend fun fetchRating(@Path("packageName") packageName: String): Response<AppRatingResponse>

    /** RuStore: the listings of the packages RuStore has among those asked. */
    @POST("api/v1/apps/batch")
    suspend fun fetchBatch(@Body request: BatchRequest): Response<ItemsPage<AppListing>>

    /** RuStore: the files to download for an app id. */
    @POST("api/v1/apps/versions")
    suspend fun fetchVersions(
        @Header("Device-Type") deviceType: String?,
        @Body args: AppVersionsArgs,
    ): Response<List<AppEntry>>

    /** Appteka: the apps found for [query], as {"result": {"entries": [...]}}. */
    @GET("https://appteka.store/api/1/apps/search")
    suspend fun search(
        @Header("User-Agent") userAgent: String,
        @Header("X-Device-Id") anonymousDeviceId: String,
        @Query("query") query: String,
        @Query("sort") sortType: Int,
        @Header("Accept-Language") acceptLanguage: String,
    ): JsonObject

    /** Appteka: an app's details, as {"result": {"info": …, "meta": …, "link": …, …}}. */
    @GET("https://appteka.store/api/1/apps/info")
    suspend fun fetchAppDetails(
        @Header("User-Agent") userAgent: String,
        @Header("X-Device-Id") anonymousDeviceId: String,
        @Query("app_id") appId: String,
        @Query("package") packageName: String,
        @Header("Accept-Language") acceptLanguage: String,
    ): JsonObject

    /** Aptoide: app search in one store. */
    @GET("https://ws75.aptoide.com/api/7/apps/search")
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

    /** Aptoide: one app by package; [nodes] picks the catalog. */
    @GET("https://ws75.aptoide.com/api/7/app/get")
    suspend fun getApp(
        @Query("package_name") packageName: String,
        @Query("access_token") token: String?,
        @Query("nodes") nodes: Int,
    ): AptoideAppResponse

    /**
     * APKPure: search by a query. [device] is the JSON device header, [context] the client's
     * project name.
     */
    @GET("https://tapi.pureapk.com/v3/search_query_new")
    suspend fun search(
        @Header("X-Device-Info") device: String,
        @Header("X-Project") context: String,
        @Query("key") query: String,
    ): ApkPureSearchResponse

    /** APKPure: the full record of each app asked about whose version is newer than the one given. */
    @POST("https://tapi.pureapk.com/v3/get_app_update")
    suspend fun checkUpdates(
        @Header("X-Device-Info") device: String,
        @Header("X-Project") context: String,
        @Body request: ApkPureUpdateRequest,
    ): ApkPureUpdateResponse
}

/** A RuStore answer holding a list: {"items": [...]}. */
class ItemsPage<T>(private val items: List<T>) {
    /**
     * Returns the same list instance the page holds, with no copy made.
     */
    fun items(): List<T> = items
}

/** The packages a batch lookup asks RuStore for. */
data class BatchRequest(@JvmField val packageNames: List<String>)

/**
 * What RuStore's file lookup is told: the app, whether to refresh, the screen density, the
 * device's SDK level, a second switch the callers pass (false from the catalog), and the list
 * the caller hands on (null where it has none).
 */
data class AppVersionsArgs(
    @JvmField val appId: Int,
    @JvmField val forceRefresh: Boolean,
    @JvmField val densityDpi: Int,
    @JvmField val sdkVersion: Int,
    @JvmField val flag: Boolean,
    @JvmField val excluded: List<String>?,
)
