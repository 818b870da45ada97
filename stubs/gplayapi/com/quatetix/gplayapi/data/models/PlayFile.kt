package com.quatetix.gplayapi.data.models

/** Stand-in for gplayapi's download file: where one APK of a purchased app is, its size and kind. */
data class PlayFile(val url: String = "", val size: Long = 0L, val type: Type = Type.BASE) {
    enum class Type { BASE, SPLIT }
}
