/*
 * Update-check request body listing installed apps with the device android_id; unless the caller
 * overrides them, applicationId and cachedSize (-1) keep their constructor defaults.
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

data class ApkPureUpdateRequest(
    @field:SerializedName("app_info_for_update")
    val apps: List<ApkPureAppInfoRequest>,
    @field:SerializedName("android_id")
    val androidId: String,
    @field:SerializedName("application_id")
    val applicationId: String = "com.apkpure.aegon",
    @field:SerializedName("cached_size")
    val cachedSize: Long = -1,
)
