package dev.prinevan.openstore.data.model

import unnamed.JsonFieldName

/**
 * Package name, version code, version name, label, asset and icon have no default and must always
 * be given. Every other field falls back to an empty string, empty list, zero or null. Counts,
 * scores and SDK levels stay strings as written.
 */
data class ApkPureApp(
    @JsonFieldName("package_name") val packageName: String,

    @JsonFieldName("version_code") val versionCode: Long,
    @JsonFieldName("version_name") val versionName: String,

    val sign: List<String> = listOf(),
    val whatsnew: String = "",
    val description: String = "",
    @JsonFieldName("description_short") val shortDescription: String = "",
    val label: String,
    val developer: String = "",
    @JsonFieldName("review_stars") val reviewStars: Float = 0.0f,
    @JsonFieldName("comment_score1") val commentScoreOne: String = "",
    @JsonFieldName("comment_score2") val commentScoreTwo: String = "",
    @JsonFieldName("comment_score3") val commentScoreThree: String = "",
    @JsonFieldName("comment_score4") val commentScoreFour: String = "",
    @JsonFieldName("comment_score5") val commentScoreFive: String = "",
    @JsonFieldName("comment_score_stars") val commentScoreStars: Float = 0.0f,
    @JsonFieldName("download_count") val downloadCount: String = "",
    @JsonFieldName("update_date") val updateDate: String = "",
    @JsonFieldName("content_rating") val contentRating: List<String> = listOf(),
    @JsonFieldName("sdk_version") val minSdkVersion: String = "",
    @JsonFieldName("target_sdk_version") val targetSdkVersion: String = "",

    val asset: ApkPureAsset,
    val icon: ApkPureIcon,
    val banner: ApkPureIcon? = null,
    val screenshots: List<ApkPureIcon> = listOf()
)
