/*
 * Looks up update information for a fixed list of Android apps by reading GitHub's public release
 * web pages as HTML, without calling an API. Each public lookup takes a display name, an id or a
 * package name and finds the app definition. checkUpdate then fetches the latest release through
 * fetchLatestRelease, picks one APK with pickApkAsset, derives a version with parseVersion and
 * builds the listing and detail objects. Successful results are kept per package in a shared map
 * for the life of the instance, while failures give null and are retried on the next call.
 */
package unnamed

import android.os.Build
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException

class GitHubUpdateSource {
    /**
     * Every page read in fetchLatestRelease goes through this handler: fetch returns a closeable
     * response, and use closes it once readBody has returned the whole body for the regexes to
     * search.
     */
    private val http = createProxyHandler()
    /**
     * Keyed by package name and written only after a full successful check, so a hit returns with
     * no network access; entries are never removed. Two calls that miss at the same time both
     * fetch, and the later store replaces the earlier one.
     */
    private val cache = ConcurrentHashMap<String, UpdateInfo>()
    /**
     * Each definition gives an id, a package name, a display name, an owner/repo path, a pattern
     * the whole asset file name must match, and a description. Ids run from -10000 to -10016 and,
     * like the package names, are all distinct, so the two maps below lose no entry. List order
     * decides ties in findAppByName's loose match.
     */
    private val apps = listOf(
        GitHubAppDefinition(
            -10000,
            "com.apkupdater.ci",
            "APKUpdater",
            "rumboalla/apkupdater",
            Regex("com\\.apkupdater\\.ci-release\\.apk"),
            "Поиск обновлений приложений в открытых каталогах.",
        ),
        GitHubAppDefinition(
            -10001,
            "io.github.muntashirakon.AppManager",
            "App Manager",
            "MuntashirAkon/AppManager",
            Regex("AppManager_v[0-9.]+\\.apk"),
            "Менеджер приложений, разрешений и компонентов Android.",
        ),
        GitHubAppDefinition(
            -10002,
            "ru.yourok.torrserve",
            "TorrServe",
            "YouROK/TorrServe",
            Regex("TorrServe_MatriX\\.[0-9.]+\\.Client-release\\.apk"),
            "Торрент-сервер и клиент для Android TV.",
        ),
        GitHubAppDefinition(
            -10003,
            "org.smarttube.stable",
            "SmartTube",
            "yuliskov/SmartTube",
            Regex("SmartTube_stable_.*_universal\\.apk"),
            "Свободный видеоклиент, оптимизированный для Android TV.",
        ),
        GitHubAppDefinition(
            -10004,
            "com.spocky.projengmenu",
            "Projectivy Launcher",
            "spocky/miproja1",
            Regex("ProjectivyLauncher-[0-9.]+-c[0-9]+-xda-release\\.apk"),
            "Альтернативный лаунчер для Android TV.",
        ),
        GitHubAppDefinition(
            -10005,
            "com.neilturner.aerialviews",
            "Aerial Views",
            "theothernt/AerialViews",
            Regex("aerial-views-[0-9.]+\\.apk"),
            "Современная видеозаставка для Android TV.",
        ),
        GitHubAppDefinition(
            -10006,
            "org.courville.nova",
            "Nova Video Player",
            "nova-video-player/aos-AVP",
            Regex("org\\.courville\\.nova-.*-universal-release\\.apk"),
            "Открытый видеоплеер для телевизоров и медиатек.",
        ),
        GitHubAppDefinition(
            -10007,
            "org.localsend.localsend_app",
            "LocalSend",
            "localsend/localsend",
            Regex("LocalSend-.*-android-arm32v7\\.apk"),
            "Передача файлов по локальной сети без облака.",
        ),
        GitHubAppDefinition(
            -10008,
            "org.liskovsoft.androidtv.rukeyboard",
            "LeanKeyboard",
            "yuliskov/LeanKeyboard",
            Regex("LeanKey.*_v[0-9.]+_playstore_r\\.apk"),
            "Клавиатура, адаптированная для Android TV.",
        ),
        GitHubAppDefinition(
            -10009,
            "io.github.romanvht.byedpi",
            "ByeByeDPI",
            "romanvht/ByeByeDPI",
            Regex("ByeByeDPI-.*-universal-release\\.apk"),
            "Android-клиент ByeDPI.",
        ),
        GitHubAppDefinition(
            -10010,
            "org.free.aceserve",
            "AceServe",
            "koctik-2017/AceServe",
            Regex("org\\.free\\.aceserve-[0-9.]+-arm\\.apk"),
            "Свободный AceStream-сервер для торрент-ТВ.",
        ),
        GitHubAppDefinition(
            -10011,
            "free.zona",
            "FreeZona",
            "julay123/mobi.zona",
            Regex("FreeZona_[0-9.]+_ultra_aligned\\.apk"),
            "Free-версия Zona для Android без рекламы.",
        ),
        GitHubAppDefinition(
            -10012,
            "top.rootu.lampa",
            "LAMPA",
            "lampa-app/LAMPA",
            Regex("app-lite-release\\.apk"),
            "Универсальный медиаплеер для Android TV.",
        ),
        GitHubAppDefinition(
            -10013,
            "top.rootu.lumpa",
            "LAMPA Uncensored",
            "Bylumpa/LAMPA-ATV",
            Regex("app-lite-release\\.apk"),
            "TV-форк LAMPA со встроенным магазином плагинов.",
        ),
        GitHubAppDefinition(
            -10014,
            "top.rootu.prisma",
            "Prisma",
            "Sheinices/Prisma_TV",
            Regex("Prisma\\.v[0-9.]+\\.apk"),
            "TV-форк LAMPA с готовым интерфейсом и настройками.",
        ),
        GitHubAppDefinition(
            -10015,
            "app.flicky",
            "Flicky",
            "mlm-games/flicky",
            Regex("flicky-[0-9.]+-universal\\.apk"),
            "Клиент F-Droid, адаптированный для Android TV.",
        ),
        GitHubAppDefinition(
            -10016,
            "com.v2raytun.android",
            "v2RayTun",
            "DigneZzZ/v2raytun",
            Regex("v2RayTun_universal\\.apk"),
            "Прокси-клиент на базе Xray с поддержкой Android TV.",
        ),
    )
    private val appsByPackage = apps.associateBy { it.packageName }
    /**
     * Keyed by the id converted to Int, the same value put into AppListing and AppInfo, so an id
     * handed out by findAppByName finds its app again here.
     */
    private val appsById = apps.associateBy { it.id.toInt() }

    /**
     * Resolves free text to one definition and then runs a full update check, so a name that
     * matches still gives null when the release can't be read or has no usable APK. For example,
     * "my-app" and "My App" both normalize to "myapp" and so count as an exact match.
     */
    suspend fun findAppByName(name: String): SearchHit? {
        val target = normalizeName(name)
        val app = apps.firstOrNull { normalizeName(it.name) == target } ?: apps.firstOrNull { candidate ->
            val normalized = normalizeName(candidate.name)
            // An exact name wins. Else names match in either direction after normalizing, and the
            // first definition in list order wins. A name with no letters or digits normalizes to
            // an empty string, which every candidate contains, so it resolves to the first entry.
            normalized == target || normalized.contains(target) || target.contains(normalized)
        } ?: return null
        val update = checkUpdate(app) ?: return null
        val info = update.appInfo
        return SearchHit(
            entry = AppListing(
                id = app.id.toInt(),
                name = app.name,
                packageName = app.packageName,
                iconUrl = update.iconUrl,
                versionCode = info.versionCode,
                versionName = info.versionName,
                sourceId = "github",
                sourceName = "GitHub",
            ),
            bannerUrl = update.imageUrl,
        )
    }

    /**
     * Returns the one-entry list of downloadable files built by checkUpdate, or null for an
     * unknown id or a failed check.
     */
    suspend fun getUpdateById(id: Int): List<AppEntry>? {
        val app = appsById[id] ?: return null
        return checkUpdate(app)?.versions
    }

    suspend fun getUpdateByPackage(name: String): AppInfo? {
        val app = appsByPackage[name] ?: return null
        return checkUpdate(app)?.appInfo
    }

    /**
     * Built from the definition alone, with no network access; null for a package that is not in
     * the list.
     */
    fun getRepoUrl(packageName: String): String? =
        appsByPackage[packageName]?.let { "https://github.com/${it.repository}" }

    /**
     * Reads two HTML pages: the latest-release page, whose link to its expanded assets names the
     * tag, and that assets fragment, which holds the download links. A missing link or an empty
     * APK list throws IllegalStateException through error, and checkUpdate catches it.
     */
    suspend fun fetchLatestRelease(app: GitHubAppDefinition): ReleaseInfo {
        val pageHtml = http.fetch("https://github.com/${app.repository}/releases/latest").use { it.readBody() }
        // The captured segment stops at a quote or '?', so a link ending in
        // releases/expanded_assets/v1.2.3" yields v1.2.3, still URL-encoded. Only the first such
        // link on the page is used.
        val expanded = Regex("""releases/expanded_assets/([^"?]+)""", RegexOption.IGNORE_CASE)
            .find(pageHtml)?.groups?.get(1)?.value
            ?: error("GitHub release assets are unavailable")

        // The decoded form becomes the release version, while the encoded form is reused in both
        // URLs so they keep the escaping the page used.
        val tag = URLDecoder.decode(expanded, StandardCharsets.UTF_8.name())
        val assetsHtml = http.fetch("https://github.com/${app.repository}/releases/expanded_assets/$expanded")
            .use { it.readBody() }
        // A link such as /owner/repo/releases/download/v1.2.3/app-1.2.3.apk becomes an absolute
        // github.com URL, and its last segment, app-1.2.3.apk, becomes the asset name. A name
        // repeated across links is kept once, and the first occurrence wins.
        val assets =
            Regex("""href="([^"]+/releases/download/[^"]+\.apk)""").findAll(assetsHtml)
                .map { match ->
                    val downloadUrl = "https://github.com${match.groups[1]!!.value}"
                    ReleaseAsset(downloadUrl.substringAfterLast('/'), downloadUrl, 0L)
                }
                .distinctBy { it.name }
                .toList()
        if (assets.isEmpty()) {
            error("GitHub release has no APK assets")
        }

        // Taken from the first relative-time element's datetime attribute, or null when the page
        // has none.
        val date = Regex("""<relative-time[^>]+datetime="([^"]+)""", RegexOption.IGNORE_CASE)
            .find(pageHtml)?.groups?.get(1)?.value
        return ReleaseInfo(tag, app.name, date, "https://github.com/${app.repository}/releases/tag/$expanded", ReleaseAuthor("https://github.com/${app.repository.substringBefore('/')}.png?size=256"), assets)
    }

    private suspend fun checkUpdate(app: GitHubAppDefinition): UpdateInfo? {
        // A cached result is returned as is, even if a newer release has appeared since.
        cache[app.packageName]?.let { return it }
        return try {
            val release = fetchLatestRelease(app)
            // No matching asset gives null without caching, so the next call reads the pages
            // again.
            val asset = pickApkAsset(release, app) ?: return null
            val owner = app.repository.substringBefore('/')
            val iconUrl = release.author?.avatarUrl ?: "https://github.com/$owner.png?size=256"
            // This preview image URL is only assembled from the repository path and is never
            // fetched here.
            val heroUrl = "https://opengraph.githubassets.com/catalog-preview/${app.repository}"
            val version = parseVersion(release, asset)
            val info =
                AppInfo(
                    id = app.id.toInt(),
                    name = app.name,
                    packageName = app.packageName,
                    developer = owner,
                    iconUrl = iconUrl,
                    description = "${app.description}\n\nИсточник: GitHub — ${app.repository}",
                    shortDescription = app.description,
                    size = asset.size.toFloat(),
                    minSdk = 0,
                    targetSdk = 0,
                    versionName = version.version,
                    versionCode = version.versionCode,
                    screenshots = emptyList(),
                    release = Release(owner, "GitHub"),
                    downloads = "",
                    contentRating = "",
                    changes = release.body?.trim().orEmpty(),
                    updated = release.date.orEmpty(),
                    rating = null,
                )
            val result =
                UpdateInfo(
                    iconUrl = iconUrl,
                    imageUrl = heroUrl,
                    appInfo = info,
                    versions =
                        listOf(
                            AppEntry(asset.downloadUrl, asset.size, ""),
                        ),
                )
            cache[app.packageName] = result
            result
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            null
        }
    }

    private fun pickApkAsset(
        release: ReleaseInfo,
        app: GitHubAppDefinition,
    ): ReleaseAsset? {
        // matches requires the whole name to fit the pattern, so app-lite-release\.apk accepts
        // only that exact file name and not a longer name that contains it.
        release.assets.firstOrNull { app.assetPattern.matches(it.name) }?.let { return it }
        // For the first definition in the list, only its own pattern is accepted; any other asset
        // is ignored and the result is null.
        if (app.packageName == "com.apkupdater.ci") return null
        val candidates = release.assets.filter { it.name.endsWith(".apk", ignoreCase = true) }
        // With no APK this gives null, and with exactly one APK it returns that asset without
        // looking at its name.
        if (candidates.size <= 1) return candidates.firstOrNull()

        // Prefer a build for one of the device's ABIs, then a universal one, then the largest file.
        Build.SUPPORTED_ABIS.forEach { abi ->
            candidates.firstOrNull { it.name.contains(abi, ignoreCase = true) }?.let { return it }
        }
        // Reached only when no candidate name contains any device ABI. ABIs are tried in
        // Build.SUPPORTED_ABIS order, so on a device listing arm64-v8a before armeabi-v7a,
        // app-arm64-v8a.apk wins over app-armeabi-v7a.apk. The universal test is also a
        // case-insensitive substring check, and the first such name in asset order wins.
        candidates.firstOrNull { it.name.contains("universal", ignoreCase = true) }?.let { return it }
        return candidates.maxByOrNull { it.size }
    }

    /**
     * Gives a display version and a numeric code. The code is positive only for a tag that is a
     * plain number, or for the first definition's own -ci tag form, and is 0 otherwise; a tag like
     * v1.2.3 gives code 0.
     */
    private fun parseVersion(
        release: ReleaseInfo,
        asset: ReleaseAsset,
    ): ParsedGitHubVersion {
        // A tag like v1042 gives 1042, while v1.2.3 gives null; a tag of 0 is handled like null by
        // the check below.
        val releaseCode = release.version.trim().removePrefix("v").toLongOrNull()
        // Finds the first dotted number not joined to other digits. In Prisma.v1.5.apk this yields
        // 1.5, while a name with no dotted number, such as app-lite-release.apk, yields nothing
        // and the tag is used as the version text.
        val versionFromAsset =
            Regex("""(?<!\d)(\d+\.\d+(?:\.\d+)*)(?!\d)""")
                .find(asset.name)
                ?.groups
                ?.get(1)
                ?.value
        if (releaseCode != null && releaseCode > 0) {
            return ParsedGitHubVersion(versionFromAsset ?: release.version, releaseCode)
        }

        // Only the first definition's file name reaches this branch. A tag such as 0.0.456-ci
        // gives code 456, and any other tag shape falls through to code 0.
        if (asset.name == "com.apkupdater.ci-release.apk") {
            Regex("""^0\.0\.(\d+)-ci$""").matchEntire(release.version)
                ?.groups
                ?.get(1)
                ?.value
                ?.toLongOrNull()
                ?.let { code -> return ParsedGitHubVersion(versionFromAsset ?: release.version, code) }
        }

        return ParsedGitHubVersion(versionFromAsset ?: release.version, 0L)
    }

    private data class ParsedGitHubVersion(
        val version: String,
        val versionCode: Long,
    )

    /**
     * A release: [version] is its tag, [date] when it was published, [body] its notes (which the
     * release page read here doesn't give).
     */
    data class ReleaseInfo(
        val version: String,
        val name: String,
        val date: String?,
        val url: String,
        val author: ReleaseAuthor?,
        val assets: List<ReleaseAsset>,
        val body: String? = null,
    )

    /**
     * name is the last segment of the download URL exactly as linked, so it can still contain URL
     * escapes. fetchLatestRelease sets size to 0.
     */
    data class ReleaseAsset(
        val name: String,
        val downloadUrl: String,
        val size: Long,
    )

    /**
     * fetchLatestRelease fills this with the repository owner's profile image URL, requested with
     * size=256.
     */
    data class ReleaseAuthor(
        val avatarUrl: String,
    )

    /** What checkUpdate found for an app: its images, details and the file to download. */
    private data class UpdateInfo(
        val iconUrl: String,
        val imageUrl: String,
        val appInfo: AppInfo,
        val versions: List<AppEntry>,
    )

    private companion object {
        /**
         * Lowercases the text and deletes every run of characters that are neither letters nor
         * digits in any script, so "My-App 2" becomes "myapp2". Text with neither letters nor
         * digits becomes empty.
         */
        fun normalizeName(value: String): String =
            value.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), "")
    }
}
