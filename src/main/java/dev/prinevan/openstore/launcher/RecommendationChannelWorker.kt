/*
 * Refreshes the launcher recommendations channel on leanback devices as a background job. It first
 * republishes what the stored caches already hold. Unless the input asks to stay local, it then
 * validates the featured catalog, resolves it, and saves and publishes each partial and the final
 * result. A generation counter in ChannelUtils.state lets only the newest run commit, and a run
 * retries if the catalog or the store-source settings changed while it was resolving.
 */
package dev.prinevan.openstore.launcher

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import dev.prinevan.openstore.data.catalog.catalogFingerprint
import dev.prinevan.openstore.data.catalog.editorialChannelCards
import dev.prinevan.openstore.data.catalog.featuredPublicationGate
import dev.prinevan.openstore.data.catalog.orderFeatured
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import unnamed.AppContext
import unnamed.ChannelUtils
import unnamed.RecommendationChannelPublisher
import unnamed.SearchHit
import unnamed.StoreSources

class RecommendationChannelWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        // The setting defaults to on; when it is off the job reports success, so it is not
        // retried.
        if (!applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(
                "launcher_recommendations_channel",
                true,
            )
        ) return Result.success()
        val context = applicationContext
        // The channel needs API 26 or later and a leanback device; elsewhere the job ends as a
        // success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return Result.success()
        if (AppContext.context == null) {
            AppContext.context = applicationContext.applicationContext
        }
        return try {
            // Captured so the publisher's cancellation check refers to this worker's coroutine
            // even when it runs inside callbacks or locks.
            val currentTarget = currentCoroutineContext()
            // A var because it is reloaded after validation, and the local functions below read
            // the captured variable each time they run.
            var catalog = FeaturedCatalog.load(applicationContext)

            // Cached recommendations whose store source is enabled, in featured order, with the
            // catalog's video-only cards, which the caches never hold
            fun collectEnabledFeatured(): List<SearchHit> {
                val cachedRecommendations = FeaturedRecommendationCache.loadIncomplete(applicationContext, catalog)
                val stableRaw = FeaturedRecommendationCache.loadRaw(applicationContext, catalog)
                val stableCreatedAt = FeaturedRecommendationCache.createdAt(applicationContext)
                val currentRaw = FeaturedRecommendationCache.loadRaw(
                    applicationContext,
                    catalog,
                    publisherStore = true,
                )
                val currentCreatedAt = FeaturedRecommendationCache.createdAt(applicationContext, publisherStore = true)
                // The more recently created cache goes last
                val raw = if (currentCreatedAt > stableCreatedAt) {
                    // Example: stable cache created at 100 and publisher cache at 200 gives
                    // stable, then publisher, then incomplete items.
                    stableRaw + currentRaw
                } else {
                    currentRaw + stableRaw
                } + cachedRecommendations
                // Items with no source id are dropped. An unknown source id falls back to
                // disabled.
                val enabledRecommendations = raw.filter { item ->
                    val storeId = item.entry.sourceId
                    storeId != null &&
                        applicationContext.getSharedPreferences("store_sources", Context.MODE_PRIVATE).getBoolean(
                            "source_${storeId}_enabled",
                            StoreSources.findById(storeId)?.enabledByDefault ?: false,
                        )
                }
                return editorialChannelCards(catalog, orderFeatured(catalog, enabledRecommendations) { item -> item.entry.packageName })
            }

            fun publishFeatured() {
                // Collecting and publishing happen under one lock, so no other holder of the gate
                // can publish between them.
                synchronized(featuredPublicationGate) {
                    val recommendations = collectEnabledFeatured()
                    RecommendationChannelPublisher(
                        applicationContext,
                        catalog,
                        { currentTarget.ensureActive() },
                    ).publish(recommendations) { }
                }
            }

            // This first publish uses only cached data, before any validation or resolution.
            publishFeatured()

            // With local_only set, the cached publish is all the job does.
            if ((inputData.keyValueMap["local_only"] as? Boolean) == true) return Result.success()
            // A failed validation gives a retry rather than publishing unchecked data.
            if (!withContext(Dispatchers.IO) { FeaturedCatalog.validate(applicationContext) }) return Result.retry()
            currentCoroutineContext().ensureActive()

            catalog = FeaturedCatalog.load(applicationContext)
            // Publishes again with the freshly loaded catalog.
            publishFeatured()
            val publisher = RecommendationChannelPublisher(
                applicationContext,
                catalog,
                { currentTarget.ensureActive() },
            )
            val channelState = ChannelUtils.state
            // Each run takes a new number. If run A gets 5 and run B then gets 6, A's later
            // commits see 5 != 6 and do nothing.
            val generation = synchronized(channelState.lock) { ++channelState.generation }
            // The generation is bumped first, so even when this run stops here, an older run still
            // in flight can no longer commit.
            if (FeaturedRecommendationCache.isCurrent(applicationContext, catalog, publisherStore = true)) return Result.success()
            // Kept to detect source changes during resolution and passed to the save as the
            // expected signature.
            val sourceSignature = StoreSources.sourceSignature(applicationContext)

            // Commits only while no newer run has started in the meantime
            fun commitIfCurrent(recommendations: List<SearchHit>, complete: Boolean): Boolean {
                val state = ChannelUtils.state
                val commit = {
                    if (complete) {
                        FeaturedRecommendationCache.save(applicationContext, recommendations, catalog, publisherStore = true, expectedSourceSignature = sourceSignature)
                    } else {
                        FeaturedRecommendationCache.saveIncomplete(applicationContext, catalog, recommendations)
                    }
                    publisher.publish(recommendations) { }
                    true
                }
                return synchronized(state.lock) {
                    // Because the check and the commit share the lock and && short-circuits,
                    // saving and publishing happen only when the generation still matches.
                    generation == state.generation && commit()
                }
            }

            val resolved = mutableListOf<SearchHit>()
            // Each partial hit is saved as an incomplete snapshot and published. A copy is passed
            // so that later additions do not change it.
            val callback: (SearchHit) -> Unit = { item -> resolved += item; commitIfCurrent(resolved.toList(), false) }
            val value = AppContext.featuredStoreResolver().resolveCatalog(catalog, callback)
            val recommendations = editorialChannelCards(catalog, value.items)
            currentCoroutineContext().ensureActive()
            // If the catalog changed during resolution, the result may be stale, so the job
            // retries.
            if (catalog.catalogFingerprint() != FeaturedCatalog.load(applicationContext).catalogFingerprint()) return Result.retry()
            if (sourceSignature != StoreSources.sourceSignature(applicationContext)) return Result.retry()
            // A newer run won the race, so this one retries.
            if (commitIfCurrent(recommendations, value.complete)) Result.success() else Result.retry()
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so that a cancelled worker is not counted as a failed
            // attempt.
            throw cause
        } catch (exception: Exception) {
            Log.w("GreenLineChannel", "Не удалось обновить ленту лончера", exception)
            // Attempts 0 and 1 retry; from the third attempt on, the job fails.
            if (runAttemptCount < 2) Result.retry() else Result.failure()
        }
    }
}
