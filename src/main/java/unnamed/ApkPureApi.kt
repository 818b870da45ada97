package unnamed

import dev.prinevan.openstore.data.model.ApkPureSearchResponse
import dev.prinevan.openstore.data.model.ApkPureUpdateRequest
import dev.prinevan.openstore.data.model.ApkPureUpdateResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * APKPure's API: search by a query, and the update check, which answers the full record of each
 * app it is asked about whose version is newer than the one given. [device] is the JSON device
 * header, [context] the client's project name.
 */
interface ApkPureApi {
    @GET("search_query_new")
    suspend fun search(
        @Header("X-Device-Info") device: String,
        @Header("X-Project") context: String,
        @Query("key") query: String,
    ): ApkPureSearchResponse

    @POST("get_app_update")
    suspend fun checkUpdates(
        @Header("X-Device-Info") device: String,
        @Header("X-Project") context: String,
        @Body request: ApkPureUpdateRequest,
    ): ApkPureUpdateResponse

    companion object {
        const val BASE_URL = "https://tapi.pureapk.com/v3/"

        fun create(): ApkPureApi = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(AppContext.httpClient.value)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApkPureApi::class.java)
    }
}
