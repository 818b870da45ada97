/*
 * Tests the videolan source's single listing for org.videolan.vlc. Search matches "vlc" and the
 * package name with case and surrounding spaces ignored, but not a longer phrase or punctuation.
 * details gives the listing's fixed version, size and minimum SDK. isSupported depends on the ABIs
 * the device reports.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowBuild
import stubs.TvRunner

@RunWith(TvRunner::class)
class VideoLanSourceTest {
    private val source = AppContext.videolan()

    @Test
    fun videolanFindsVlcAndDescribesItsPinnedRelease() {
        val vlc = AppListing(-200000001, "VLC for Android", "org.videolan.vlc", "", 13070005L, "3.7.0", 17, "videolan", "VideoLAN")
        assertEquals(listOf(vlc), source.search("vlc"))
        assertEquals(listOf(vlc), source.search("  Org.VideoLAN "))
        assertEquals(emptyList<AppListing>(), source.search("vlc player"))
        assertEquals(emptyList<AppListing>(), source.search("!"))

        val details = AppContext.videolan().details("org.videolan.vlc")!!
        assertEquals(listOf("-200000001", "3.7.0", "13070005", "17"),
            listOf("${details.id}", details.versionName, "${details.versionCode}", "${details.minSdk}"))
        assertEquals(47208378f, details.size)
        assertNull(source.details("org.videolan.vlc.debug"))
    }

    @Test
    fun onlyADeviceThatRunsArmeabiV7aIsSupported() {
        // armeabi-v7a is second here, so it need not be the primary ABI; its absence alone makes
        // the source unsupported.
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "armeabi-v7a"))
        assertTrue(source.isSupported())
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        assertFalse(source.isSupported())
    }
}
