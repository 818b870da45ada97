package com.quatetix.gplayapi.data.models

/** Stand-in for gplayapi's HTTP answer, as IHttpClient gives it to the helpers. */
class PlayResponse(
    val responseHeaders: Map<String, String> = emptyMap(),
    val responseBytes: ByteArray = ByteArray(0),
    val errorBytes: ByteArray = ByteArray(0),
    val errorString: String = "",
    val isSuccessful: Boolean = false,
    val code: Int = 0,
) {
    /** For Java callers, with a defaults mask: bit i set leaves out parameter i. */
    constructor(
        responseHeaders: Map<String, String>?, responseBytes: ByteArray?, errorBytes: ByteArray?, errorString: String?,
        isSuccessful: Boolean, code: Int, defaults: Int, marker: Any?,
    ) : this(
        if (defaults and 1 != 0) emptyMap() else responseHeaders!!,
        if (defaults and 2 != 0) ByteArray(0) else responseBytes!!,
        if (defaults and 4 != 0) ByteArray(0) else errorBytes!!,
        if (defaults and 8 != 0) "" else errorString!!,
        defaults and 16 == 0 && isSuccessful,
        if (defaults and 32 != 0) 0 else code,
    )
}
