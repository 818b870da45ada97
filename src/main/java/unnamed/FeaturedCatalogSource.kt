/*
 * Turns catalog entries for featured apps into download entries, detail records and search
 * listings. featuredApps filters the injected app list by a stored preference flag and by basic
 * eligibility. findAppByHash, loadCatalogItem and searchApps pick apps from that list and run
 * publisherRelease on the IO dispatcher. publisherRelease either fetches and checks the
 * publisher's version JSON or picks the best APK for this device's ABIs from the catalog's own
 * release data, and it reports every rejection as an IOException. The hash of an app's first
 * package name is both the detail record's id and what findAppByHash matches, and each lookup
 * re-reads the flag and the list.
 */
package unnamed

import android.content.Context
import android.os.Build
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import dev.prinevan.openstore.data.catalog.FeaturedDownload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException
import java.util.regex.Pattern

/**
 * Каталог избранных приложений: отбор, поиск и сборка карточек по данным релиза.
 */
class FeaturedCatalogSource @JvmOverloads constructor(
    val apps: () -> List<FeaturedCatalogApp> = {
        // A missing list becomes an empty one, so this never gives null.
        FeaturedCatalog.load(AppContext.context()).apps ?: emptyList()
    },
    private val featureFlag: () -> Boolean = {
        // When no "remote-json" source is registered, the fallback is false.
        AppContext.context().getSharedPreferences("store_sources", Context.MODE_PRIVATE)
            .getBoolean("source_remote-json_enabled", StoreSources.findById("remote-json")?.enabledByDefault ?: false)
    },
) {
    /** Reads a publisher's version JSON. */
    private val jsonFetcher: (String) -> String = { url ->
        AppContext.httpClient.value.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            response.body!!.string()
        }
    }

    /** The device's ABIs, in the platform's order of preference. */
    private val abiProvider: () -> List<String> = { Build.SUPPORTED_ABIS.toList() }

    /**
     * When the flag is off the result is empty. A missing featured block counts as enabled, but
     * the app needs a non-blank version URL or at least one direct download.
     */
    fun featuredApps(): List<FeaturedCatalogApp> =
        if (featureFlag()) apps().filter {
            // Both missing levels count as enabled, so a null block and a null enabled field both
            // pass. An app whose direct downloads are all non-APK still passes here and later
            // fails in publisherRelease with the no-compatible-APK error.
            it.featured?.enabled != false &&
                (
                    it.versionJsonUrl?.isNotBlank() == true ||
                        it.release?.directDownloads?.isNotEmpty() == true
                    )
        } else emptyList()

    // Resolves the featured app whose package-name hash equals hashCode into a single download
    // entry, or null when the flag is off or no unique app matches. Failures from
    // publisherRelease, including a failed fetch of the version JSON, reach the caller as
    // IOException.
    suspend fun findAppByHash(hashCode: Int): List<AppEntry>? {
        // singleOrNull returns null when no app or more than one app has this hash. Apps without a
        // package name are hashed as an empty name.
        val app = featuredApps().singleOrNull { (packageNameOf(it).orEmpty()).hashCode() == hashCode }
        return if (app == null) null else {
            // publisherRelease may make a blocking HTTP call, so it runs on the IO dispatcher
            // rather than on the caller's thread.
            val listing = withContext(Dispatchers.IO) { publisherRelease(app) }
            // The entry carries the chosen URL, size and hash, the fixed "apk" type, the package
            // name and the version code, which stays null when the catalog's release data has
            // none.
            listOf(
                AppEntry(
                    listing.url,
                    listing.size,
                    listing.sha256,
                    "apk",
                    packageNameOf(app),
                    listing.versionCode,
                ),
            )
        }
    }

    // Builds the detail record for the one featured app whose first package name equals
    // packageName, or gives null when the flag is off or when none or several match. An app with
    // no package name never matches, even for an empty packageName. Text comes from the Russian
    // fields only and is empty when missing. The size becomes a Float, target SDK and update date
    // are left as 0 and empty, and screenshots are numbered by list position with fixed type and
    // orientation labels.
    suspend fun loadCatalogItem(packageName: String): AppInfo? =
        featuredApps().singleOrNull { packageNameOf(it) == packageName }?.let { app ->
            val listing = withContext(Dispatchers.IO) { publisherRelease(app) }
            // The id is the same hash findAppByHash matches, so an item can be found again by its
            // id.
            AppInfo(
                packageNameOf(app).orEmpty().hashCode(),
                app.displayTitle(),
                packageName,
                "",
                app.media?.iconUrl.orEmpty(),
                app.description?.ru.orEmpty(),
                app.shortDescription?.ru.orEmpty(),
                listing.size.toFloat(),
                minSdk = app.release?.minSdk ?: 0,
                targetSdk = 0,
                listing.versionName,
                listing.versionCode ?: 0L,
                app.media?.screenshots.orEmpty().mapIndexed { index, url ->
                    MediaEntry(
                        url,
                        index,
                        "SCREENSHOT",
                        "LANDSCAPE",
                    )
                },
                Release("", "Store"),
                changes = listing.releaseNotes,
                updated = "",
            )
        }

    /**
     * Matching is case-insensitive substring search over lookup names, Russian and English titles
     * and the package name. A blank query returns nothing.
     */
    suspend fun searchApps(text: String): List<AppListing> {
        // Whitespace is trimmed before lowercasing, so " Maps " searches for "maps".
        val query = text.trim().lowercase()
        if (query.isBlank()) return emptyList()
        // Matches are resolved one after another through loadCatalogItem. Each app with a version
        // URL therefore costs one network fetch per search, and the search takes as long as all of
        // those fetches together.
        return featuredApps().filter { app ->
            (
                app.lookupNames() +
                    listOfNotNull(app.title?.ru, app.title?.en, packageNameOf(app))
                ).any { it.lowercase().contains(query) }
        }.mapNotNull { app ->
            val item = try {
                // Each match loads its listing. An IOException drops only that app rather than
                // failing the whole search.
                loadCatalogItem(packageNameOf(app).orEmpty())
            } catch (e: IOException) {
                null
            }
            // A null item drops the app. This happens when its package name is missing or shared
            // with another featured app, because loadCatalogItem then finds no single match.
            item?.let {
                // The listing reuses the detail record's id, which is the package-name hash. The
                // source id is the same one whose enabled flag featureFlag reads.
                AppListing(
                    it.id,
                    it.name,
                    it.packageName,
                    it.iconUrl,
                    it.versionCode,
                    it.versionName,
                    it.minSdk,
                    sourceId = "remote-json",
                    sourceName = "Store",
                )
            }
        }
    }

    /**
     * The release a featured app offers: its publisher's version JSON when it has one, otherwise
     * the catalog's own release data. Fails with an IOException naming what is wrong.
     */
    private fun publisherRelease(featuredCatalogApp: FeaturedCatalogApp): CatalogDetails {
        // A null package name becomes "", which fails the pattern and ends in the
        // bad-package failure.
        val packageName = packageNameOf(featuredCatalogApp) ?: ""
        // At least two dot-separated segments, each starting with a letter. For example
        // "com.example" matches, while "app" and "1a.b" do not.
        if (Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+").matcher(packageName).matches()) {
            val identity = featuredCatalogApp.identity
            val blockedPackageNames = identity?.blockedPackageNames
            // A missing identity or blocked list blocks nothing.
            if (!(blockedPackageNames ?: emptyList()).contains(packageName)) {
                val versionJsonUrl = featuredCatalogApp.versionJsonUrl
                // Only the version JSON path can set the size. It starts at 0, so a JSON without a
                // size yields 0.
                var size = 0L
                // A non-blank version JSON URL takes precedence, and release data is then
                // never consulted.
                if (versionJsonUrl != null && !versionJsonUrl.isBlank()) {
                    PublisherJson.checkUrl(versionJsonUrl)
                    // The fetch sits outside the try below, so an HTTP failure reaches the caller
                    // as the fetcher's own IOException rather than as the bad-JSON error.
                    val json = jsonFetcher(versionJsonUrl)
                    // Author JSON longer than 262144 characters (256 Ki) fails without
                    // being parsed.
                    if (json.length <= 262144) {
                        // Every exit from this block either returns or throws. IOExceptions,
                        // including the ones thrown here, pass through unchanged. Anything else,
                        // such as a syntax error or a root that is an array rather than an object,
                        // becomes the bad-JSON error with the original exception as its cause.
                        try {
                            val root = JsonParser.parseString(json).asJsonObject
                            // The version must parse as a base-10 integer: "42" gives 42, while
                            // "4.2" or "v42" give null and end in the no-version-code error.
                            var versionCode = PublisherJson.stringField(root, "version").toLongOrNull(10)
                            if (versionCode != null) {
                                // A zero or negative version counts as missing and ends in
                                // the no-version-code error.
                                if (versionCode <= 0L) {
                                    versionCode = null
                                }
                                if (versionCode != null) {
                                    val shortVersion = PublisherJson.stringField(root, "short_version")
                                    // A blank short_version falls back to the code's text,
                                    // e.g. 42 gives "42".
                                    val versionName = if (shortVersion.isBlank()) versionCode.toString() else shortVersion
                                    val downloadUrl = PublisherJson.stringField(root, "download_url")
                                    PublisherJson.checkUrl(downloadUrl)
                                    // A sha256 key that is present must be non-null and
                                    // non-blank.
                                    if (root.has("sha256")) {
                                        val element = root.get("sha256")
                                        if (element is JsonNull || PublisherJson.stringField(root, "sha256").isBlank()) {
                                            throw IOException("Некорректный SHA-256")
                                        }
                                    }
                                    val sha256 = PublisherJson.stringField(root, "sha256")
                                    // Only a non-empty hash is checked, and it must be
                                    // exactly 64 hex digits.
                                    if (sha256.length > 0) {
                                        if (!Pattern.compile("[0-9a-fA-F]{64}").matcher(sha256).matches()) {
                                            throw IOException("Некорректный SHA-256")
                                        }
                                    }
                                    val sizeText = PublisherJson.stringField(root, "size")
                                    // An empty size leaves size at 0. Otherwise it must
                                    // parse as a positive number.
                                    if (sizeText.length != 0) {
                                        // For example "1048576" becomes a size of 1048576, while
                                        // "0", "-5" or "1.5" fail.
                                        val parsedSize = sizeText.toLongOrNull(10)
                                        if (parsedSize == null || parsedSize <= 0L) {
                                            throw IOException("Некорректный размер")
                                        }
                                        size = parsedSize
                                    }
                                    // On this path the version code is always positive and the
                                    // name is never blank, since both were checked above.
                                    return CatalogDetails(versionCode, versionName, downloadUrl, size, sha256, PublisherJson.stringField(root, "release_notes"))
                                }
                            }
                            // Reached when the version is missing, is not a base-10 integer, or is
                            // not positive.
                            throw IOException("Нет кода версии")
                        } catch (e: IOException) {
                            throw e
                        } catch (e: Exception) {
                            throw IOException("Некорректный JSON автора", e)
                        }
                    }
                    // Only a JSON over the length limit gets here, because every other outcome of
                    // the try returns or throws.
                    throw IOException("Слишком большой JSON автора")
                }
                val release = featuredCatalogApp.release
                // Without a usable version URL, a missing release means there is nothing to offer.
                if (release != null) {
                    // This is a var because the chosen download's own code may replace it below.
                    var versionCode = release.versionCode
                    // A null release code is allowed, and zero is allowed here. Only
                    // negative fails.
                    if (versionCode != null && versionCode < 0L) {
                        throw IOException("Некорректный код версии")
                    }
                    // Null downloads act as an empty list, which leaves no candidate and ends in
                    // the no-compatible-APK error.
                    val downloads = release.directDownloads ?: emptyList()
                    // Lazy, so the ABI list is read at most once, and not at all when no APK lists
                    // ABIs.
                    val supportedAbis = lazy(abiProvider)
                    val apkDownloads = ArrayList<IndexedValue<FeaturedDownload>>()
                    // Positions count every download, APK or not, and serve as the
                    // tie-break below.
                    var index = 0
                    // For downloads [zip, apk, apk] the two APKs keep positions 1 and 2.
                    for (featuredDownload in downloads) {
                        if (featuredDownload.type == "apk") {
                            apkDownloads.add(IndexedValue(index, featuredDownload))
                        }
                        index++
                    }
                    // Builds for a supported ABI rank by device preference (0, 2, 4, ...), builds without ABIs rank 1
                    val candidates = ArrayList<Triple<Int, Int, FeaturedDownload>>()
                    // Each candidate is a triple of rank, original position and download. APKs
                    // that match no device ABI never become candidates.
                    for (item in apkDownloads) {
                        val position = item.index
                        val download = item.value
                        val abi = download.abi
                        val rank: Int?
                        if (abi != null && !abi.isEmpty()) {
                            // Device ABIs are loaded lazily, only once a download lists
                            // ABIs. rank is twice the position of the first device ABI the
                            // download lists. With device ABIs [arm64-v8a, armeabi-v7a], a
                            // build listing only armeabi-v7a ranks 2. A build matching no
                            // device ABI is dropped.
                            val abiIterator = supportedAbis.value.iterator()
                            var abiIndex = 0
                            while (true) {
                                if (!abiIterator.hasNext()) {
                                    abiIndex = -1
                                    break
                                }
                                if (abi.contains(abiIterator.next())) {
                                    break
                                }
                                abiIndex++
                            }
                            // Doubling leaves the odd rank 1 free between the first and second
                            // device ABIs. With device ABIs [arm64-v8a, armeabi-v7a, x86], an
                            // arm64-v8a build ranks 0, a build without ABIs 1, an armeabi-v7a
                            // build 2 and an x86 build 4.
                            rank = if (abiIndex >= 0) abiIndex * 2 else null
                        } else {
                            rank = 1
                        }
                        if (rank != null) {
                            candidates.add(Triple(rank, position, download))
                        }
                    }
                    // The lowest rank wins, and ties go to the lower position. Only a
                    // strictly better candidate replaces the current one, so the earlier
                    // entry wins on equal keys.
                    val candidateIterator = candidates.iterator()
                    val best: Triple<Int, Int, FeaturedDownload>?
                    if (!candidateIterator.hasNext()) {
                        best = null
                    } else {
                        var candidate = candidateIterator.next()
                        while (candidateIterator.hasNext()) {
                            val other = candidateIterator.next()
                            // For candidates (1, 0, A), (0, 3, B) and (0, 2, C), B replaces A on
                            // rank, then C replaces B on position, so C is chosen.
                            var compareTo = candidate.first.compareTo(other.first)
                            if (compareTo == 0) {
                                compareTo = candidate.second.compareTo(other.second)
                            }
                            if (compareTo > 0) {
                                candidate = other
                            }
                        }
                        best = candidate
                    }
                    val chosen = best?.third
                    if (chosen != null) {
                        // Only the chosen download is checked, so a malformed entry that lost the
                        // ranking never causes a failure.
                        PublisherJson.checkUrl(chosen.url)
                        // A missing size is allowed, but zero or negative fails.
                        val chosenSize = chosen.size
                        if (chosenSize != null && chosenSize <= 0L) {
                            throw IOException("Некорректный размер")
                        }
                        val chosenSha256 = chosen.sha256
                        // Unlike the JSON path, an empty hash string fails here because it is not
                        // 64 hex digits. Only a missing hash skips the check.
                        if (chosenSha256 != null) {
                            if (!Pattern.compile("[0-9a-fA-F]{64}").matcher(chosenSha256).matches()) {
                                throw IOException("Некорректный SHA-256")
                            }
                        }
                        // A download's own version code overrides the release's.
                        val chosenVersionCode = chosen.versionCode
                        if (chosenVersionCode != null) {
                            if (chosenVersionCode.toLong() < 0L) {
                                throw IOException("Некорректный код версии")
                            }
                            // For example, a release code of 10 and a download code of 12 give 12.
                            // A zero download code passes and also replaces the release's code.
                            versionCode = chosenVersionCode.toLong()
                        }
                        // A blank or missing name becomes the version code's text, or ""
                        // when there is no code.
                        var versionName = release.versionName
                        if (versionName != null && versionName.isBlank()) {
                            versionName = null
                        }
                        if (versionName == null) {
                            versionName = versionCode?.toString() ?: ""
                        }
                        // A missing size becomes 0, and a missing hash or missing notes
                        // become "".
                        return CatalogDetails(versionCode, versionName, chosen.url, chosen.size ?: 0L, chosen.sha256 ?: "", featuredCatalogApp.whatsNew?.ru ?: "")
                    }
                    // Reached when no download is an APK or none fits the device, for example when
                    // there are only x86 builds on a device that lists only ARM ABIs.
                    throw IOException("Нет совместимого цельного APK издателя")
                }
                // Reached when there is neither a non-blank version URL nor release data.
                throw IOException("Нет выпуска издателя")
            }
        }
        // Both a malformed package name and a name on the app's blocked list fall through to here,
        // so both give the bad-package error.
        throw IOException("Некорректный пакет автора")
    }

    // A missing identity, a missing list and an empty list all give null.
    companion object {
        /**
         * The first listed package name is the one used for lookups, hashing and ids.
         */
        @JvmStatic
        fun packageNameOf(app: FeaturedCatalogApp): String? = app.identity?.packageNames?.firstOrNull()
    }
}
