/*
 * Builds the cards shown in an editorial channel from a featured catalog file. editorialStoreCards
 * turns each enabled entry into a card, in featured order, either by reusing a matching store card
 * or by building one from catalog data. editorialChannelCards merges the built video-only cards
 * with the kept store cards and sorts them by catalog position. editorialEntryForCard and
 * editorialVideoEntry map a card or id back to its catalog entry.
 */
package dev.prinevan.openstore.data.catalog

import unnamed.AppListing
import unnamed.SearchHit

fun editorialChannelCards(
    file: FeaturedCatalogFile,
    storeCards: List<SearchHit>
): List<SearchHit> {
    // An entry with no featured block counts as enabled, and an entry with no order sorts last;
    // sortedBy is stable, so ties keep file order.
    val featured = file.apps.orEmpty()
        .filter { it.featured?.enabled != false }
        .sortedBy { it.featured?.order ?: Int.MAX_VALUE }

    // With no store cards given, each video-only entry gets a card built from catalog data.
    val videoOnlyCards = editorialStoreCards(
        file.copy(apps = featured.filter { it.isVideoOnly() }),
        emptyList()
    )
    // Drop store cards that only a video-only entry refers to, unless an installable entry also lists them
    val installCards = storeCards.filter { card ->
        val packageName = card.entry.packageName
        featured.any { app ->
            !app.isVideoOnly() && packageName in app.allPackageNames()
        } || featured.isEmpty() || featured.none { app ->
            app.isVideoOnly() && packageName in app.allPackageNames()
        }
    }

    // A card with an appId is placed by the entry with that id, and any other card by the first
    // entry listing its package; unmatched cards get Int.MAX_VALUE and go last. distinctBy then
    // keeps the earliest card per content id.
    return (videoOnlyCards + installCards)
        .sortedBy { card ->
            val index = featured.indexOfFirst { app ->
                if (card.appId != null) app.id == card.appId
                else card.entry.packageName in app.allPackageNames()
            }
            if (index < 0) Int.MAX_VALUE else index
        }
        .distinctBy { it.contentId() }
}

fun editorialEntryForCard(
    file: FeaturedCatalogFile,
    item: SearchHit
): FeaturedCatalogApp? {
    val exactId = item.appId
    // With an appId, a missing or duplicated id yields null; otherwise the first entry whose
    // package matches after trimming, ignoring case, is used.
    val app = if (exactId != null) {
        file.apps.orEmpty().singleOrNull { it.id == exactId }
    } else {
        val ownPackage = item.entry.packageName
        file.apps.orEmpty().firstOrNull { app ->
            app.allPackageNames().any { it.trim().equals(ownPackage.trim(), ignoreCase = true) }
        }
    }
    // A matched but disabled entry still gives null.
    return app?.takeIf { it.featured?.enabled != false }
}

fun editorialStoreCards(
    file: FeaturedCatalogFile,
    storeCards: List<SearchHit>
): List<SearchHit> =
    file.apps.orEmpty()
        .filter { it.featured?.enabled != false }
        .sortedBy { it.featured?.order ?: Int.MAX_VALUE }
        .mapNotNull { app ->
            val blocked = app.identity?.blockedPackageNames.orEmpty()
            // Blocked packages are left out both of the sibling choice and of store card matching.
            val packages = app.allPackageNames().filter { it !in blocked }
            val siblingPackage = packages.firstOrNull()
            val videoOnly = app.isVideoOnly()
            // Only video-only entries may go without a package
            if (siblingPackage == null && !videoOnly) return@mapNotNull null
            // Video-only entries never reuse a store card.
            val existing = siblingPackage
                .takeUnless { videoOnly }
                ?.let { packageName ->
                storeCards.firstOrNull { it.entry.packageName in packages }
            }
            val posterUrl = app.media?.posterUrl?.takeIf { it.isNotBlank() }
            val iconUrl = app.media?.iconUrl?.takeIf { it.isNotBlank() }
            // A video-only entry with no packages gets an empty package name here.
            val existingCard = existing ?: SearchHit(
                entry = AppListing(
                    0,
                    name = app.displayTitle(),
                    packageName = siblingPackage.orEmpty(),
                    iconUrl = iconUrl.orEmpty()
                ),
                bannerUrl = posterUrl
            )

            // Catalog values win over the card's own, with a blank title or missing icon or poster
            // falling back to the card; hasPoster reflects only the catalog poster, and appId is
            // set so editorialChannelCards can place the card.
            existingCard.copy(
                entry = existingCard.entry.copy(
                    name = app.displayTitle().takeIf { it.isNotBlank() }
                        ?: existingCard.entry.name,
                    iconUrl = iconUrl ?: existingCard.entry.iconUrl
                ),
                bannerUrl = posterUrl ?: existingCard.bannerUrl,
                hasPoster = posterUrl != null,
                previewVideoUrl = app.media?.previewVideoUrl?.takeIf { it.isNotBlank() },
                appId = app.id
            )
        }

fun editorialVideoEntry(file: FeaturedCatalogFile, appId: String?): FeaturedCatalogApp? {
    // A null or blank id, or an id shared by several entries, gives null.
    val id = appId?.takeIf { it.isNotBlank() } ?: return null
    return file.apps.orEmpty().singleOrNull { it.id == id }?.takeIf { it.isVideoOnly() }
}

// An enabled entry with a preview video and no way to install anything
fun FeaturedCatalogApp.isVideoOnly(): Boolean =
    featured?.enabled != false &&
        !id.isNullOrBlank() &&
        !media?.previewVideoUrl.isNullOrBlank() &&
        sourceHints.orEmpty().none { it.isNotBlank() } &&
        versionJsonUrl.isNullOrBlank() &&
        release?.directDownloads.isNullOrEmpty()
