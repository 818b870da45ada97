/*
 * Exercises FeaturedCatalog's refresh from a host and what it keeps between starts, plus
 * CatalogRefreshStore's ETag validation on its own. setUp points stubs.data at a fresh temp
 * directory, where the catalog/apps JSON files and an optional catalog/status file shape each
 * answer. forgetStore clears the static store before and after every test, so each test starts as
 * a new process would. load only returns what a successful refreshNow has saved, which is why the
 * catalog reads empty until the first refresh.
 */
package dev.prinevan.openstore.data.catalog

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TvRunner

@RunWith(TvRunner::class)
class FeaturedCatalogTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val data: File = Files.createTempDirectory("catalog").toFile()

    @Before
    fun setUp() {
        System.setProperty("stubs.data", data.path)
        forgetStore()
    }

    @After
    fun tearDown() {
        System.clearProperty("stubs.data")
        forgetStore()
    }

    /** A new process: the catalog is read again from the files. */
    private fun forgetStore() {
        // Setting the static field to null through reflection makes the next load read the saved
        // files instead of the in-memory copy.
        FeaturedCatalog::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Writes a minimal catalog app with a single package name; mkdirs on the parent lets the first
     * call create catalog/apps.
     */
    private fun app(id: String, packageName: String) =
        File(data, "catalog/apps/$id.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"id":"$id","identity":{"officialName":"$id","packageNames":["$packageName"]}}""")

    private fun ids() = FeaturedCatalog.load(context).apps.orEmpty().map { it.id }

    @Test
    fun refreshTakesTheHostsCatalogAndKeepsItForTheNextStart() {
        app("notes", "org.example.notes")
        app("weather", "org.example.weather")
        assertEquals(emptyList<String?>(), ids())

        assertTrue(FeaturedCatalog.refreshNow(context))
        assertEquals(listOf("notes", "weather"), ids())
        // The lookup ignores surrounding spaces and letter case, so the padded, mixed-case package
        // still finds weather.
        assertEquals("weather", FeaturedCatalog.findByPackage(context, " ORG.example.Weather ")?.id)
        assertEquals(FeaturedCatalog.load(context).catalogFingerprint(), FeaturedCatalog.changes.value)

        forgetStore()
        // With the host now answering 503, the ids below can only come from what the earlier
        // refresh saved.
        File(data, "catalog/status").writeText("503")
        assertEquals(listOf("notes", "weather"), ids())
    }

    @Test
    fun aFailedOrInvalidAnswerKeepsTheLastCompleteCatalog() {
        app("notes", "org.example.notes")
        assertTrue(FeaturedCatalog.refreshNow(context))

        File(data, "catalog/status").writeText("500")
        assertFalse(FeaturedCatalog.refreshNow(context))
        File(data, "catalog/status").delete()
        // A truncated JSON body is the invalid case: like the 500, it returns false and leaves
        // notes in place.
        File(data, "catalog/apps/notes.json").writeText("{\"id\":")
        assertFalse(FeaturedCatalog.refreshNow(context))
        assertEquals(listOf("notes"), ids())
    }

    @Test
    fun theSavedEtagIsSentAndA304OnlyConfirmsTheCatalog() {
        val first = FeaturedCatalogFile(apps = listOf(FeaturedCatalogApp(id = "notes")))
        val sent = mutableListOf<String?>()
        val saved = mutableListOf<CatalogSnapshot>()
        val store = CatalogRefreshStore(CatalogSnapshot(FeaturedCatalogFile(apps = emptyList())))

        // The first call, at 1000 ms, sends no ETag (null) and stores the 200's apps with ETag
        // "a". The second call, forced at 2000 ms, sends "a". Its 304 has no body, so the apps
        // stay as they were.
        assertTrue(store.validate(1_000L, false, { sent += it; CatalogResponse(200, first, "\"a\"") }, { saved += it }))
        assertTrue(store.validate(2_000L, true, { sent += it; CatalogResponse(304, null, null) }, { saved += it }))
        assertEquals(listOf(null, "\"a\""), sent)
        // The 304 only moves the check time to 2000 and keeps the old ETag, and each snapshot
        // handed to the save lambda matches the store's own.
        assertEquals(CatalogSnapshot(first, 2_000L, "\"a\""), store.snapshot)
        assertEquals(store.snapshot, saved.last())

        // Within the hour nothing is asked unless forced.
        assertTrue(store.validate(3_000L, false, { throw AssertionError("asked") }, { saved += it }))
    }
}
