/*
 * Keeps the home screen's featured cards as JSON in one of two private SharedPreferences files,
 * picked by publisherStore, along with a signature string and a creation time. save removes
 * duplicate cards, orders them by the catalog and stores that raw list under the current
 * signature. isCurrent accepts the stored list only while it is under seven days old and its
 * signature still matches. load reads the raw list back and passes it through filter, which
 * applies the source and installed-package helpers and then the catalog's own title, icon and
 * poster. A separate partial list is stored under INCOMPLETE_ITEMS, and every full save deletes
 * it.
 */
package dev.prinevan.openstore.data.catalog

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import unnamed.SearchHit
import unnamed.SignatureParts
import unnamed.StoreSources

object FeaturedRecommendationCache {
    private const val PREFERENCES = "home_featured_cache"
    private const val ITEMS = "items"
    private const val SIGNATURE = "signature"
    private const val CREATED_AT = "created_at"
    const val INCOMPLETE_ITEMS = "incomplete_items"
    /**
     * 7 × 24 × 60 × 60 × 1,000 = 604,800,000 ms; isCurrent treats a snapshot of this age or older
     * as expired.
     */
    private const val TTL_MS = 7L * 24 * 60 * 60 * 1_000

    private val gson = Gson()

    fun load(
        context: Context,
        catalog: FeaturedCatalogFile = FeaturedCatalog.load(context),
        publisherStore: Boolean = false,
    ): List<SearchHit> =
        filter(context, catalog, loadRaw(context, catalog, publisherStore))

    fun loadIncomplete(
        context: Context,
        catalog: FeaturedCatalogFile,
        publisherStore: Boolean = true,
    ): List<SearchHit> {
        val preferences = preferences(context, publisherStore)
        return incompleteSnapshot(preferences).load(catalog)
    }

    fun loadRaw(
        context: Context,
        catalog: FeaturedCatalogFile = FeaturedCatalog.load(context),
        publisherStore: Boolean = false,
    ): List<SearchHit> {
        // A missing key returns an empty list, and so does JSON that fails to parse or parses to
        // null.
        val raw = preferences(context, publisherStore).getString(ITEMS, null) ?: return emptyList()
        val cached = runCatching {
            gson.fromJson(raw, Array<SearchHit>::class.java)?.toList().orEmpty()
        }.getOrDefault(emptyList())
        // The cached list goes through snapshot again, so it is deduplicated and ordered by the
        // catalog passed in now, not the one used at save time.
        return snapshot(context, catalog, cached).raw
    }

    fun filter(
        context: Context,
        catalog: FeaturedCatalogFile,
        cachedItems: List<SearchHit>,
        checkInstalledPackages: Boolean = true,
    ): List<SearchHit> {
        // A card with a null sourceId counts as disabled, because isSourceEnabled returns false
        // for it.
        val candidates = orderEligibleFeatured(
            catalog,
            cachedItems,
            ::packageNameOf,
            { candidate -> context.isSourceEnabled(candidate) },
        )
        // The installed check is only the isInstalled lookup; checkInstalledPackages is passed on
        // unchanged.
        return filterInstalledFeatured(
            catalog,
            candidates,
            ::installedPackageName,
            checkInstalledPackages,
            { packageName -> context.isInstalled(packageName) },
        )
            .map { candidate ->
                val app = catalog.apps.orEmpty().firstOrNull { app ->
                    app.allPackageNames().contains(candidate.entry.packageName)
                }
                // A non-blank catalog poster overrides the card's poster, and hasPoster marks
                // that override.
                val poster = app?.media?.posterUrl?.takeIf { it.isNotBlank() }
                // The catalog entry is the first app whose package names include the card's
                // package; when there is no match, or a value is blank, the card keeps its own
                // name and icon.
                candidate.copy(
                    entry = candidate.entry.copy(
                        name = app?.displayTitle()?.takeIf { it.isNotBlank() } ?: candidate.entry.name,
                        iconUrl = app?.media?.iconUrl?.takeIf { it.isNotBlank() } ?: candidate.entry.iconUrl,
                    ),
                    bannerUrl = poster ?: candidate.bannerUrl,
                    hasPoster = poster != null,
                )
            }
    }

    /**
     * Returns 0 when no snapshot has been saved.
     */
    internal fun createdAt(context: Context, publisherStore: Boolean = false): Long =
        preferences(context, publisherStore).getLong(CREATED_AT, 0L)

    /**
     * Always reads the publisher store, whatever store the caller otherwise uses.
     */
    fun hasIncomplete(context: Context): Boolean =
        preferences(context, true).contains(INCOMPLETE_ITEMS)

    fun hasSnapshot(context: Context, publisherStore: Boolean = false): Boolean =
        hasSnapshot(preferences(context, publisherStore))

    /**
     * True only when ITEMS holds JSON that parses to a non-null array, so a stored empty array
     * still counts as a snapshot.
     */
    internal fun hasSnapshot(preferences: SharedPreferences): Boolean =
        runCatching {
            val raw = preferences.getString(ITEMS, null) ?: return@runCatching false
            gson.fromJson(raw, Array<SearchHit>::class.java) != null
        }.getOrDefault(false)

    /**
     * The writer commits synchronously and check throws IllegalStateException if the commit
     * reports failure.
     */
    internal fun incompleteSnapshot(preferences: SharedPreferences): IncompleteFeaturedSnapshot =
        IncompleteFeaturedSnapshot(
            { preferences.getString(INCOMPLETE_ITEMS, null) },
            { json -> check(preferences.edit().putString(INCOMPLETE_ITEMS, json).commit()) },
        )

    fun isCurrent(
        context: Context,
        catalog: FeaturedCatalogFile,
        publisherStore: Boolean = false,
    ): Boolean {
        val preferences = preferences(context, publisherStore)
        return isCurrent(preferences, signature(context, catalog), System.currentTimeMillis())
    }

    /**
     * Example: a snapshot saved 3 days ago has a difference inside 0 until TTL_MS, so it is
     * current if the signature matches; a createdAt later than now gives a negative difference and
     * counts as expired.
     */
    internal fun isCurrent(preferences: SharedPreferences, signature: String, now: Long): Boolean {
        if (!hasSnapshot(preferences)) return false
        val createdAt = preferences.getLong(CREATED_AT, 0L)
        val expired = now - createdAt !in 0 until TTL_MS
        return !expired &&
            preferences.getString(SIGNATURE, null) == signature
    }

    fun save(
        context: Context,
        cards: List<SearchHit>,
        catalog: FeaturedCatalogFile = FeaturedCatalog.load(context),
        publisherStore: Boolean = false,
        expectedSourceSignature: String = StoreSources.sourceSignature(context),
    ) {
        // Stops the save if the source settings changed after the caller captured the expected
        // signature, so cards are never stored under a signature that no longer matches.
        check(expectedSourceSignature == StoreSources.sourceSignature(context)) {
            "Настройки источников изменились во время обновления ленты"
        }
        val preferences = preferences(context, publisherStore)
        // The signature is built from the same expectedSourceSignature that was just checked, not
        // from a fresh read.
        saveSnapshot(
            preferences,
            snapshot(context, catalog, cards).raw,
            signature(context, catalog, expectedSourceSignature),
            System.currentTimeMillis(),
            publisherStore,
        )
    }

    fun saveIncomplete(
        context: Context,
        catalog: FeaturedCatalogFile,
        cards: List<SearchHit>,
        publisherStore: Boolean = true,
    ) {
        val preferences = preferences(context, publisherStore)
        incompleteSnapshot(preferences).save(catalog, cards)
    }

    internal fun saveSnapshot(
        preferences: SharedPreferences,
        cards: List<SearchHit>,
        signature: String,
        createdAt: Long,
        publisherStore: Boolean,
    ) {
        // Removing INCOMPLETE_ITEMS in the same edit means a full save replaces any partial list
        // in a single write.
        preferences.edit()
            .putString(ITEMS, gson.toJson(cards))
            .putString(SIGNATURE, signature)
            .putLong(CREATED_AT, createdAt)
            .remove(INCOMPLETE_ITEMS)
            .commit()
    }

    private fun snapshot(
        context: Context,
        catalog: FeaturedCatalogFile,
        cards: List<SearchHit>,
    ): FeaturedCards<SearchHit> {
        // Keeps only the first card for each package and source pair.
        val seen = mutableSetOf<Pair<String?, String?>>()
        // Example: cards (x, 1), (x, 1), (x, 2) keep the first and third; a null package or source
        // is still part of the key.
        val raw = orderFeaturedCandidates(
            catalog,
            cards.filter { candidate ->
                val identity = candidate.entry.packageName to candidate.entry.sourceId
                seen.add(identity)
            },
            ::packageNameOf,
        )
        // The raw list is paired with a filter bound to this context and catalog.
        return FeaturedCards(raw) { items -> filter(context, catalog, items) }
    }

    /**
     * The publisher and default caches are separate preference files, so neither reads the other's
     * snapshot or signature.
     */
    private fun preferences(context: Context, publisherStore: Boolean) =
        context.getSharedPreferences(
            if (publisherStore) "publisher_featured_cache" else PREFERENCES,
            Context.MODE_PRIVATE,
        )

    /**
     * Any change to the catalog fingerprint, the sources that are on or the signature parts yields a
     * different string, so isCurrent rejects the old snapshot.
     */
    private fun signature(
        context: Context,
        catalog: FeaturedCatalogFile,
        sourceSignature: String = StoreSources.sourceSignature(context),
    ): String = listOf(
        "raw-v3",
        catalog.catalogFingerprint(),
        sourceSignature,
        SignatureParts.parts.joinToString(","),
    ).joinToString("|")

    /**
     * Any exception from getApplicationInfo, such as a missing package, counts as not installed.
     */
    private fun Context.isInstalled(packageName: String): Boolean =
        runCatching { packageManager.getApplicationInfo(packageName, 0) }.isSuccess

    /**
     * Uses the per-source flag stored in store_sources; when no flag is stored, it falls back to
     * the source's enabledByDefault, and to false for an id StoreSources does not know.
     */
    private fun Context.isSourceEnabled(candidate: SearchHit): Boolean {
        val sourceId = candidate.entry.sourceId ?: return false
        return getSharedPreferences("store_sources", Context.MODE_PRIVATE).getBoolean(
            "source_${sourceId}_enabled",
            StoreSources.findById(sourceId)?.enabledByDefault ?: false,
        )
    }

    private fun packageNameOf(candidate: SearchHit): String? = candidate.entry.packageName

    private fun installedPackageName(candidate: SearchHit): String = candidate.entry.packageName
}
