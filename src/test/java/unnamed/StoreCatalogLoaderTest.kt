/*
 * Exercises StoreCatalogLoader with every source turned off in the app-context preferences, so
 * only rows passed to publishResults appear. The tests check grouping by package and the case of
 * the key, which entry a group shows, the order of groups and of sources within a group, and rows
 * that form no group. They also check that searchSource turns a timeout or an exception into an
 * empty list.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TvDevice
import stubs.TvRunner

/** The search results' rules: what a source's rows become, how they group by app and in what order. */
@RunWith(TvRunner::class)
class StoreCatalogLoaderTest {
    @After
    fun drain() = TvDevice.idle()

    /** A loader with every source off, so its rows are only those the test publishes. */
    private fun loader(query: String): StoreCatalogLoader {
        val editor = AppContext.context().getSharedPreferences("store_sources", 0).edit()
        for (source in StoreSources.SOURCES) editor.putBoolean("source_${source.id}_enabled", false)
        // The flags are committed before the loader is constructed, so it starts with every source
        // off.
        editor.commit()
        return StoreCatalogLoader(query)
    }

    /**
     * The id is the package name's hashCode and the version name is empty. The display name comes
     * from StoreSources.
     */
    private fun entry(packageName: String, name: String, source: String, versionCode: Long = 0L, minSdk: Int = 0) =
        AppListing(packageName.hashCode(), name, packageName, "", versionCode, null, minSdk, source, StoreSources.getDisplayName(source))

    @Test
    fun rowsGroupByAppWithTheNewestEntryPerSourceAndAptekaChosenOnlyWhenAlone() {
        val loader = loader("player")
        // With no source enabled nothing is loading and the search is over at once.
        assertTrue(loader.finished.value)
        assertFalse(loader.loading.value)

        // Of these five entries, the one with minSdk 99 and the one with a blank name form no
        // group, as the two expected group keys show.
        loader.publishResults(listOf(
            entry("org.example.player", "Player", "aptoide", versionCode = 5),
            entry("org.example.player", "Player", "appteka", versionCode = 9),
            entry("org.example.playerpro", "Player Pro", "appteka", versionCode = 1),
            entry("org.example.future", "Player Future", "github", minSdk = 99),
            entry("org.example.blank", " ", "github"),
        ))
        // A later batch adds up with the first; the newer Aptoide entry replaces the older one.
        loader.publishResults(listOf(entry("ORG.example.player", "Player", "aptoide", versionCode = 7)))

        val groups = loader.results.value
        // A group key is "package:" followed by the package name in lower case, which is why
        // "ORG.example.player" joined the first group.
        assertEquals(listOf("package:org.example.player", "package:org.example.playerpro"), groups.map { it.canonicalGroupKey })
        val player = groups[0]
        // The later "aptoide" entry, code 7, is the group's best entry, although "appteka" offers
        // code 9.
        assertEquals("aptoide" to 7L, player.bestEntry.sourceId to player.bestEntry.versionCode)
        // The chosen entry comes last among the group's sources.
        assertEquals(listOf("appteka", "aptoide"), player.sources.map { it.sourceId })
        assertEquals("Aptoide TV • код 7 • ещё 1 источник", resultSubtitle(player))
        // "appteka" is chosen when it is the group's only source.
        assertEquals("appteka", groups[1].bestEntry.sourceId)
    }

    @Test
    fun groupsComeInTheOrderOfTheirBestNameMatch() {
        val loader = loader("weather")
        loader.publishResults(listOf(
            entry("com.example.best", "Best Weather", "aptoide"),
            entry("com.example.now", "Weather Now", "google_play"),
            entry("org.example.weather", "Weather", "github"),
            entry("com.example.sky", "Sky", "rustore"),
        ))
        // In this example the exact name comes first, then the name starting with the query, then
        // the one containing it, then the one without it.
        assertEquals(listOf("Weather", "Weather Now", "Best Weather", "Sky"), loader.results.value.map { it.bestEntry.name })
    }

    @Test
    fun aSourceThatFailsOrRunsOutOfTimeGivesNoRows() = runBlocking {
        val loader = loader("player")
        val row = entry("org.example.player", "Player", "aptoide")
        // A 50 ms timeout cuts off the ten-second delay, and an IOException is caught; both give
        // an empty list. Only the source that answers returns its row.
        assertEquals(emptyList<AppListing>(), loader.searchSource("slow", 50L) { delay(10_000L); listOf(row) })
        assertEquals(emptyList<AppListing>(), loader.searchSource("broken", 1_000L) { throw IOException("HTTP 500") })
        assertEquals(listOf(row), loader.searchSource("fine", 1_000L) { listOf(row) })
    }
}
