/*
 * Tests PosterSearchRepository: how a details load for the github source picks up posters and a
 * score, how findPoster ranks results and builds its first query, and how lookups, misses
 * included, are cached. Each item call writes one search result as a JSON file under the StubData
 * rule's root. A test therefore controls what the search returns through the files present when
 * findPoster runs. enrich is checked last, for how it combines a store's rating with the search's
 * score and pictures.
 */
package dev.prinevan.openstore.data.repository

import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubData
import stubs.TvRunner
import unnamed.AppContext
import unnamed.AppInfo
import unnamed.DetailsLoadCoroutine
import unnamed.DetailsViewModel
import unnamed.StoreRating
import unnamed.Release
import unnamed.StoreSources

/** Emotn's posters and scores in the apps' details, and the lookup's matching and cache rules. */
@RunWith(TvRunner::class)
class PosterSearchRepositoryTest {
    @get:Rule
    val stubData = StubData()

    /** An item of Emotn's catalog in this test's data; [extra] is more of its JSON fields. */
    private fun item(file: String, title: String, packageName: String, extra: String = "") {
        File(stubData.root, "emotn").mkdirs()
        // extra is spliced in right after the package field, so it must begin with a comma, as
        // every caller's string does.
        File(stubData.root, "emotn/$file.json").writeText("""{"title": "$title", "packagename": "$packageName"$extra}""")
    }

    /**
     * Each call builds a new repository with an empty cache; the caching test keeps a single
     * instance so its lookups share one cache.
     */
    private fun repository() = PosterSearchRepository(AppContext.httpClient.value)

    @Test
    fun aGitHubAppsDetailsShowEmotnsPicturesAndScore() = runBlocking<Unit> {
        // This test reads the shared sample data under stubs/data instead of the rule's root. It
        // sets AppContext.context only if no earlier test already did.
        System.setProperty("stubs.data", "stubs/data")
        if (AppContext.context == null) AppContext.context = ApplicationProvider.getApplicationContext()
        val prefs = AppContext.context().getSharedPreferences("store_sources", 0).edit()
        for (source in StoreSources.SOURCES) prefs.putBoolean("source_${source.id}_enabled", true)
        prefs.commit()
        val viewModel = DetailsViewModel("github")
        // run() is called directly, so the load has finished by the time uiState is read below.
        DetailsLoadCoroutine("org.smarttube.stable", viewModel, AppContext.context()).run()
        val state = viewModel.uiState.value
        assertEquals(
            listOf("https://emotn.example/img/smarttube-poster.png", "https://emotn.example/img/smarttube-1.png"),
            state.item!!.screenshots.map { it.url }
        )
        // No store rates it, so Emotn's score stays.
        assertEquals(StoreRating(4.6f, 0, sourceName = "Emotn"), state.ratingSummary)
    }

    @Test
    fun theLowestScoreWinsOverTheSearchOrderAndTheAppsOwnPackageOverAnyTitle() = runBlocking<Unit> {
        item("1", "Notes Pro", "com.example.notespro")
        item("2", "Notes", "com.example.tvnotes")
        // Neither package matches the app, so the title decides: for the query Notes, the exact
        // title Notes scores lower than Notes Pro and wins. Item 3 then wins despite its longer
        // title, because its package equals the app's own when case is ignored.
        assertEquals("Notes", repository().findPoster("org.example.notes", "Notes")!!.title)
        item("3", "Notes Pro Max", "ORG.EXAMPLE.NOTES")
        assertEquals("Notes Pro Max", repository().findPoster("org.example.notes", "Notes")!!.title)
        // Equal scores keep the API's order.
        assertEquals("Notes Pro", repository().findPoster("org.example.other", "Notes Pr")!!.title)
    }

    @Test
    fun theFirstQueryIsTheTitleBeforeItsSubtitleUnlessThatIsUnderThreeLetters() = runBlocking<Unit> {
        item("1", "Up", "com.example.up")
        item("2", "Up: Next", "com.example.upnext")
        item("3", "SmartTube", "com.example.st")
        // The first query stops before the dash, which finds SmartTube. For Up: Next, the part
        // before the colon is Up, under three letters, so the whole title is searched and Up: Next
        // wins over Up.
        assertEquals("SmartTube", repository().findPoster("org.example.a", "SmartTube — YouTube для ТВ")!!.title)
        assertEquals("Up: Next", repository().findPoster("org.example.b", "Up: Next")!!.title)
    }

    @Test
    fun noMatchOrAFailingSearchGivesNoPoster() = runBlocking<Unit> {
        // stubStatus 500 makes the search fail, so even this matching title gives null; Radio
        // matches nothing at all.
        item("1", "Weather", "com.example.weather", """, "stubStatus": 500""")
        assertNull(repository().findPoster("org.example.a", "Weather"))
        assertNull(repository().findPoster("org.example.b", "Radio"))
    }

    @Test
    fun lookupsAreCachedMissesTooPerPackageWhateverItsCaseForTwelveHours() = runBlocking<Unit> {
        val repository = repository()
        // The miss is cached per package with case ignored. The next lookup, with another case and
        // another title, therefore returns the cached null even though a Clock item now exists.
        // Another package searches afresh and finds it.
        assertNull(repository.findPoster("org.Example.Clock", "Clock"))
        item("1", "Clock", "com.example.clock")
        assertNull(repository.findPoster("ORG.EXAMPLE.CLOCK", "clock!"))
        assertEquals("Clock", repository.findPoster("org.example.other", "Clock")!!.title)
        // 43,200,000 ms is twelve hours, so backdating every entry by that much expires them, and
        // the same package is searched again and now finds Clock.
        repository.cache.replaceAll { _, entry -> PosterCacheEntry(entry.createdAtMs - 43_200_000L, entry.item) }
        assertEquals("Clock", repository.findPoster("org.example.clock", "Clock")!!.title)
    }

    @Test
    fun aRatedAppKeepsItsRatingAndGetsPicturesOnlyWhenItsSourceHasNoLandscapeOnes() = runBlocking<Unit> {
        item("1", "Notes", "com.example.tvnotes", """, "score": "3.9", "pic": "https://emotn.example/img/notes.png"""")
        val rating = StoreRating(4.2f, 37, sourceName = "Appteka")
        val app = AppInfo(1, "Notes", "org.example.notes", "", "", "", "", 0f, 21, 0, "1.2", 12, emptyList(), Release("", "Appteka"), rating = rating)
        // With a store rating and false, enrich hands back the very same object. With true it adds
        // the search's picture but keeps the store's rating. With no rating, the search's 3.9
        // becomes the rating with zero votes.
        assertSame(app, repository().enrich(app, false))
        val enriched = repository().enrich(app, true)
        assertEquals(listOf("https://emotn.example/img/notes.png"), enriched.screenshots.map { it.url })
        assertEquals(rating, enriched.rating)
        assertEquals(StoreRating(3.9f, 0, sourceName = "Emotn"), repository().enrich(app.copy(rating = null), false).rating)
    }
}
