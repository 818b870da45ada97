/*
 * Carries the package and version of an app-info request, serialized by Gson under snake_case
 * keys.
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only packageName and versionCode must be given; cachedSize defaults to -1.
 */
data class ApkPureAppInfoRequest(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("version_code") val versionCode: Long,
    @SerializedName("is_system") val isSystem: Boolean = false,

    @SerializedName("version_id") val versionId: String = "",
    @SerializedName("cached_size") val cachedSize: Int = -1,
)
