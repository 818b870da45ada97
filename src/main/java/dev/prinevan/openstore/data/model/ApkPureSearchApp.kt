/*
 * One search hit, made of an ad flag and app details read from "app_info".
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

data class ApkPureSearchApp(
    val ad: Boolean,
    @field:SerializedName("app_info")
    val appInfo: ApkPureApp,
)
