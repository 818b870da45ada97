package com.quatetix.gplayapi.data.models

/**
 * Stand-in for gplayapi's app: an app as the store describes it (a search hit carries a summary,
 * the details everything), with only the members the app reads.
 */
data class App(
    val packageName: String = "",
    val displayName: String = "",
    val versionCode: Long = 0L,
    val versionName: String = "",
    val developerName: String = "",
    val description: String = "",
    val shortDescription: String = "",
    val changes: String = "",
    val updatedOn: String = "",
    val targetSdk: Int = 0,
    val size: Long = 0L,
    val installs: Long = 0L,
    val downloadString: String = "",
    val isFree: Boolean = true,
    val offerType: Int = 1,
    val iconArtwork: Artwork = Artwork(),
    val coverArtwork: Artwork = Artwork(),
    val screenshots: List<Artwork> = emptyList(),
    val rating: Rating = Rating(),
    val contentRating: ContentRating = ContentRating(),
)

/** An image of an app: icon, cover or screenshot. */
data class Artwork(val url: String = "", val width: Int = 0, val height: Int = 0)

/** The average of an app's ratings and their count per star. */
data class Rating(
    val average: Float = 0f,
    val oneStar: Long = 0L,
    val twoStar: Long = 0L,
    val threeStar: Long = 0L,
    val fourStar: Long = 0L,
    val fiveStar: Long = 0L,
)

/** An app's age rating, by its title. */
data class ContentRating(val title: String = "")
