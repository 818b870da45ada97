/*
 * Device description serialized by Gson, with snake_case JSON keys on the annotated fields; the
 * constructor sets platform to 1 when a caller leaves it out.
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

data class ApkPureDeviceInfo(
    val abis: List<String>,
    @field:SerializedName("android_id")
    val androidId: String,
    @field:SerializedName("os_ver")
    val osVersion: String,
    @field:SerializedName("os_ver_name")
    val osVersionName: String,
    val platform: Int = 1,
    @field:SerializedName("screen_height")
    val screenHeight: Int,
    @field:SerializedName("screen_width")
    val screenWidth: Int,
)
