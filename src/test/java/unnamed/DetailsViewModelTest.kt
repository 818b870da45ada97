/*
 * Drives DetailsLoadCoroutine into a new DetailsViewModel for each load and returns the view
 * model's final uiState. Setup points the data at the sample folder, makes sure AppContext has a
 * context, marks the device as leanback and enables every source in store_sources. The tests cover
 * a load from a named source, a package that no source has, catalog apps resolved through
 * FeaturedCatalog, and the resolver's rule for keeping or looking up a rating.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TvDevice
import stubs.TvRunner

/** The details screen's load (DetailsLoadCoroutine into DetailsViewModel) against the stand-ins' sample data. */
@RunWith(TvRunner::class)
class DetailsViewModelTest {
    @Before
    fun sources() {
        System.setProperty("stubs.data", "stubs/data")
        // Set only when empty, since the program keeps the first context it was given.
        if (AppContext.context == null) AppContext.context = ApplicationProvider.getApplicationContext()
        TvDevice.leanback()
        val prefs = AppContext.context().getSharedPreferences("store_sources", 0).edit()
        for (source in StoreSources.SOURCES) prefs.putBoolean("source_${source.id}_enabled", true)
        // commit stores the flags synchronously, before the load reads them.
        prefs.commit()
    }

    /**
     * run() finishes inside runBlocking, so the state read afterwards is final.
     */
    private fun load(packageName: String, source: String?): DetailsState = runBlocking {
        val viewModel = DetailsViewModel(source)
        DetailsLoadCoroutine(packageName, viewModel, AppContext.context()).run()
        viewModel.uiState.value
    }

    @Test
    fun oneSourcesDetailsWithTheOtherSourcesBuildsAndItsFiles() {
        val state = load("org.videolan.vlc", "aptoide")
        assertFalse(state.isLoading)
        assertNull(state.error)
        assertEquals("org.videolan.vlc", state.item!!.packageName)
        // When a source is named, resolvedSourceId stays null and the other sources' builds still
        // appear as candidates.
        assertNull(state.resolvedSourceId)
        val sources = state.sourceCandidates.map { (it as AppResult).sourceId }
        assertTrue("$sources", sources.containsAll(listOf("aptoide", "apkpure")))
        assertFalse(state.isResolvingDownload)
        assertTrue(!state.appFiles.isNullOrEmpty())
    }

    @Test
    fun aPackageNoSourceHasShowsTheSourcesMessage() {
        val fromSource = load("org.example.nothing", "appteka")
        assertFalse(fromSource.isLoading)
        assertNull(fromSource.item)
        // With a named source, the error names that source and the package.
        assertEquals("Источник appteka: версия org.example.nothing недоступна", fromSource.error)
        val anywhere = load("org.example.nothing", null)
        // With no source, the first source that fails (Google Play's "UNAVAILABLE" here) ends the search.
        assertNull(anywhere.item)
        assertFalse(anywhere.isLoading)
        assertEquals("UNAVAILABLE", anywhere.error)
    }

    @Test
    fun aCatalogAppWithNoSourceComesFromTheSourceTheCatalogNames() {
        // The catalog is refreshed before loading so that it can name the app's source.
        FeaturedCatalog.refreshNow(AppContext.context())
        val state = load("ru.example.radio", null)
        assertNull(state.error)
        assertEquals("Радио Онлайн", state.item!!.name)
        // The catalog's source becomes the resolved source and the only candidate.
        assertEquals("rustore", state.resolvedSourceId)
        assertEquals(listOf("rustore"), state.sourceCandidates.map { (it as AppResult).sourceId })
        assertTrue(!state.appFiles.isNullOrEmpty())
        // A source chosen by name, other than Google Play, is asked directly.
        assertNull(load("ru.example.radio", "rustore").resolvedSourceId)
        // With that source off, the catalog path has nowhere to look.
        AppContext.context().getSharedPreferences("store_sources", 0).edit().putBoolean("source_rustore_enabled", false).commit()
        val off = load("ru.example.radio", null)
        assertNull(off.item)
        // With the catalog's source off, the error names both places that were tried.
        assertEquals("Приложение недоступно в Google Play и RuStore", off.error)
    }

    @Test
    fun aStoreCatalogAppWithNoSourceDownloadsFromTheStoreCatalog() {
        FeaturedCatalog.refreshNow(AppContext.context())
        val state = load("org.example.notes", null)
        assertEquals("Store", state.item!!.release.sourceName)
        // A catalog entry with no store source resolves to remote-json, which also supplies the
        // files.
        assertEquals("remote-json", state.resolvedSourceId)
        assertNull(state.downloadError)
        assertTrue(!state.appFiles.isNullOrEmpty())
    }

    @Test
    fun ratingKeepsAnInRangeStoreRatingAndLooksUpOtherwise() = runBlocking<Unit> {
        val resolver = AppContext.featuredStoreResolver()
        val cached = StoreRating(4.2f, 10, sourceName = "RuStore")
        // An in-range rating that is passed in is returned as it is, for any source name.
        assertEquals(cached, resolver.loadRating("org.example.nothing", cached))
        val emotn = StoreRating(3.0f, 1, sourceName = "Emotn")
        assertEquals(emotn, resolver.loadRating("org.example.nothing", emotn))
        // A zero rating with no votes counts as missing; the lookup finds nothing for this
        // package, so the result is null.
        assertNull(resolver.loadRating("org.example.nothing", StoreRating(0f, 0, sourceName = "RuStore")))
    }
}
