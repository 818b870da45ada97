package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

/**
 * One APK file of an F-Droid index: [hash] is its SHA-256, [abi] the ABIs of its native code
 * (the index's "nativecode"; missing for an APK without native code).
 */
data class FdroidPackage(
    val apkName: String = "",
    val versionCode: Long = 0L,
    val versionName: String = "",
    val minSdkVersion: Int = 0,
    val size: Long = 0L,
    val hash: String = "",
    @SerializedName("nativecode") val abi: List<String>? = null,
)
