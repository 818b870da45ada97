package unnamed

import com.google.gson.annotations.SerializedName

/** The reviews of an app in RuStore's answer (AppCommentsResponse's body), newest first. */
data class AppCommentsBody(@SerializedName("content") val content: List<AppComment>? = null)

/** One review: its author, the stars they gave, when, and what they wrote. */
data class AppComment(
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("appRating") val appRating: Int = 0,
    @SerializedName("commentDate") val commentDate: String? = null,
    @SerializedName("commentText") val commentText: String? = null,
)

/** RuStore's answer for an app's rating: {"body": AppRatingResponseBody}. */
data class AppRatingResponse(@SerializedName("body") val body: AppRatingResponseBody? = null)

/** How many users gave each number of stars. */
data class RatingCounts(
    @SerializedName("ratingFive") val ratingFive: Int = 0,
    @SerializedName("ratingFour") val ratingFour: Int = 0,
    @SerializedName("ratingThree") val ratingThree: Int = 0,
    @SerializedName("ratingTwo") val ratingTwo: Int = 0,
    @SerializedName("ratingOne") val ratingOne: Int = 0,
)
