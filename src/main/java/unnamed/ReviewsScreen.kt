/*
 * Loads an app's rating and reviews from the store API and lays them out in a scrolling column.
 * loadReviews makes the two requests in turn, treating a 404 as no data and any other error status
 * as a failure. ReviewsScreen runs it once per package through produceState. It draws a title,
 * then a failure note, the rating block, a "none" note, or the reviews.
 */
package unnamed

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.greenline.store.R
import retrofit2.HttpException
import retrofit2.Response

/** An app's rating and reviews as RuStore gives them; null parts where it has none. */
class AppReviews(val rating: AppRatingResponseBody?, val comments: List<AppComment>)

/** Reads [packageName]'s rating and reviews through RuStore's client; an app it doesn't have has none. */
suspend fun loadReviews(api: StoreApi, packageName: String): AppReviews {
    /**
     * The rating is requested first, then the comments; an error on the first stops before the
     * second request is made.
     */
    val rating = found(api.fetchRating(packageName))?.body
    val comments = found(api.fetchComments(packageName))?.body?.content.orEmpty()
    /**
     * A rating with zero votes is dropped, so the screen treats it as no rating.
     */
    return AppReviews(rating?.takeIf { it.totalRatings > 0 }, comments)
}

/** The answer's body, null when RuStore doesn't have the app (404); any other failure throws. */
private fun <T> found(response: Response<T>): T? =
    if (response.isSuccessful || response.code() == 404) response.body() else throw HttpException(response)

/**
 * The screen of the route app/{packageName}/reviews: the app's average, how many users gave each
 * number of stars, then each review. Nothing is shown until RuStore answers.
 */
@Composable
fun ReviewsScreen(packageName: String) {
    // The value is null while loading and is recomputed only when packageName changes; runCatching
    // turns any thrown error into a failure that the screen shows.
    val reviews by produceState<Result<AppReviews>?>(null, packageName) {
        value = runCatching { loadReviews(AppContext.featuredStoreResolver().api, packageName) }
    }
    Column(
        Modifier.fillMaxSize().padding(48.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(stringResource(R.string.reviews_title), style = MaterialTheme.typography.headlineMedium)
        // A failure draws its note and yields null; null, whether still loading or failed, ends
        // the column after the title.
        val loaded = reviews?.getOrElse {
            Text(stringResource(R.string.reviews_failed))
            null
        } ?: return@Column
        loaded.rating?.let { rating ->
            Column(Modifier.focusable()) {
                // One decimal in the default locale, e.g. 4.46 shows as "4.5 ★".
                Text("%.1f ★".format(rating.averageUserRating), style = MaterialTheme.typography.displaySmall)
                Text(stringResource(R.string.reviews_ratings, rating.totalRatings))
                val counts = rating.ratings
                if (counts != null) {
                    // Rows run from five stars down to one.
                    listOf(5 to counts.ratingFive, 4 to counts.ratingFour, 3 to counts.ratingThree,
                        2 to counts.ratingTwo, 1 to counts.ratingOne).forEach { (stars, count) -> Text("$stars ★  $count") }
                }
            }
        }
        if (loaded.rating == null && loaded.comments.isEmpty()) Text(stringResource(R.string.reviews_none))
        loaded.comments.forEach { comment ->
            Column(Modifier.focusable()) {
                // Keeps the text before the first T, which is the date part of an ISO date-time; a
                // value without a T is kept whole.
                val date = comment.commentDate?.substringBefore('T').orEmpty()
                // Stars are clamped to 0–5, so 7 draws five and a negative value draws none. Blank
                // parts, including zero stars, are dropped before joining, so no name, 3 stars and
                // no date give just the three stars.
                Text(listOf(comment.userName.orEmpty(), "★".repeat(comment.appRating.coerceIn(0, 5)), date)
                    .filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.titleMedium)
                comment.commentText?.let { Text(it) }
            }
        }
    }
}
