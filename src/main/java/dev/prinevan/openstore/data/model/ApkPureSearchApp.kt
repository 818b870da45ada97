package dev.prinevan.openstore.data.model

import unnamed.bs2

/**
 * One search hit, with its ad flag kept beside the app rather than inside it.
 */
data class ApkPureSearchApp(
    val ad: Boolean,
    @field:bs2("app_info")
    val appInfo: ApkPureApp,
)
