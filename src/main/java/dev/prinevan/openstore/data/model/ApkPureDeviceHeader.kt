/*
 * Gson model that nests the device details under the "device_info" JSON key.
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

data class ApkPureDeviceHeader(
    @field:SerializedName("device_info")
    val deviceInfo: ApkPureDeviceInfo,
)
