package dev.prinevan.openstore.data.model

import unnamed.bs2

/**
 * Retcode arrives beside the app list, so read both from one reply.
 */
data class ApkPureUpdateResponse(
    val retcode: Int,
    @field:bs2("app_update_response")
    val apps: List<ApkPureApp>,
)
