/*
 * Update-check reply holding a retcode and the app entries read from "app_update_response".
 */
package dev.prinevan.openstore.data.model

import com.google.gson.annotations.SerializedName

data class ApkPureUpdateResponse(
    val retcode: Int,
    @field:SerializedName("app_update_response")
    val apps: List<ApkPureApp>,
)
