/*
 * Loads and caches the signed app indexes of the configured repositories, and turns their entries
 * into listings and detail records. loadIndex is the single entry point for index data. It answers
 * from memory first, then from a cached jar younger than twelve hours, then by a download through
 * fetchIndex, which tries each mirror in order and checks the signer with readIndexFromJar; a
 * stale cache is the last resort. buildAppEntry picks the newest build this device can install and
 * stores the result both by repository key and by a negative numeric id, and loadAppDetails checks
 * that id cache before reloading. The chosen mirror is kept in memory and in shared preferences,
 * so icon, screenshot and APK links point at the host the index came from.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import dev.prinevan.openstore.data.model.FdroidApp
import dev.prinevan.openstore.data.model.FdroidData
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.jar.JarInputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Request
import unnamed.ApkInstaller.Companion.toHex

/**
 * One instance holds all the caches. loadIndex calls for the same repository are serialized by a
 * per-repository mutex, while the maps are concurrent so readers need no lock.
 */
class FdroidRepository(private val context: Context) {
    companion object {
        /**
         * An index or cached jar of this many bytes or fewer is treated as broken: fetchIndex
         * rejects it, and loadIndex does not try to read it.
         */
        private const val LOCAL_INDEX_MIN_BYTES = 1024L
        /**
         * Twelve hours; a cached jar younger than this is used without contacting any mirror.
         */
        private const val LOCAL_INDEX_MAX_AGE_MILLIS = 43_200_000L

        /**
         * Each entry supplies the id, name, mirrors, key and fingerprint that the methods below
         * read. Ids name the cache files, preference keys and mutexes, and mirrors are tried in
         * list order with the first as the default.
         */
        val sources =
            listOf(
                RepoConfig(
                    "fdroid",
                    "F-Droid",
                    listOf("https://f-droid.org/repo/"),
                    "fdroid",
                    "43238D512C1E5EB2D6569F4A3AFBF5523418B82E0A3ED1552770ABB9A9C9CCAB"
                ),
                RepoConfig(
                    "izzy",
                    "IzzyOnDroid",
                    listOf(
                        "https://packages.codeberg.org/~izzy/fdroid/repo/",
                        "https://apt.izzysoft.de/fdroid/repo/",
                        "https://izzy.katastima.org/fdroid/repo/",
                        "https://izzy.binsky.dev/fdroid/repo/",
                        "https://izzy.zw.is/fdroid/repo/"
                    ),
                    "izzy",
                    "3BF0D6ABFEAE2F401707B6D966BE743BF0EEE49C2561B9BA39073711F628937A"
                )
            )

        /**
         * Prefers a non-blank ru-RU name, then en-US, then the top-level name, and finally the
         * package name.
         */
        fun displayName(app: FdroidApp): String {
            val ru = app.localized["ru-RU"]?.name?.takeIf(String::isNotBlank)
            val en = app.localized["en-US"]?.name?.takeIf(String::isNotBlank)

            return ru ?: en ?: (app.name.takeIf(String::isNotBlank) ?: app.packageName)
        }

        // The index counts only when the repository's own key signs it: an entry that no longer
        // matches its signature throws while it is read, and its signer is known once it is read.
        fun readIndexFromJar(file: File, fingerprint: String): FdroidData {
            // Passing true makes the stream verify entries as they are read, which the signer
            // check below depends on.
            return JarInputStream(file.inputStream(), true).use { jar ->
                var entry = jar.nextJarEntry
                while (entry != null) {
                    if (entry.name == "index-v1.json") {
                        val json = jar.readBytes()
                        // Exactly one signing certificate is accepted; an unsigned entry or one
                        // with several signers both fail with this message.
                        val signer = entry.certificates?.singleOrNull() ?: error("index-v1.json is not signed")
                        // The fingerprint is the SHA-256 of the encoded certificate, hex-encoded
                        // by toHex and compared case-insensitively, so a stored value in either
                        // case matches.
                        val signerFingerprint = MessageDigest.getInstance("SHA-256").digest(signer.encoded).toHex()
                        check(signerFingerprint.equals(fingerprint, true)) {
                            "index-v1.json is signed by $signerFingerprint"
                        }
                        // Parsing happens only after the signer check, so an index signed by any
                        // other key never reaches Gson.
                        return Gson().fromJson(
                            json.toString(Charsets.UTF_8),
                            FdroidData::class.java
                        )
                    }

                    entry = jar.nextJarEntry
                }

                // Reached when the jar has no entry with that name; callers treat this like any
                // other read failure.
                error("index-v1.json is missing")
            }
        }

        /**
         * Keys appCache with the repository's key rather than its id; for example, key izzy and
         * package org.example.app give izzy:org.example.app.
         */
        fun repoKey(
            source: RepoConfig,
            packageName: String
        ): String =
            "${source.key}:$packageName"

        // Keeps the old target as "<name>.previous" until the new file is in place.
        fun replaceFile(
            source: File,
            target: File
        ) {
            // The backup sits beside the target, so the rename stays within one directory.
            val backup = File(target.parentFile, "${target.name}.previous")

            // A leftover backup from an earlier run is dropped, so the slot holds only the target
            // being replaced now.
            if (backup.exists()) backup.delete()

            // When the rename fails, the target is copied and then deleted, leaving the same
            // state: the old content exists only in the backup.
            if (
                target.exists() &&
                !target.renameTo(backup)
            ) {
                target.copyTo(backup, true)
                target.delete()
            }

            try {
                // The same rename-then-copy fallback moves the new file into place, and the source
                // is consumed either way.
                if (!source.renameTo(target)) {
                    source.copyTo(target, true)
                    source.delete()
                }

                // The backup is removed only after the new target exists.
                if (backup.exists()) backup.delete()
            } catch (error: Exception) {
                // On failure, any partial target is removed and the backup, if one was made, is
                // restored before the error is rethrown to the caller.
                if (target.exists()) target.delete()
                if (backup.exists() && !backup.renameTo(target)) {
                    backup.copyTo(target, true)
                    backup.delete()
                }

                throw error
            }
        }

        /**
         * Adds one landscape image stored directly under the locale folder, as in base +
         * org.example.app/en-US/banner.png. Its order is the list's size before the add, which is
         * its position at that moment.
         */
        fun addScreenshot(
            locale: String,
            entries: MutableList<MediaEntry>,
            baseUrl: String,
            app: FdroidApp,
            fileName: String
        ) {
            // A blank locale means no localized text was chosen, and a blank name means there is
            // no such image; either way nothing is added.
            if (fileName.isBlank() || locale.isBlank()) return

            entries.add(
                MediaEntry(
                    url = baseUrl +
                        app.packageName +
                        "/" +
                        locale +
                        "/" +
                        fileName,
                    order = entries.size,
                    type = "TV_SCREENSHOT",
                    orientation = "LANDSCAPE"
                )
            )
        }

        /**
         * Like addScreenshot, but each file lives in the item subfolder and is tagged as a
         * portrait screenshot. Blank names are skipped one by one while the rest are still added.
         */
        fun addScreenshots(
            locale: String,
            entries: MutableList<MediaEntry>,
            baseUrl: String,
            app: FdroidApp,
            item: String,
            fileNames: List<String>
        ) {
            for (fileName in fileNames) {
                if (fileName.isBlank() || locale.isBlank()) continue

                entries.add(
                    MediaEntry(
                        url = baseUrl +
                            app.packageName +
                            "/" +
                            locale +
                            "/" +
                            item +
                            "/" +
                            fileName,
                        order = entries.size,
                        type = "SCREENSHOT",
                        orientation = "PORTRAIT"
                    )
                )
            }
        }
    }

    /**
     * Built from the shared client with 12-second connect, read and write timeouts, so an
     * unresponsive mirror is abandoned quickly and the next one is tried.
     */
    private val httpClient =
        AppContext.httpClient.value
            .newBuilder()
            .apply {
                connectTimeout(12, TimeUnit.SECONDS)
                readTimeout(12, TimeUnit.SECONDS)
                writeTimeout(12, TimeUnit.SECONDS)
            }.build()

    /**
     * Parsed indexes by repository id; only loadIndex fills this map.
     */
    private val dataCache = ConcurrentHashMap<String, FdroidData>()
    /**
     * Built entries by repository key. buildAppEntry returns these without rebuilding, so an entry
     * keeps the mirror and locale chosen when it was first built.
     */
    val appCache = ConcurrentHashMap<String, FdroidRepoApp>()
    /**
     * The same entries by numeric id, read first by loadAppDetails.
     */
    val appsById = ConcurrentHashMap<Int, FdroidRepoApp>()
    /**
     * Mirror base URL per repository id, used for icon, screenshot and APK links; set by loadIndex
     * and refreshBaseUrl.
     */
    private val baseUrls = ConcurrentHashMap<String, String>()

    /**
     * One lock per configured repository; getValue in loadIndex throws for a source that is not in
     * sources.
     */
    private val mutexes =
        sources.associate { source ->
            source.id to Mutex()
        }

    /**
     * Returns the first mirror's index that downloads, passes the size check, verifies against
     * fingerprint and lists both apps and packages, or null when every mirror fails. The download
     * goes to a .download file, so a failed attempt never touches the cached jar.
     */
    @Suppress("kotlin:S6313")
    suspend fun fetchIndex(source: RepoConfig): DownloadedIndex? {
        val file =
            File(
                context.cacheDir,
                "${source.id}-index-v1.download"
            )

        for (baseUrl in source.mirrors) {
            // Checked before each mirror, so a cancelled caller stops between attempts instead of
            // starting another download.
            coroutineContext.ensureActive()
            // Each attempt starts from an empty file, so bytes from a previous mirror cannot mix
            // in.
            if (file.exists()) file.delete()

            try {
                // execute blocks the calling thread; searchAsync and loadAppDetails reach this
                // through loadIndex on Dispatchers.IO.
                httpClient
                    .newCall(
                        Request.Builder()
                            .url(baseUrl + "index-v1.jar")
                            .get()
                            .build()
                    ).execute()
                    .use { response ->
                        if (!response.isSuccessful) {
                            // A non-success status fails this mirror with its code and message,
                            // which lands in the general catch below.
                            error(
                                "${response.code} " +
                                    response.message
                            )
                        }

                        // A missing body also counts as a failed mirror.
                        val body = response.body ?: error("Empty HTTP response")

                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                input.copyTo(output, 65536)
                                output.flush()
                            }
                        }
                    }

                // Rejects error pages and truncated downloads before the jar is parsed.
                check(file.length() > LOCAL_INDEX_MIN_BYTES) {
                    "Index is too small: ${file.length()} bytes"
                }

                val data = readIndexFromJar(file, fingerprint(source))

                // An index that parses but lists no apps or no packages is rejected, so the next
                // mirror is tried.
                check(
                    data.apps.isNotEmpty() &&
                        data.packages.isNotEmpty()
                ) {
                    "Index does not contain applications"
                }

                Log.i(
                    "GreenLineFdroid",
                    "${source.name} index loaded from $baseUrl"
                )

                return DownloadedIndex(
                    file = file,
                    data = data,
                    baseUrl = baseUrl
                )
            } catch (error: CancellationException) {
                // The partial file is removed and cancellation is rethrown, so the general handler
                // below cannot swallow it.
                if (file.exists()) file.delete()
                throw error
            } catch (error: Exception) {
                // If the failure came while the coroutine was being cancelled, this throws instead
                // of moving on to the next mirror.
                coroutineContext.ensureActive()

                Log.w(
                    "GreenLineFdroid",
                    "${source.name} index failed at $baseUrl",
                    error
                )

                if (file.exists()) file.delete()
            }
        }

        // Every mirror failed; loadIndex then falls back to a readable cache or throws.
        return null
    }

    suspend fun searchAsync(
        sourceId: String,
        query: String,
        limit: Int = Int.MAX_VALUE
    ) = withContext(Dispatchers.IO) {
        // An unknown source id yields an empty list rather than an error.
        val source =
            sources.firstOrNull { it.id == sourceId }
                ?: return@withContext emptyList()

        searchApps(
            repository = source,
            query = query,
            limit = limit
        )
    }

    /**
     * Double-checked: the lock-free read serves the common case, and the second read inside the
     * lock returns what another caller loaded while this one waited, so a repository is never
     * fetched twice at once.
     */
    suspend fun loadIndex(source: RepoConfig): FdroidData {
        dataCache[source.id]?.let {
            return it
        }

        return mutexes.getValue(source.id).withLock {
            dataCache[source.id]?.let {
                return it
            }

            val cached =
                File(
                    context.cacheDir,
                    "${source.id}-index-v1.jar"
                )

            // The cache is read before the age check, so a fresh but unreadable or wrongly signed
            // jar falls through to a download; only a valid jar can later serve as the fallback.
            val cachedData =
                if (
                    cached.exists() &&
                    cached.length() > LOCAL_INDEX_MIN_BYTES
                ) {
                    runCatching {
                        readIndexFromJar(cached, fingerprint(source))
                    }.onFailure {
                        Log.w(
                            "GreenLineFdroid",
                            "${source.name} cached index is invalid",
                            it
                        )
                    }.getOrNull()
                } else {
                    null
                }

            // For example, a valid jar written eleven hours ago is served directly, while one
            // written thirteen hours ago triggers a download but is still used if every mirror
            // fails.
            if (
                cachedData != null &&
                System.currentTimeMillis() -
                cached.lastModified() <
                LOCAL_INDEX_MAX_AGE_MILLIS
            ) {
                // No mirror was contacted in this call, so the base URL is restored from
                // preferences.
                refreshBaseUrl(source)
                dataCache[source.id] = cachedData
                return cachedData
            }

            val downloaded = fetchIndex(source)

            if (downloaded != null) {
                // The verified download replaces the cached jar, and the previous jar is kept
                // until the move succeeds.
                replaceFile(
                    source = downloaded.file,
                    target = cached
                )

                baseUrls[source.id] = downloaded.baseUrl

                // Persisted so refreshBaseUrl can restore this mirror later when the cache is
                // reused without a download.
                context
                    .getSharedPreferences(
                        "fdroid_source_state",
                        Context.MODE_PRIVATE
                    ).edit()
                    .putString(
                        "${source.id}_base_url",
                        downloaded.baseUrl
                    ).apply()

                downloaded.data.also {
                    dataCache[source.id] = it
                }
            } else {
                // With no download and no readable cache, the error propagates to the caller.
                check(cachedData != null) {
                    "${source.name} index is unavailable"
                }

                refreshBaseUrl(source)

                Log.w(
                    "GreenLineFdroid",
                    "${source.name} refresh failed; using stale cache"
                )

                // The stale index is still stored in dataCache, so later loadIndex calls on this
                // instance return it without trying to download again.
                cachedData.also {
                    dataCache[source.id] = it
                }
            }
        }
    }

    /**
     * Returns null when the package has no installable build; otherwise it builds the listing,
     * detail record and download entry, and stores them in both caches.
     */
    fun buildAppEntry(
        source: RepoConfig,
        data: FdroidData,
        app: FdroidApp
    ): FdroidRepoApp? {
        val key = repoKey(source, app.packageName)
        appCache[key]?.let { return it }

        // Builds are kept only when they have a non-blank APK name, a minSdkVersion at or below
        // the running SDK, and an ABI list that is empty or shares an ABI with the device; the
        // highest versionCode among them wins.
        val sdk = Build.VERSION.SDK_INT
        val abis = Build.SUPPORTED_ABIS.asList()

        val latest =
            data.packages[app.packageName]
                .orEmpty()
                .asSequence()
                .filter {
                    it.apkName.isNotBlank()
                }.filter {
                    sdk >= it.minSdkVersion
                }.filter {
                    // For example, a build listing only x86_64 is dropped on an arm64-v8a-only
                    // device, while a build with no ABI list is kept.
                    it.abi.isNullOrEmpty() || it.abi.any(abis::contains)
                }.maxByOrNull {
                    it.versionCode
                } ?: return null

        // The absolute hash modulo Int.MAX_VALUE - 100000 is at most 2147383646, so the id always
        // falls between -100000 and -2147483646; a hash of 5 gives -100005.
        val id =
            -100_000 -
                (
                    Math.abs("${source.id}:${app.packageName}".hashCode().toLong()) %
                        (Int.MAX_VALUE - 100_000L)
                ).toInt()

        val title = displayName(app)

        // Uses the same ru-RU then en-US preference as displayName, else whichever locale the map
        // yields first; the chosen locale name becomes the path segment for screenshots.
        val selectedLocale =
            app.localized["ru-RU"]
                ?.let { "ru-RU" to it }
                ?: app.localized["en-US"]
                ?.let { "en-US" to it }
                ?: app.localized.entries.firstOrNull()?.toPair()

        val selectedText = selectedLocale?.second
        val selectedLanguage = selectedLocale?.first.orEmpty()

        val summary =
            selectedText
                ?.summary
                ?.trim()
                .orEmpty()

        val description =
            selectedText
                ?.description
                ?.trim()
                .orEmpty()

        // The full description fills the short-description field, and the summary is used only
        // when the description is blank.
        val shortDescription =
            if (description.isNotBlank()) {
                description
            } else {
                summary
            }

        // Uses the mirror recorded by loadIndex, else the stored one through refreshBaseUrl, which
        // always sets a value; the first mirror is the final fallback.
        val baseUrl =
            baseUrls[source.id]
                ?: run {
                    refreshBaseUrl(source)
                    baseUrls[source.id]
                }
                ?: source.mirrors.first()

        // A blank icon name falls back to a fixed default image.
        val iconUrl =
            if (app.icon.isBlank()) {
                "https://f-droid.org/assets/ic_repo_app_default.png"
            } else {
                baseUrl +
                    "icons-640/" +
                    app.icon
            }

        // Only the source with id fdroid gets that site's package page; every other source gets
        // the second page pattern.
        val pageUrl =
            if (source.id == "fdroid") {
                "https://f-droid.org/packages/" +
                    app.packageName +
                    "/"
            } else {
                "https://apt.izzysoft.de/fdroid/index/apk/" +
                    app.packageName
            }

        // Images are added in this order: feature graphic, TV banner, then phone, seven-inch and
        // ten-inch screenshots. Order values are assigned before distinctBy drops repeated URLs.
        val screenshots =
            buildList {
                addScreenshot(
                    locale = selectedLanguage,
                    entries = this,
                    baseUrl = baseUrl,
                    app = app,
                    fileName = selectedText?.featureGraphic.orEmpty()
                )

                addScreenshot(
                    locale = selectedLanguage,
                    entries = this,
                    baseUrl = baseUrl,
                    app = app,
                    fileName = selectedText?.tvBanner.orEmpty()
                )

                addScreenshots(
                    locale = selectedLanguage,
                    entries = this,
                    baseUrl = baseUrl,
                    app = app,
                    item = "phoneScreenshots",
                    selectedText?.phoneScreenshots.orEmpty()
                )

                addScreenshots(
                    locale = selectedLanguage,
                    entries = this,
                    baseUrl = baseUrl,
                    app = app,
                    item = "sevenInchScreenshots",
                    fileNames = selectedText?.sevenInchScreenshots.orEmpty()
                )

                addScreenshots(
                    locale = selectedLanguage,
                    entries = this,
                    baseUrl = baseUrl,
                    app = app,
                    item = "tenInchScreenshots",
                    selectedText?.tenInchScreenshots.orEmpty()
                )
            }
                .distinctBy(
                    MediaEntry::url
                )

        val whatsNew = selectedText?.whatsNew.orEmpty().trim()

        // A timestamp of zero or less counts as unknown and becomes an empty string; any other
        // value becomes an ISO-8601 UTC instant string.
        val updatedAt =
            app.lastUpdated
                .takeIf { it > 0L }
                ?.let { Instant.ofEpochMilli(it).toString() }
                .orEmpty()

        // The download URL uses the same mirror base as the images plus the APK name, and the
        // build's size and hash are passed through unchanged.
        val entry =
            FdroidRepoApp(
                AppListing(
                    id = id,
                    name = title,
                    packageName = app.packageName,
                    iconUrl = iconUrl,
                    versionCode = latest.versionCode,
                    versionName = latest.versionName,
                    minSdk = latest.minSdkVersion,
                    sourceId = source.key,
                    sourceName = source.name
                ),
                AppInfo(
                    id,
                    title,
                    app.packageName,
                    source.name,
                    iconUrl,
                    shortDescription,
                    summary,
                    latest.size.toFloat(),
                    latest.minSdkVersion,
                    0,
                    latest.versionName,
                    latest.versionCode,
                    screenshots,
                    Release(source.name, source.name),
                    changes = whatsNew,
                    updated = updatedAt
                ),
                listOf(
                    AppEntry(
                        baseUrl +
                            latest.apkName,
                        latest.size,
                        latest.hash
                    )
                ),
                pageUrl
            )

        // Stored under both keys, so search results and id lookups return the same object.
        appCache[repoKey(source, app.packageName)] = entry
        appsById[id] = entry

        return entry
    }

    // The key the repository's index must be signed with: the one stored for it, else its published one.
    fun fingerprint(source: RepoConfig): String =
        context
            .getSharedPreferences(
                "fdroid_source_state",
                Context.MODE_PRIVATE
            ).getString(
                "${source.id}_fingerprint",
                null
            ) ?: source.fingerprint

    /**
     * The stored mirror is used only if it is still in the source's mirror list; otherwise the
     * first mirror is used, so a mirror that has been removed is never reused.
     */
    fun refreshBaseUrl(source: RepoConfig) {
        val stored =
            context
                .getSharedPreferences(
                    "fdroid_source_state",
                    Context.MODE_PRIVATE
                ).getString(
                    "${source.id}_base_url",
                    null
                )

        val stable =
            stored
                ?.takeIf(source.mirrors::contains)
                ?: source.mirrors.first()

        baseUrls[source.id] = stable
    }

    /**
     * Matching lowercases both sides and strips every character that is not a letter or digit, so
     * the query "K-9 mail" matches the name "K9 Mail". A query with no letters or digits becomes
     * empty and matches every app.
     */
    suspend fun searchApps(
        repository: RepoConfig,
        query: String,
        limit: Int
    ): List<AppListing> {
        val separators = Regex("[^\\p{L}\\p{N}]+")
        val q =
            query
                .lowercase()
                .replace(
                    separators,
                    ""
                )

        // Any failure, including an unavailable index, is logged and yields an empty list, while
        // cancellation is rethrown so callers still stop.
        return runCatching {
            val data = loadIndex(repository)

            // take(limit) comes after mapNotNull, so apps without an installable build do not
            // count toward the limit, and the lazy sequence stops building entries once the limit
            // is reached.
            data.apps
                .asSequence()
                .filter {
                    it.name
                        .lowercase()
                        .replace(separators, "")
                        .contains(q)
                }.mapNotNull {
                    buildAppEntry(
                        repository,
                        data,
                        it
                    )
                }.take(limit)
                .map {
                    it.catalogEntry
                }.toList()
        }.getOrElse { error ->
            if (error is CancellationException) throw error

            Log.w(
                "GreenLineFdroid",
                "${repository.name} search failed",
                error
            )

            emptyList()
        }
    }

    suspend fun loadAppDetails(
        id: Int,
        sourceId: String,
        packageName: String
    ) = withContext(Dispatchers.IO) {
        // On a miss in the id cache, the entry is built from the index by package name. Null means
        // the source is unknown, the package is absent, or it has no installable build.
        appsById[id] ?: run {
            val source =
                sources.firstOrNull { it.id == sourceId }
                    ?: return@withContext null

            val data = loadIndex(source)

            data.apps
                .firstOrNull { it.packageName == packageName }
                ?.let { buildAppEntry(source, data, it) }
        }
    }

    // Ids of repository apps are below -100000, so id 0 always looks the package up.
    suspend fun details(
        packageName: String,
        sourceId: String
    ): AppInfo? =
        loadAppDetails(0, sourceId, packageName)?.details

    /** An index downloaded from [baseUrl] into [file]. */
    class DownloadedIndex(
        val file: File,
        val data: FdroidData,
        val baseUrl: String
    )
}
