package dev.prinevan.openstore.data.model

/** An F-Droid app's texts and image file names in one locale; any of them may be missing. */
data class FdroidLocalized(
    val name: String? = null,
    val summary: String? = null,
    val description: String? = null,
    val whatsNew: String? = null,
    val featureGraphic: String? = null,
    val tvBanner: String? = null,
    val phoneScreenshots: List<String>? = null,
    val sevenInchScreenshots: List<String>? = null,
    val tenInchScreenshots: List<String>? = null,
)
