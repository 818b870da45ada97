package dev.prinevan.openstore.data.model

/** One app of an F-Droid index; [localized] holds its texts and images by locale ("en-US", …). */
data class FdroidApp(
    val packageName: String = "",
    val name: String = "",
    val icon: String = "",
    val lastUpdated: Long = 0L,
    val localized: Map<String, FdroidLocalized> = mapOf(),
)
