/*
 * Holds one app's metadata as a Gson-mapped data class; @SerializedName ties the snake_case JSON
 * keys to Kotlin property names, so sdk_version lands in minSdkVersion. The app nests an
 * ApkPureAsset and ApkPureIcon values.
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only packageName, versionCode, versionName, label, asset and icon have no default, so
 * constructing one in Kotlin needs those six. banner is the only nullable field. The five comment
 * scores, the download count, the update date and both SDK versions are strings, not numbers.
 */
data class ApkPureApp(
    @SerializedName("package_name") val packageName: String,

    @SerializedName("version_code") val versionCode: Long,
    @SerializedName("version_name") val versionName: String,

    val sign: List<String> = listOf(),
    val whatsnew: String = "",
    val description: String = "",
    @SerializedName("description_short") val shortDescription: String = "",
    val label: String,
    val developer: String = "",
    @SerializedName("review_stars") val reviewStars: Float = 0.0f,
    @SerializedName("comment_score1") val commentScoreOne: String = "",
    @SerializedName("comment_score2") val commentScoreTwo: String = "",
    @SerializedName("comment_score3") val commentScoreThree: String = "",
    @SerializedName("comment_score4") val commentScoreFour: String = "",
    @SerializedName("comment_score5") val commentScoreFive: String = "",
    @SerializedName("comment_score_stars") val commentScoreStars: Float = 0.0f,
    @SerializedName("download_count") val downloadCount: String = "",
    @SerializedName("update_date") val updateDate: String = "",
    @SerializedName("content_rating") val contentRating: List<String> = listOf(),
    @SerializedName("sdk_version") val minSdkVersion: String = "",
    @SerializedName("target_sdk_version") val targetSdkVersion: String = "",

    val asset: ApkPureAsset,
    val icon: ApkPureIcon,
    val banner: ApkPureIcon? = null,
    val screenshots: List<ApkPureIcon> = listOf()
)
