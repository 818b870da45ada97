/*
 * Copies the platform's supported ABI array into a list on each call.
 */
package unnamed

import android.os.Build

/** The device's ABIs, in the platform's order of preference. */
class KeywordFilter {
    fun abis(): List<String> = Build.SUPPORTED_ABIS.toList()
}
