package dev.prinevan.openstore.data.model

import unnamed.bs2

/**
 * Platform defaults to 1, so callers fill in only the device-specific values.
 */
data class ApkPureDeviceInfo(
    val abis: List<String>,
    @field:bs2("android_id")
    val androidId: String,
    @field:bs2("os_ver")
    val osVersion: String,
    @field:bs2("os_ver_name")
    val osVersionName: String,
    val platform: Int = 1,
    @field:bs2("screen_height")
    val screenHeight: Int,
    @field:bs2("screen_width")
    val screenWidth: Int,
)
