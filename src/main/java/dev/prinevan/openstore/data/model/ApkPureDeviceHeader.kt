package dev.prinevan.openstore.data.model

import unnamed.bs2

/**
 * Wrapper that puts the device info under a single field of its own.
 */
data class ApkPureDeviceHeader(
    @field:bs2("device_info")
    val deviceInfo: ApkPureDeviceInfo,
)
