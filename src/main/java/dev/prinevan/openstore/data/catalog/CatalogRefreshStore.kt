/*
 * Keeps the featured catalog snapshot current through conditional requests. validate decides
 * whether a check is due, asks the host with the stored ETag, and turns a 200 or a 304 into the
 * next snapshot. That snapshot goes through the caller's save before it becomes visible. Fetching
 * and saving are passed in as functions, so the store does no I/O of its own and holds only the
 * one snapshot.
 */
package dev.prinevan.openstore.data.catalog

import java.io.IOException

/**
 * The last complete catalog, when it was last confirmed ([validatedAt], 0 for never) and the
 * ETag the server gave it. Saved as JSON by FeaturedCatalog.
 */
data class CatalogSnapshot(
    val catalog: FeaturedCatalogFile,
    val validatedAt: Long = 0L,
    val etag: String? = null,
)

/** One answer of the catalog host: its status, the parsed catalog of a 200 (null if invalid) and its ETag. */
data class CatalogResponse(
    val code: Int,
    val catalog: FeaturedCatalogFile?,
    val etag: String?,
)

/** Holds the current snapshot and replaces it only by a complete catalog or a confirmed one. */
class CatalogRefreshStore(snapshot: CatalogSnapshot) {
    /**
     * Volatile lets readers on any thread see the newest snapshot without taking the lock that
     * validate holds.
     */
    @Volatile
    var snapshot: CatalogSnapshot = snapshot
        /**
         * Only validate replaces it, so every later value came from a 200 with a catalog or from a
         * 304.
         */
        private set

    /**
     * Asks the host when a refresh is due or [force]d, sending the saved ETag. A 200 with a valid
     * catalog replaces the snapshot; a 304 keeps it as confirmed now; both are saved before they
     * take effect. Any other answer, an invalid catalog or a failed request keeps the snapshot and
     * returns false. Not due gives true without a request.
     */
    @Synchronized
    fun validate(
        now: Long,
        force: Boolean,
        fetch: (String?) -> CatalogResponse,
        save: (CatalogSnapshot) -> Unit,
    ): Boolean {
        val current = snapshot
        if (!force && !FeaturedCatalog.shouldRefresh(current.validatedAt, now, FeaturedCatalog.REFRESH_INTERVAL_MS)) {
            return true
        }
        val response = try {
            // Only IOException is caught; any other exception from fetch propagates and leaves the
            // snapshot unchanged.
            fetch(current.etag)
        } catch (e: IOException) {
            return false
        }
        val next = when {
            response.code == 200 && response.catalog != null ->
                CatalogSnapshot(response.catalog, now, response.etag)
            // A 304 keeps the catalog and ETag and moves only the time: validatedAt 1000 and now
            // 5000 give validatedAt 5000.
            response.code == 304 -> current.copy(validatedAt = now)
            else -> return false
        }
        // Saving first means a save that throws leaves the old snapshot in memory, so memory never
        // gets ahead of what was stored.
        save(next)
        snapshot = next
        return true
    }
}
