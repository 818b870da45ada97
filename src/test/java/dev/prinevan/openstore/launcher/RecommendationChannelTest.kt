/*
 * Runs RecommendationChannelWorker against the sample data under stubs/data on a device that
 * TvDevice.leanback() marks as a TV. It then reads the published channel and preview programs back
 * through the content resolver. The worker's local_only input picks between a full run and one
 * that republishes only what was cached. Other tests cover these cases: an unchanged second run
 * rewrites nothing, a disabled setting or a missing leanback feature publishes nothing, the
 * initialize broadcast asks at most once per 30 seconds, and a package broadcast republishes the
 * channel.
 */
package dev.prinevan.openstore.launcher

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.tv.TvContract
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TvDevice
import stubs.TvProvider
import stubs.TvRunner
import unnamed.ChannelUtils

/** The launcher channel: RecommendationChannelWorker against the stand-ins' sample data, the TV provider's stand-in and the receivers. */
@RunWith(TvRunner::class)
class RecommendationChannelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val settings get() = context.getSharedPreferences("settings", 0)

    @Before
    fun tv() {
        System.setProperty("stubs.data", "stubs/data")
        TvDevice.leanback()
    }

    /**
     * TestListenableWorkerBuilder runs doWork inline under runBlocking, so the test gets the
     * Result directly without WorkManager scheduling anything.
     */
    private fun run(localOnly: Boolean = false) = runBlocking {
        TestListenableWorkerBuilder<RecommendationChannelWorker>(context)
            .setInputData(workDataOf("local_only" to localOnly)).build().doWork()
    }

    /**
     * Rows are sorted by weight in code as well, so the order does not depend on the provider
     * applying the sort argument.
     */
    private fun rows(uri: Uri, column: String): List<String?> =
        context.contentResolver.query(uri, null, null, null, "weight DESC")!!.use { cursor ->
            val rows = mutableListOf<Pair<Long, String?>>()
            while (cursor.moveToNext()) {
                // A table without a weight column counts every row as 0, and the stable sort then
                // keeps the cursor's order.
                val weight = cursor.getColumnIndex("weight").takeIf { it >= 0 }?.let { cursor.getLong(it) } ?: 0L
                rows += weight to cursor.getString(cursor.getColumnIndexOrThrow(column))
            }
            rows.sortedByDescending { it.first }.map { it.second }
        }

    /** The channel deleted as the settings switch deletes it, with the keys of what was published. */
    private fun channelRemoved() {
        // single() fails the test unless exactly one channel exists.
        context.contentResolver.delete(TvContract.buildChannelUri(channels().single()!!.toLong()), null, null)
        // Removing channel_id and published_signature_v4 with the row means the next run cannot
        // take the old publish as current, and has to create and fill a new channel.
        context.getSharedPreferences("launcher_channel", 0).edit().remove("channel_id").remove("published_signature_v4").commit()
    }

    private fun programs() = rows(TvContract.PreviewPrograms.CONTENT_URI, "content_id")

    private fun channels() = rows(TvContract.Channels.CONTENT_URI, "_id")

    @Test
    fun theWorkerPublishesTheCatalogResolvedThroughTheSources() {
        assertEquals(Result.success(), run())
        val channel = channels().single()!!.toLong()
        assertEquals(listOf("Greenline Store"), rows(TvContract.Channels.CONTENT_URI, "display_name"))
        // The worker asks exactly once for the new channel to be made browsable, and TvProvider
        // records that request.
        assertEquals(listOf(TvContract.buildChannelUri(channel)), TvProvider.browsableRequests)
        // Featured order: Notes and Weather from the catalog's own releases, Radio from RuStore, and the video-only trailer.
        assertEquals(listOf("org.example.notes", "org.example.weather", "ru.example.radio", "video:trailer"), programs())
        val intents = rows(TvContract.PreviewPrograms.CONTENT_URI, "intent_uri")
        assertEquals("greenlinestore://app/org.example.notes?version=1.4", intents[0])
        assertTrue(intents[3]!!, intents[3]!!.startsWith("intent://video/trailer#Intent;scheme=greenlinestore;"))
        // Index 2 is the radio app, whose poster is its source's screenshot URL.
        assertEquals("https://static.rustore.ru/shots/ru.example.radio/1.png", rows(TvContract.PreviewPrograms.CONTENT_URI, "poster_art_uri")[2])
    }

    @Test
    fun aSecondRunWithNothingChangedLeavesTheChannelAsItWas() {
        assertEquals(Result.success(), run())
        // Both the row ids and the content ids are kept. Equal ids after the second run show the
        // programs were left in place, not deleted and inserted again.
        val published = rows(TvContract.PreviewPrograms.CONTENT_URI, "_id") to programs()
        assertEquals(Result.success(), run())
        assertEquals(published, rows(TvContract.PreviewPrograms.CONTENT_URI, "_id") to programs())
        assertEquals("video:trailer", published.second.last())
    }

    @Test
    fun aLocalOnlyRunRepublishesTheCacheWithoutTheNetwork() {
        assertEquals(Result.success(), run())
        channelRemoved()
        // Every host fails from now on.
        val offline = Files.createTempDirectory("offline").toFile()
        File(offline, "catalog").mkdirs()
        File(offline, "catalog/status").writeText("503")
        System.setProperty("stubs.data", offline.path)
        // The generation is read before the local run, so the check below shows that run left it
        // unchanged.
        val generation = ChannelUtils.state.generation

        assertEquals(Result.success(), run(localOnly = true))
        assertEquals(1, channels().size)
        // The cache holds the store apps; the video-only card comes from the catalog.
        assertEquals(listOf("org.example.notes", "org.example.weather", "ru.example.radio", "video:trailer"), programs())
        assertEquals(generation, ChannelUtils.state.generation)
    }

    @Test
    fun aDisabledChannelOrANonTvDevicePublishesNothing() {
        settings.edit().putBoolean("launcher_recommendations_channel", false).commit()
        assertEquals(Result.success(), run())
        settings.edit().putBoolean("launcher_recommendations_channel", true).commit()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, false)
        assertEquals(Result.success(), run())
        assertEquals(emptyList<String?>(), channels())
        // Neither run may leave a featured cache behind: with the setting off or without leanback,
        // nothing is published or cached.
        assertTrue(context.getSharedPreferences("publisher_featured_cache", 0).all.isEmpty())
    }

    @Test
    fun theLauncherAsksForARunAtMostOnceIn30Seconds() {
        val initialize = Intent("android.media.tv.action.INITIALIZE_PROGRAMS")
        // The manifest must route INITIALIZE_PROGRAMS and BOOT_COMPLETED each to exactly one of
        // these receivers.
        assertEquals(
            listOf(RecommendationInitializationReceiver::class.java.name),
            context.packageManager.queryBroadcastReceivers(initialize, 0).map { it.activityInfo.name },
        )
        assertEquals(
            listOf(RecommendationChannelReceiver::class.java.name),
            context.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_BOOT_COMPLETED), 0).map { it.activityInfo.name },
        )
        val workManager = WorkManager.getInstance(context)
        fun requests() = workManager.getWorkInfosForUniqueWork("greenline_launcher_channel_now").get()
        val now = System.currentTimeMillis()
        // A last request 20 s ago is inside the 30 s window, so nothing is enqueued. At 31 s it is
        // outside, so one network-bound request is enqueued and the stored time moves to now.
        settings.edit().putLong("launcher_initialization_last_request", now - 20_000L).commit()
        RecommendationInitializationReceiver().onReceive(context, initialize)
        assertEquals(emptyList<Any>(), requests())

        settings.edit().putLong("launcher_initialization_last_request", now - 31_000L).commit()
        RecommendationInitializationReceiver().onReceive(context, initialize)
        assertEquals(NetworkType.CONNECTED, requests().single().constraints.requiredNetworkType)
        assertTrue(settings.getLong("launcher_initialization_last_request", 0L) >= now)
    }

    @Test
    fun aPackageChangeRepublishesTheChannel() {
        assertEquals(Result.success(), run())
        channelRemoved()

        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.other")))
        // The republish happens asynchronously, so the test polls for up to 20 seconds, idling the
        // main looper every 50 ms until programs appear.
        val deadline = System.currentTimeMillis() + 20_000L
        while (programs().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(listOf("org.example.notes", "org.example.weather", "ru.example.radio", "video:trailer"), programs())
        // After this single package broadcast, package_generation is stored as 1.
        assertEquals(1L, context.getSharedPreferences("launcher_channel", 0).getLong("package_generation", -1L))
    }
}
