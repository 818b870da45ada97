/*
 * Holds one poster entry read from JSON by Gson; @SerializedName maps the keys packagename,
 * icon_q70, pic_q70 and recPic_q70 onto camelCase properties.
 */
package dev.prinevan.openstore.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing JSON keys leave empty values.
 */
data class EmotnPosterItem(
    val id: Int = 0,
    val title: String = "",
    @SerializedName("packagename") val packageName: String = "",
    val subtitle: String = "",
    val score: String = "",
    val icon: String = "",
    @SerializedName("icon_q70") val iconQ70: String = "",
    val pic: String = "",
    @SerializedName("pic_q70") val picQ70: String = "",
    val recPic: List<String> = emptyList(),
    @SerializedName("recPic_q70") val recPicQ70: List<String> = emptyList()
)
