package dev.prinevan.openstore.data.model

import unnamed.bs2

/**
 * Only apps and androidId must be given; cachedSize defaults to -1.
 */
data class ApkPureUpdateRequest(
    @field:bs2("app_info_for_update")
    val apps: List<ApkPureAppInfoRequest>,
    @field:bs2("android_id")
    val androidId: String,
    @field:bs2("application_id")
    val applicationId: String = "com.apkpure.aegon",
    @field:bs2("cached_size")
    val cachedSize: Long = -1,
)
