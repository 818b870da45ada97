package dev.prinevan.openstore.data.repository

import unnamed.bs2

/**
 * Every field has a default, so an absent value becomes 0, an empty string or an empty list.
 */
data class EmotnPosterItem(
    val id: Int = 0,
    val title: String = "",
    @bs2("packagename") val packageName: String = "",
    val subtitle: String = "",
    val score: String = "",
    val icon: String = "",
    @bs2("icon_q70") val iconQ70: String = "",
    val pic: String = "",
    @bs2("pic_q70") val picQ70: String = "",
    val recPic: List<String> = emptyList(),
    @bs2("recPic_q70") val recPicQ70: List<String> = emptyList()
)
