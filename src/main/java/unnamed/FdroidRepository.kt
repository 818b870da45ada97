package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import dev.prinevan.openstore.data.model.FdroidApp
import dev.prinevan.openstore.data.model.FdroidData
import java.io.File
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

class FdroidRepository(private val context: Context) {
    companion object {
        private const val LOCAL_INDEX_MIN_BYTES = 1024L
        private const val LOCAL_INDEX_MAX_AGE_MILLIS = 43_200_000L

        val sources =
            listOf(
                RepoConfig(
                    "fdroid",
                    "F-Droid",
                    listOf("https://f-droid.org/repo/"),
                    "fdroid"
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
                    "izzy"
                )
            )

        fun displayName(app: FdroidApp): String {
            val ru = app.localized["ru-RU"]?.name?.takeIf(String::isNotBlank)
            val en = app.localized["en-US"]?.name?.takeIf(String::isNotBlank)

            return ru ?: en ?: (app.name.takeIf(String::isNotBlank) ?: app.packageName)
        }

        fun readIndexFromJar(file: File): FdroidData {
            return JarInputStream(file.inputStream()).use { jar ->
                var entry = jar.nextJarEntry
                while (entry != null) {
                    if (entry.name == "index-v1.json") {
                        return Gson().fromJson(
                            jar.reader(Charsets.UTF_8),
                            FdroidData::class.java
                        )
                    }

                    entry = jar.nextJarEntry
                }

                error("index-v1.json is missing")
            }
        }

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
            val backup = File(target.parentFile, "${target.name}.previous")

            if (backup.exists()) backup.delete()

            if (
                target.exists() &&
                !target.renameTo(backup)
            ) {
                target.copyTo(backup, true)
                target.delete()
            }

            try {
                if (!source.renameTo(target)) {
                    source.copyTo(target, true)
                    source.delete()
                }

                if (backup.exists()) backup.delete()
            } catch (error: Exception) {
                if (target.exists()) target.delete()
                if (backup.exists() && !backup.renameTo(target)) {
                    backup.copyTo(target, true)
                    backup.delete()
                }

                throw error
            }
        }

        fun addScreenshot(
            locale: String,
            entries: MutableList<MediaEntry>,
            baseUrl: String,
            app: FdroidApp,
            fileName: String
        ) {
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

    private val httpClient =
        AppContext.httpClient.value
            .newBuilder()
            .apply {
                connectTimeout(12, TimeUnit.SECONDS)
                readTimeout(12, TimeUnit.SECONDS)
                writeTimeout(12, TimeUnit.SECONDS)
            }.build()

    private val dataCache = ConcurrentHashMap<String, FdroidData>()
    val appCache = ConcurrentHashMap<String, FdroidRepoApp>()
    val appsById = ConcurrentHashMap<Int, FdroidRepoApp>()
    private val baseUrls = ConcurrentHashMap<String, String>()

    private val mutexes =
        sources.associate { source ->
            source.id to Mutex()
        }

    @Suppress("kotlin:S6313")
    suspend fun fetchIndex(source: RepoConfig): DownloadedIndex? {
        val file =
            File(
                context.cacheDir,
                "${source.id}-index-v1.download"
            )

        for (baseUrl in source.mirrors) {
            coroutineContext.ensureActive()
            if (file.exists()) file.delete()

            try {
                httpClient
                    .newCall(
                        Request.Builder()
                            .url(baseUrl + "index-v1.jar")
                            .get()
                            .build()
                    ).execute()
                    .use { response ->
                        if (!response.isSuccessful) {
                            error(
                                "${response.code} " +
                                    response.message
                            )
                        }

                        val body = response.body ?: error("Empty HTTP response")

                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                input.copyTo(output, 65536)
                                output.flush()
                            }
                        }
                    }

                check(file.length() > LOCAL_INDEX_MIN_BYTES) {
                    "Index is too small: ${file.length()} bytes"
                }

                val data = readIndexFromJar(file)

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
                if (file.exists()) file.delete()
                throw error
            } catch (error: Exception) {
                coroutineContext.ensureActive()

                Log.w(
                    "GreenLineFdroid",
                    "${source.name} index failed at $baseUrl",
                    error
                )

                if (file.exists()) file.delete()
            }
        }

        return null
    }

    suspend fun searchAsync(
        sourceId: String,
        query: String,
        limit: Int = Int.MAX_VALUE
    ) = withContext(Dispatchers.IO) {
        val source =
            sources.firstOrNull { it.id == sourceId }
                ?: return@withContext emptyList()

        searchApps(
            repository = source,
            query = query,
            limit = limit
        )
    }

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

            val cachedData =
                if (
                    cached.exists() &&
                    cached.length() > LOCAL_INDEX_MIN_BYTES
                ) {
                    runCatching {
                        readIndexFromJar(cached)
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

            if (
                cachedData != null &&
                System.currentTimeMillis() -
                cached.lastModified() <
                LOCAL_INDEX_MAX_AGE_MILLIS
            ) {
                refreshBaseUrl(source)
                dataCache[source.id] = cachedData
                return cachedData
            }

            val downloaded = fetchIndex(source)

            if (downloaded != null) {
                replaceFile(
                    source = downloaded.file,
                    target = cached
                )

                baseUrls[source.id] = downloaded.baseUrl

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
                check(cachedData != null) {
                    "${source.name} index is unavailable"
                }

                refreshBaseUrl(source)

                Log.w(
                    "GreenLineFdroid",
                    "${source.name} refresh failed; using stale cache"
                )

                cachedData.also {
                    dataCache[source.id] = it
                }
            }
        }
    }

    fun buildAppEntry(
        source: RepoConfig,
        data: FdroidData,
        app: FdroidApp
    ): FdroidRepoApp? {
        val key = repoKey(source, app.packageName)
        appCache[key]?.let { return it }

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
                    it.abi.isNullOrEmpty() || it.abi.any(abis::contains)
                }.maxByOrNull {
                    it.versionCode
                } ?: return null

        val id =
            -100_000 -
                (
                    Math.abs("${source.id}:${app.packageName}".hashCode().toLong()) %
                        (Int.MAX_VALUE - 100_000L)
                ).toInt()

        val title = displayName(app)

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

        val shortDescription =
            if (description.isNotBlank()) {
                description
            } else {
                summary
            }

        val baseUrl =
            baseUrls[source.id]
                ?: run {
                    refreshBaseUrl(source)
                    baseUrls[source.id]
                }
                ?: source.mirrors.first()

        val iconUrl =
            if (app.icon.isBlank()) {
                "https://f-droid.org/assets/ic_repo_app_default.png"
            } else {
                baseUrl +
                    "icons-640/" +
                    app.icon
            }

        val pageUrl =
            if (source.id == "fdroid") {
                "https://f-droid.org/packages/" +
                    app.packageName +
                    "/"
            } else {
                "https://apt.izzysoft.de/fdroid/index/apk/" +
                    app.packageName
            }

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

        val updatedAt =
            app.lastUpdated
                .takeIf { it > 0L }
                ?.let { Instant.ofEpochMilli(it).toString() }
                .orEmpty()

        val entry =
            FdroidRepoApp(
                CatalogEntry2(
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
                AppInfo2(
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

        appCache[repoKey(source, app.packageName)] = entry
        appsById[id] = entry

        return entry
    }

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

    suspend fun searchApps(
        repository: RepoConfig,
        query: String,
        limit: Int
    ): List<CatalogEntry2> {
        val separators = Regex("[^\\p{L}\\p{N}]+")
        val q =
            query
                .lowercase()
                .replace(
                    separators,
                    ""
                )

        return runCatching {
            val data = loadIndex(repository)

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
    ): AppInfo2? =
        loadAppDetails(0, sourceId, packageName)?.details

    /** An index downloaded from [baseUrl] into [file]. */
    class DownloadedIndex(
        val file: File,
        val data: FdroidData,
        val baseUrl: String
    )
}
