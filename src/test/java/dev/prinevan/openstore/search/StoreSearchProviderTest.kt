/*
 * Queries StoreSearchProvider through its content URI, as the TV's global search does, and checks
 * the suggestion rows, the result cache and the catalog probe. Before each test, the
 * FeaturedCatalog static store is cleared and only the appteka, videolan and remote-json sources
 * are left on. appteka writes one app file under the StubData root for that source's search, and
 * its fail flag makes the search fail. suggest checks the cursor's columns against SUGGEST_COLUMNS
 * and reads every row as strings; rows keeps each row's title, summary and intent data.
 */
package dev.prinevan.openstore.search

import android.app.SearchManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubData
import stubs.TvRunner
import unnamed.AppContext
import unnamed.CachedResults
import unnamed.StoreSources

/** The TV's global search through the provider's content:// URI, over Appteka's and the catalog's stand-ins. */
@RunWith(TvRunner::class)
class StoreSearchProviderTest {
    @get:Rule
    val data = StubData()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Each access acquires a client for the authority, takes its local provider and closes the
     * client, so resultCache is the running provider's own map.
     */
    private val provider get() =
        context.contentResolver.acquireContentProviderClient("com.greenline.store.search")!!.use { it.localContentProvider as StoreSearchProvider }

    @Before
    fun sources() {
        FeaturedCatalog::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
        // Every other source is switched off, so suggestions can only come from these three.
        for (source in StoreSources.SOURCES) switch(source.id, source.id in listOf("appteka", "videolan", "remote-json"))
    }

    // The provider reads this test's preferences; the sources, made once per class, the first test's.
    private fun switch(id: String, on: Boolean) {
        for (c in setOf(context, AppContext.context())) c.getSharedPreferences("store_sources", 0).edit().putBoolean("source_${id}_enabled", on).commit()
    }

    /**
     * app_id is derived from the package name's hashCode read as unsigned, and fail is written
     * into the file for the search to act on.
     */
    private fun appteka(packageName: String, label: String, fail: Boolean = false) =
        File(data.root, "appteka/$packageName.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"app_id":"${packageName.hashCode().toUInt()}","package":"$packageName","label":"$label","icon":"https://appteka.store/icons/$label.png",""" +
                """"ver_code":3,"ver_name":"1.3","sdk_version":21,"abi":[],"fail":$fail}""",
        )

    private fun suggest(text: String, probe: Boolean = false): List<List<String?>> {
        // The text is URI-encoded into the last path segment; limit=10 and, for a probe,
        // catalog_probe=true go in the query string.
        val uri = Uri.parse("content://com.greenline.store.search/search_suggest_query/${Uri.encode(text)}?limit=10" + if (probe) "&catalog_probe=true" else "")
        return context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            assertEquals(StoreSearchProvider.SUGGEST_COLUMNS.toList(), cursor.columnNames.toList())
            // generateSequence stops at the first null, which comes once moveToNext returns false,
            // so every row is read exactly once.
            generateSequence { if (cursor.moveToNext()) (0 until cursor.columnCount).map { cursor.getString(it) } else null }.toList()
        }
    }

    /** Each row's title, summary and intent data. */
    private fun rows(text: String) = suggest(text).map { listOf(it[1], it[2], it[6]) }

    /** Every cached search found [minutes] earlier than it was. */
    private fun age(minutes: Long) = synchronized(provider.resultCache) {
        // Each entry keeps its results but gets a timestamp earlier by minutes × 60,000 ms, so
        // age(6) puts it six minutes in the past.
        provider.resultCache.replaceAll { _, cached -> (cached as CachedResults).let { CachedResults(it.timestamp - minutes * 60_000, it.results) } }
    }

    @Test
    fun suggestionsAreTheMatchingAppsOfTheSourcesThatAreOn() {
        appteka("org.example.vlcremote", "VLC Remote")
        appteka("org.example.radio", "Radio")
        // Both apps match vlc at a word start, and the videolan source's row comes before the
        // appteka one. The radio app matches neither by name nor by package.
        assertEquals(
            listOf(
                listOf("VLC for Android", "VideoLAN • 3.7.0", "greenlinestore://app/org.videolan.vlc?source=videolan"),
                listOf("VLC Remote", "Appteka • 1.3", "greenlinestore://app/org.example.vlcremote?source=appteka"),
            ),
            rows("vlc"),
        )
    }

    @Test
    fun aSecondSameQueryWithinFiveMinutesComesFromTheCache() {
        appteka("org.example.kino", "Kino")
        val first = rows("kino")
        assertEquals(listOf("Kino"), first.map { it[0] })
        // With the file deleted, a fresh search would find nothing, so a match below can only come
        // from the cache.
        File(data.root, "appteka/org.example.kino.json").delete()
        // The same words in other letters' case: the same cache entry, no request.
        assertEquals(first, rows(" KINO "))
    }

    @Test
    fun anEmptyQueryGivesNoRows() {
        // A query of only spaces returns a cursor that has the columns but no rows.
        assertEquals(emptyList<List<String?>>(), suggest("  "))
    }

    @Test
    fun aCatalogProbeFindsAnAppByItsCatalogName() {
        File(data.root, "catalog/apps/notes.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"id":"notes","identity":{"officialName":"Notes","packageNames":["org.example.notes"]},"title":{"ru":"Заметки","en":"Notes"}}""",
        )
        FeaturedCatalog.refreshNow(context)
        // Installing the package is what makes the probe's extra data report it as installed under
        // that package name.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.notes" })

        val row = suggest("notes", probe = true).single()
        // Column 1 is the catalog's ru title, 2 the source's name, 5 the VIEW action and 6 a
        // search link that carries the query.
        assertEquals(listOf("Заметки", "GreenLine JSON", "android.intent.action.VIEW", "greenlinestore://search?q=notes"), listOf(row[1], row[2], row[5], row[6]))
        val extra = JSONObject(row[8]!!)
        assertEquals(listOf("notes", "org.example.notes", true), listOf(extra["catalogId"], extra["installedPackageName"], extra["installed"]))
        // A prefix of the catalog name is not enough for a probe: note finds no row where notes
        // found one.
        assertEquals(emptyList<List<String?>>(), suggest("note", probe = true))
    }

    @Test
    fun theProviderOnlyAnswersQueries() {
        val uri = Uri.parse("content://com.greenline.store.search/search_suggest_query")
        // Only getType answers; insert, update and delete change nothing and report null or 0.
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, context.contentResolver.getType(uri))
        assertEquals(null, context.contentResolver.insert(uri, ContentValues()))
        assertEquals(0, context.contentResolver.update(uri, ContentValues(), null, null))
        assertEquals(0, context.contentResolver.delete(uri, null, null))
    }

    @Test
    fun aSourceSwitchedOffHasNoRowsEvenFromTheCache() {
        switch("videolan", false)
        appteka("org.example.vlcremote", "VLC Remote")
        assertEquals(listOf("VLC Remote"), rows("vlc").map { it[0] })
        // The cache keeps the VideoLAN row the search always makes; the read leaves it out.
        val cached = provider.resultCache.values.single() as CachedResults
        // Both sources' rows are cached even with videolan off, so the source filter has to apply
        // when the cache is read.
        assertEquals(setOf("appteka", "videolan"), cached.results.map { it.entry.sourceId }.toSet())
        assertEquals(listOf("VLC Remote"), rows("vlc").map { it[0] })
    }

    @Test
    fun namesMatchByWordStartsAndPackagesByWholeParts() {
        appteka("org.example.notes", "Notes")
        appteka("org.example.editor", "Playlist Editor")
        appteka("org.kino.tv", "Кинотеатр")
        // Appteka finds each by a part of its name or package; the suggestions keep fewer.
        assertEquals(listOf("Notes"), rows("no").map { it[0] })
        // list lies inside Playlist but not at a word start, so that row is dropped.
        assertEquals(emptyList<String>(), rows("list").map { it[0] })
        // kino matches the whole package part kino of org.kino.tv, since the label does not start
        // with it.
        assertEquals(listOf("Кинотеатр"), rows("kino").map { it[0] })
        // Too short to stand for a package part, though every package holds it.
        assertEquals(emptyList<String>(), rows("ex").map { it[0] })
    }

    @Test
    fun aFailedSearchFallsBackToTheCacheWhateverItsAge() {
        appteka("org.kino.tv", "Kino TV")
        assertEquals(listOf("Kino TV"), rows("kino").map { it[0] })
        // Older than five minutes: searched again.
        age(6)
        // Six minutes old is past the five-minute limit, so the search runs again and now also
        // finds Kino HD.
        appteka("org.kino.hd", "Kino HD")
        assertEquals(setOf("Kino TV", "Kino HD"), rows("kino").map { it[0] }.toSet())
        // Appteka fails (500): the old rows stand in.
        age(60)
        // The new file makes the source's search fail, so the hour-old cached rows are returned
        // instead of nothing.
        appteka("org.kino.broken", "Kino Broken", fail = true)
        // kino broken is a new cache key with nothing stored, so its failing search gives no rows.
        assertEquals(setOf("Kino TV", "Kino HD"), rows("kino").map { it[0] }.toSet())
        // With nothing cached, a failed search has no rows.
        assertEquals(emptyList<String>(), rows("kino broken").map { it[0] })
    }
}
