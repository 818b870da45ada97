/*
 * Finds a poster-catalog item for an app and folds its pictures and score into the app's details.
 * enrich decides whether a lookup is needed at all. findPoster runs the lookup on the IO
 * dispatcher through EmotnLookupCoroutine, which is handed this repository. matchScore ranks the
 * items a search returns. The cache is a ConcurrentHashMap, so several coroutines may read and
 * write it at once.
 */
package dev.prinevan.openstore.data.repository

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.AppInfo
import unnamed.FeaturedStoreResolver
import unnamed.MediaEntry
import unnamed.StoreRating
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Emotn's TV posters and scores for the apps' details (AppContext.detailsEnricher): an app is
 * looked up by its package name and title ([EmotnLookupCoroutine]), each search through the
 * catalog's search API.
 */
class PosterSearchRepository(private val client: OkHttpClient) {
    /** Lookups by lower-cased package name and normalized title, misses included. */
    @JvmField
    val cache = ConcurrentHashMap<String, PosterCacheEntry>()

    /** The catalog's items whose titles answer [query], in the API's order. */
    fun searchPosters(query: String): List<EmotnPosterItem> {
        // The keyword is added through HttpUrl's builder, so spaces and other special characters
        // in the query are percent-encoded.
        val url = SEARCH_URL.toHttpUrl().newBuilder().addQueryParameter("keyword", query).build()
        // execute blocks the calling thread, and use closes the response on every path, including
        // the throw below.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Emotn search: HTTP ${response.code}")
            // A null parse, or a missing data or list, gives an empty list rather than an error.
            return Gson().fromJson(response.body!!.string(), EmotnSearchResponse::class.java)?.data?.list.orEmpty()
        }
    }

    /**
     * withContext moves the lookup's blocking network calls off the caller's thread onto the IO
     * dispatcher.
     */
    suspend fun findPoster(packageName: String, title: String): EmotnPosterItem? = withContext(Dispatchers.IO) {
        EmotnLookupCoroutine(packageName, this@PosterSearchRepository, title).run(this)
    }

    /**
     * [app] with Emotn's poster and pictures before its screenshots when [landscapeShots] (its
     * source has no landscape ones), and Emotn's score as its rating when it has none in range.
     */
    suspend fun enrich(app: AppInfo, landscapeShots: Boolean): AppInfo {
        // An existing rating counts only when its average lies between 0.1 and 5.0. An average of
        // 0.0 or 7.5, or no rating at all, leaves the app unrated.
        val rated = app.rating?.let { it.average in 0.1f..5.0f } == true
        // Nothing is missing here, so no network request is made.
        if (rated && !landscapeShots) return app
        val poster = findPoster(app.packageName, app.name) ?: return app
        // Score text "4.3" gives 4.3. "0", an empty string or non-numeric text gives null, and the
        // app's rating then stays as it was.
        val score = poster.score.toFloatOrNull()?.takeIf { it in 0.1f..5.0f }
        val rating = if (rated || score == null) app.rating else StoreRating(score, 0, sourceName = "Emotn")
        // The main picture comes first, then the recommended ones, with blank URLs dropped. With
        // landscapeShots false no pictures are added, and only the rating can change.
        val pictures = if (landscapeShots) (listOf(poster.pic) + poster.recPic).filter { it.isNotBlank() } else emptyList()
        val shots = pictures.mapIndexed { index, url -> MediaEntry(url, index, "TV_SCREENSHOT", "LANDSCAPE") }
        // The added shots are numbered from 0 and placed ahead of the app's own screenshots.
        return app.copy(screenshots = shots + app.screenshots, rating = rating)
    }

    companion object {
        const val SEARCH_URL = "https://emotn.example/api/search"

        /**
         * 0 for the app's own package; else 1 + FeaturedStoreResolver.matchScore of the item's
         * title against the app's title or the query, whichever is lower; null when neither
         * matches or the item has no title.
         */
        @JvmStatic
        fun matchScore(item: EmotnPosterItem, packageName: String, rawTitle: String, query: String): Int? {
            // A package match returns 0 at once, so it ranks ahead of any title match.
            if (item.packageName.equals(packageName, ignoreCase = true)) return 0
            val title = FeaturedStoreResolver.normalizeName(item.title)
            if (title.isEmpty()) return null
            // Example: a title score of 2 against the app's name and no match against the query
            // give min 2, plus 1, so 3. If neither matches, the list is empty and the result is
            // null.
            return listOfNotNull(
                FeaturedStoreResolver.matchScore(title, FeaturedStoreResolver.normalizeName(rawTitle)),
                FeaturedStoreResolver.matchScore(title, FeaturedStoreResolver.normalizeName(query))
            ).minOrNull()?.plus(1)
        }
    }
}
