/*
 * Builds the device half of a cache signature: "sdk=" with the SDK level and "abi=" with the
 * supported ABIs joined by "+", read fresh on each access.
 */
package unnamed

import android.os.Build

/**
 * What besides the catalog and the sources decides which featured apps resolve: the device's SDK
 * level (the candidates' minSdk) and its ABIs (the pinned VLC build). A recommendations cache made
 * under other values is not current.
 */
object SignatureParts {
    val parts: List<String>
        get() = listOf("sdk=${Build.VERSION.SDK_INT}", "abi=${Build.SUPPORTED_ABIS.joinToString("+")}")
}
