/*
 * Resolves a store page URL for the app on the details screen and opens it in a browser. The
 * source is picked first, with a saved resolved source id taking priority over the caller's. A
 * when over known source strings then asks the matching AppContext service for a page, or builds a
 * URL from the package name where there is nothing to look up. A null result falls back to the
 * RuStore catalog URL. The final URL is launched as an ACTION_VIEW intent that only apps handling
 * http links can receive.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of the details screen's app in the browser: the page of its source
 * ([requestedSource], or the source the details were resolved from), else RuStore's catalog page.
 */
fun openStorePage(requestedSource: String?, context: Context, detailState: DetailsState) {
    var source = requestedSource
    // Falls back to the app's package, then to an empty string.
    val packageName = detailState.resolvedPackageName
        ?: detailState.item?.packageName
        ?: ""
    AppContext.featuredStoreResolver()
    // A store id saved on the detail takes priority over the source passed in.
    val storeOverride = detailState.resolvedSourceId
    // This replaces the caller's source even when requestedSource is non-null.
    if (storeOverride != null) {
        source = storeOverride
    }
    // The else branch handles unknown or null sources. It ends at an Appteka search URL, which is
    // never null, so only the named branches can reach the RuStore fallback.
    val pageUrl: String? = when (source) {
        "remote-json" -> {
            val remoteCatalog = AppContext.remoteJson()
            // only an unambiguous match is used
            val catalogApp = remoteCatalog.apps().singleOrNull {
                FeaturedCatalogSource.packageNameOf(it) == packageName
            }
            catalogApp?.versionJsonUrl
        }

        "fdroid", "izzy" -> {
            val repoSource = AppContext.repoSource()
            // The repository is matched by an id equal to the source string.
            val repository = FdroidRepository.sources.firstOrNull {
                it.id == source
            }
            if (repository != null) {
                // The cached entry is read under the key built from the repository and the
                // package. A package missing from the cache gives null, which leads to the RuStore
                // page.
                repoSource.appCache[FdroidRepository.repoKey(repository, packageName)]?.pageUrl
            } else {
                null
            }
        }

        "github" -> AppContext.github().getRepoUrl(packageName)

        "apkpure" -> {
            AppContext.apkPure()
            "https://apkpure.com/p/" + packageName
        }

        "appteka" -> AppContext.appteka().entriesByPackage[packageName]?.linkPage
            ?: ("https://appteka.store/search?query=" + packageName)

        "aptoide" -> {
            // The Aptoide records kept here hold no link to the app's page.
            val link: String? = null
            // A blank link counts as missing, so the RuStore fallback applies.
            if (link != null && !link.isBlank()) link else null
        }

        "google_play" -> {
            val googlePlaySource = AppContext.googlePlay()
            "https://play.google.com/store/apps/details?id=" + googlePlaySource.resolvePackageName(packageName)
        }

        "videolan" -> {
            AppContext.videolan()
            if (packageName == "org.videolan.vlc") {
                "https://www.videolan.org/vlc/download-android.html"
            } else {
                null
            }
        }

        "rustore" -> "https://www.rustore.ru/catalog/app/" + packageName

        else -> AppContext.github().getRepoUrl(packageName)
            ?: AppContext.appteka().entriesByPackage[packageName]?.linkPage
            ?: ("https://appteka.store/search?query=" + packageName)
    }
    // Any branch that yields null ends up at the RuStore catalog page.
    val url = pageUrl ?: ("https://www.rustore.ru/catalog/app/" + packageName)
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    intent.addCategory(Intent.CATEGORY_BROWSABLE)
    // The bare http selector limits resolution to apps that open http links, while the
    // intent data still carries the real page URL.
    intent.setSelector(Intent(Intent.ACTION_VIEW, Uri.parse("http://")))
    // Nothing here catches ActivityNotFoundException, so it propagates if no app resolves the http
    // selector.
    context.startActivity(intent)
}
