package dev.prinevan.openstore.data.model

import unnamed.JsonFieldName

/**
 * Only package name and version code are required; cachedSize defaults to -1.
 */
data class ApkPureAppInfoRequest(
    @JsonFieldName("package_name") val packageName: String,
    @JsonFieldName("version_code") val versionCode: Long,
    @JsonFieldName("is_system") val isSystem: Boolean = false,

    @JsonFieldName("version_id") val versionId: String = "",
    @JsonFieldName("cached_size") val cachedSize: Int = -1,
)
