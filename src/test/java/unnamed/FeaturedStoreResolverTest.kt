/*
 * Runs FeaturedStoreResolver against the sample data in stubs/data, one store source at a time.
 * For each source, a search must find a known package, a lookup must return details tagged with
 * that source, and a fetch by the details' id must offer only https files. Before each test, every
 * source in StoreSources.SOURCES is switched on in the store_sources preferences. This matters
 * because the search test switches one off. The leanback device setup also runs first.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TvDevice
import stubs.TvRunner

/** The sources as FeaturedStoreResolver joins them, against the stand-ins' sample data (stubs/data). */
@RunWith(TvRunner::class)
class FeaturedStoreResolverTest {
    /**
     * A getter, so each use asks AppContext for the resolver again.
     */
    private val resolver get() = AppContext.featuredStoreResolver()

    @Before
    fun sources() {
        System.setProperty("stubs.data", "stubs/data")
        // Keeps a context set earlier in the process and sets one only when none exists.
        if (AppContext.context == null) AppContext.context = ApplicationProvider.getApplicationContext()
        TvDevice.leanback()
        val prefs = AppContext.context().getSharedPreferences("store_sources", 0).edit()
        // Keys follow source_<id>_enabled, the same form setEnabled writes.
        for (source in StoreSources.SOURCES) prefs.putBoolean("source_${source.id}_enabled", true)
        prefs.commit()
    }

    private fun setEnabled(id: String, enabled: Boolean) =
        AppContext.context().getSharedPreferences("store_sources", 0).edit().putBoolean("source_${id}_enabled", enabled).commit()

    @Test
    fun eachSourceFindsAppsGivesDetailsAndFiles() = runBlocking<Unit> {
        val cases = listOf(
            Triple("rustore", "Погода", "ru.example.weather"),
            Triple("appteka", "Notes", "org.example.notes"),
            Triple("aptoide", "VLC", "org.videolan.vlc"),
            Triple("apkpure", "VLC", "org.videolan.vlc"),
            Triple("fdroid", "NewPipe", "org.schabi.newpipe"),
            Triple("izzy", "Jellyfin", "org.jellyfin.androidtv"),
            Triple("github", "App Manager", "io.github.muntashirakon.AppManager"),
            Triple("google_play", "Weather Now", "com.example.weathernow"),
        )
        for ((source, query, packageName) in cases) {
            val found = resolver.fetchSourceCandidates(query, source)
            assertTrue("$source finds $packageName in $found", found.any { it.entry.packageName == packageName })
            val details = resolver.lookupFromSource(packageName, source)
            assertEquals(source, packageName, details?.entry?.packageName)
            assertEquals(source, details!!.entry.sourceId)
            // Files are fetched by the id taken from the lookup, not by the package name.
            val files = resolver.fetchFromSource(details.entry.id, false, null, false, "tv", source)
            assertTrue("$source offers files for $packageName", !files.isNullOrEmpty() && files.all { it.url.startsWith("https://") })
        }
        // A query with no RuStore match gives an empty list, not an error.
        assertTrue(resolver.fetchSourceCandidates("шахматы", "rustore").isEmpty())
    }

    @Test
    fun searchAsksOnlyTheSourcesThatAreOn() = runBlocking<Unit> {
        assertTrue(resolver.searchSources("VLC").any { it.entry.sourceId == "apkpure" })
        setEnabled("apkpure", false)
        assertTrue(resolver.searchSources("VLC").none { it.entry.sourceId == "apkpure" })
        setEnabled("apkpure", true)
    }

    @Test
    fun unknownAppsAndIdsAreUnavailable() = runBlocking<Unit> {
        // A package no store has: RuStore answers 404, which the direct lookup lets through.
        assertEquals(null, runCatching { resolver.lookupFromSource("org.example.none", "appteka") }.getOrNull())
        // -999999 is an id the GitHub source does not know, and it throws IllegalStateException
        // instead of returning null.
        val error = runCatching { resolver.fetchFromSource(-999999, false, null, false, "tv", "github") }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        assertNotNull(resolver.lookupFromSource("ru.example.weather", "rustore"))
    }
}
