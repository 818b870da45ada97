/*
 * Tests how UpdateManager picks among store releases and how the update-all queue keeps count.
 * selectBestUpdate compares each release's version code with the installed app's code. The queue
 * advances only for a call whose three token values match its own. tryAdvance, processQueue and
 * cancelUpdate move the queue on and mirror its progress into stateFlow.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Job
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TvRunner

@RunWith(TvRunner::class)
class UpdateRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Installed at version code 300, which every release below is compared against.
     */
    private val kinoTv = InstalledApp("ru.example.kinotv", "Кино ТВ", null, "3.0.0", 300)

    private fun release(source: String, versionCode: Long, packageName: String = "ru.example.kinotv") =
        StoreRelease(source, "v$versionCode", packageName, versionCode, 1, source)

    @Test
    fun theHighestVersionWinsAndBetweenEqualOnesTheSourceListedFirst() {
        // Two releases tie at 330, and the 290 release is older than the installed 300.
        val best = UpdateManager.selectBestUpdate(
            kinoTv, listOf(release("github", 330), release("rustore", 320), release("aptoide", 330), release("fdroid", 290)),
        )!!
        // Aptoide comes before GitHub in StoreSources; F-Droid's older version is no candidate.
        assertEquals("aptoide", best.source)
        assertEquals(330L, best.latestVersionCode)
        assertEquals(300L, best.versionCode)
        // The candidates are every newer release: the two at 330 in source order, then 320.
        assertEquals(listOf("aptoide", "github", "rustore"), best.candidates.map { it.source })
    }

    @Test
    fun noUpdateWhenNoSourceHasANewerVersion() {
        // A release equal to the installed code is not newer, so there is no update.
        assertNull(UpdateManager.selectBestUpdate(kinoTv, listOf(release("rustore", 300), release("github", 120))))
        assertNull(UpdateManager.selectBestUpdate(kinoTv, emptyList<StoreRelease>()))
    }

    @Test
    fun onlyTheActiveTokenOfTheRunAdvancesTheQueueAndOnlyOnce() {
        // A queue whose token is 7, 1L and "a" in the Downloading phase, with "b" still pending.
        val queue = UpdateAllQueue.copy(UpdateAllQueue(7, listOf("b"), 2, 0), listOf("b"), "a", 1L, UpdatePhase.Downloading, 2, 0, 0)
        // Any mismatched value, including a null in place of 1L, returns the same instance
        // unchanged.
        assertSame(queue, queue.advanceCompleted(6, 1L, "a"))
        assertSame(queue, queue.advanceCompleted(7, 2L, "a"))
        assertSame(queue, queue.advanceCompleted(7, null, "a"))
        assertFalse(queue.matchesToken(7, 1L, "a", UpdatePhase.Installing))
        // A given phase must match, and a null phase matches any phase.
        assertTrue(queue.matchesToken(7, 1L, "a", null))
        // The matching call counts one completion and clears the active package, leaving "b"
        // pending.
        val done = queue.advanceCompleted(7, 1L, "a")
        assertEquals(1, done.completed)
        assertNull(done.activePackage)
        assertEquals(listOf("b"), done.pendingPackages)

        val manager = UpdateManager(ApkInstaller(context))
        manager.state = queue
        val token = UpdateToken(7, 1L, "a")
        // tryAdvance succeeds once for the active token. The second call no longer finds that
        // token active.
        assertTrue(manager.tryAdvance(token, UpdatePhase.Downloading))
        assertFalse(manager.tryAdvance(token, UpdatePhase.Downloading))
        assertTrue(manager.tryAdvance(null, UpdatePhase.Installing))
    }

    @Test
    fun updateAllSkipsPackagesWithoutUpdateDataAndOtherPackagesReleases() {
        val manager = UpdateManager(ApkInstaller(context))
        // The release belongs to another package, yet selectBestUpdate still returns it.
        val renamed = UpdateManager.selectBestUpdate(kinoTv, listOf(release("rustore", 320, "ru.example.kinotv2")))!!
        manager.updates = mapOf("ru.example.kinotv" to renamed)
        // Two packages are queued: one whose only release is for another package, and one with no
        // update entry.
        manager.state = UpdateAllQueue(3, listOf("ru.example.kinotv", "ru.example.gone"), 2, 0)
        manager.processQueue(context)
        // A release of another package waits for the details screen; a package without data is done.
        assertEquals(2, manager.state.completed)
        assertNull(manager.state.activePackage)
        val ui = manager.stateFlow.value
        assertFalse(ui.updateAllRunning)
        assertEquals(2, ui.updateAllCompleted)
        assertEquals(2, ui.updateAllTotal)
    }

    @Test
    fun cancellingTheActiveDownloadStopsItAndUpdateAllGoesOn() {
        val manager = UpdateManager(ApkInstaller(context))
        val entry = UpdateManager.selectBestUpdate(kinoTv, listOf(release("rustore", 320)))!!
        val download = Job()
        // A pending download job is registered for the package, with 40 percent progress shown.
        manager.pendingUpdates["ru.example.kinotv"] = download
        manager.state = UpdateAllQueue.copy(UpdateAllQueue(5, emptyList<String>(), 1, 0), emptyList<String>(), "ru.example.kinotv", 1L, UpdatePhase.Downloading, 2, 0, 0)
        manager.stateFlow.value = manager.stateFlow.value.copy(downloading = setOf("ru.example.kinotv"), progress = mapOf("ru.example.kinotv" to 40))

        // Cancelling stops the job, removes it, clears the download and progress state, and counts
        // the package as completed in the queue.
        manager.cancelUpdate(context, entry)

        assertTrue(download.isCancelled)
        assertTrue(manager.pendingUpdates.isEmpty())
        assertEquals(emptySet<String>(), manager.stateFlow.value.downloading)
        assertEquals(emptyMap<String, Int>(), manager.stateFlow.value.progress)
        assertEquals(1, manager.state.completed)
        assertNull(manager.state.activePackage)
    }
}
