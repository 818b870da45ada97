package dev.prinevan.openstore.data.model

/** An F-Droid repository's index-v1.json: its apps, and each app's APK files by package name. */
data class FdroidData(
    val apps: List<FdroidApp> = listOf(),
    val packages: Map<String, List<FdroidPackage>> = mapOf(),
)
