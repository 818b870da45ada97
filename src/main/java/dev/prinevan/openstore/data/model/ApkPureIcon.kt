/*
 * Groups the original and thumbnail images of one icon, each as an ApkPureImage.
 */
package dev.prinevan.openstore.data.model

data class ApkPureIcon(
    val original: ApkPureImage,
    val thumbnail: ApkPureImage,
)
