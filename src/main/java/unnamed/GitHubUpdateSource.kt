package unnamed

import android.os.Build
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap

class GitHubUpdateSource {
    private val http = createProxyHandler()
    private val cache = ConcurrentHashMap<String, UpdateInfo>()
    /**
     * List order decides which entry findAppByName picks when several names match.
     */
    private val apps = listOf(
        GitHubAppDefinition(
            id = -10000,
            packageName = "com.apkupdater.ci",
            name = "APKUpdater",
            repo = "rumboalla/apkupdater",
            assetPattern = Regex("com\\.apkupdater\\.ci-release\\.apk"),
            description = "Поиск обновлений приложений в открытых каталогах.",
        ),
        GitHubAppDefinition(
            id = -10001,
            packageName = "io.github.muntashirakon.AppManager",
            name = "App Manager",
            repo = "MuntashirAkon/AppManager",
            assetPattern = Regex("AppManager_v[0-9.]+\\.apk"),
            description = "Менеджер приложений, разрешений и компонентов Android.",
        ),
        GitHubAppDefinition(
            id = -10002,
            packageName = "ru.yourok.torrserve",
            name = "TorrServe",
            repo = "YouROK/TorrServe",
            assetPattern = Regex("TorrServe_MatriX\\.[0-9.]+\\.Client-release\\.apk"),
            description = "Торрент-сервер и клиент для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10003,
            packageName = "org.smarttube.stable",
            name = "SmartTube",
            repo = "yuliskov/SmartTube",
            assetPattern = Regex("SmartTube_stable_.*_universal\\.apk"),
            description = "Свободный видеоклиент, оптимизированный для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10004,
            packageName = "com.spocky.projengmenu",
            name = "Projectivy Launcher",
            repo = "spocky/miproja1",
            assetPattern = Regex("ProjectivyLauncher-[0-9.]+-c[0-9]+-xda-release\\.apk"),
            description = "Альтернативный лаунчер для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10005,
            packageName = "com.neilturner.aerialviews",
            name = "Aerial Views",
            repo = "theothernt/AerialViews",
            assetPattern = Regex("aerial-views-[0-9.]+\\.apk"),
            description = "Современная видеозаставка для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10006,
            packageName = "org.courville.nova",
            name = "Nova Video Player",
            repo = "nova-video-player/aos-AVP",
            assetPattern = Regex("org\\.courville\\.nova-.*-universal-release\\.apk"),
            description = "Открытый видеоплеер для телевизоров и медиатек.",
        ),
        GitHubAppDefinition(
            id = -10007,
            packageName = "org.localsend.localsend_app",
            name = "LocalSend",
            repo = "localsend/localsend",
            assetPattern = Regex("LocalSend-.*-android-arm32v7\\.apk"),
            description = "Передача файлов по локальной сети без облака.",
        ),
        GitHubAppDefinition(
            id = -10008,
            packageName = "org.liskovsoft.androidtv.rukeyboard",
            name = "LeanKeyboard",
            repo = "yuliskov/LeanKeyboard",
            assetPattern = Regex("LeanKey.*_v[0-9.]+_playstore_r\\.apk"),
            description = "Клавиатура, адаптированная для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10009,
            packageName = "io.github.romanvht.byedpi",
            name = "ByeByeDPI",
            repo = "romanvht/ByeByeDPI",
            assetPattern = Regex("ByeByeDPI-.*-universal-release\\.apk"),
            description = "Android-клиент ByeDPI.",
        ),
        GitHubAppDefinition(
            id = -10010,
            packageName = "org.free.aceserve",
            name = "AceServe",
            repo = "koctik-2017/AceServe",
            assetPattern = Regex("org\\.free\\.aceserve-[0-9.]+-arm\\.apk"),
            description = "Свободный AceStream-сервер для торрент-ТВ.",
        ),
        GitHubAppDefinition(
            id = -10011,
            packageName = "free.zona",
            name = "FreeZona",
            repo = "julay123/mobi.zona",
            assetPattern = Regex("FreeZona_[0-9.]+_ultra_aligned\\.apk"),
            description = "Free-версия Zona для Android без рекламы.",
        ),
        GitHubAppDefinition(
            id = -10012,
            packageName = "top.rootu.lampa",
            name = "LAMPA",
            repo = "lampa-app/LAMPA",
            assetPattern = Regex("app-lite-release\\.apk"),
            description = "Универсальный медиаплеер для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10013,
            packageName = "top.rootu.lumpa",
            name = "LAMPA Uncensored",
            repo = "Bylumpa/LAMPA-ATV",
            assetPattern = Regex("app-lite-release\\.apk"),
            description = "TV-форк LAMPA со встроенным магазином плагинов.",
        ),
        GitHubAppDefinition(
            id = -10014,
            packageName = "top.rootu.prisma",
            name = "Prisma",
            repo = "Sheinices/Prisma_TV",
            assetPattern = Regex("Prisma\\.v[0-9.]+\\.apk"),
            description = "TV-форк LAMPA с готовым интерфейсом и настройками.",
        ),
        GitHubAppDefinition(
            id = -10015,
            packageName = "app.flicky",
            name = "Flicky",
            repo = "mlm-games/flicky",
            assetPattern = Regex("flicky-[0-9.]+-universal\\.apk"),
            description = "Клиент F-Droid, адаптированный для Android TV.",
        ),
        GitHubAppDefinition(
            id = -10016,
            packageName = "com.v2raytun.android",
            name = "v2RayTun",
            repo = "DigneZzZ/v2raytun",
            assetPattern = Regex("v2RayTun_universal\\.apk"),
            description = "Прокси-клиент на базе Xray с поддержкой Android TV.",
        ),
    )
    /**
     * Package names and ids are expected to be unique. associateBy keeps the last entry for a
     * duplicate key.
     */
    private val appsByPackage = apps.associateBy { it.packageName }
    private val appsById = apps.associateBy { it.id }

    suspend fun findAppByName(name: String): RecommendationItem? {
        val target = normalizeName(name)
        val app = apps.firstOrNull { candidate ->
            val normalized = normalizeName(candidate.name)
            // Names match in either direction after normalizing, and the first definition in list
            // order wins. A name with no letters or digits normalizes to an empty string, which
            // every candidate contains, so it resolves to the first entry.
            normalized == target || normalized.contains(target) || target.contains(normalized)
        } ?: return null
        // Without a successful update check, no recommendation is produced even when the name
        // matches.
        val update = checkUpdate(app) ?: return null
        val info = update.appInfo
        return RecommendationItem(
            catalogItem = CatalogEntry(
                id = app.id,
                name = app.name,
                packageName = app.packageName,
                iconUrl = update.iconUrl,
                description = info.description,
                summary = info.shortDescription,
                catalogKey = "github",
                catalogName = "GitHub",
            ),
            imageUrl = update.imageUrl,
        )
    }

    suspend fun getUpdateById(id: Int): List<AppEntry>? {
        // An unknown id and a failed update check both return null.
        val app = appsById[id] ?: return null
        return checkUpdate(app)?.versions
    }

    suspend fun getUpdateByPackage(name: String): AppInfo? {
        val app = appsByPackage[name] ?: return null
        return checkUpdate(app)?.appInfo
    }

    fun getRepoUrl(packageName: String): String? =
        appsByPackage[packageName]?.let { "https://github.com/${it.repo}" }

    suspend fun fetchLatestRelease(app: GitHubAppDefinition): ReleaseInfo {
        // use closes the response once the body has been read.
        val pageHtml = http.fetch("https://github.com/${app.repo}/releases/latest").use { it.readBody() }
        // The expanded_assets path is read from the HTML of the latest-release page. The captured
        // tag stops at a quote or query and is still URL-encoded, so it is reused as-is in URLs.
        val expanded = Regex("""releases/expanded_assets/([^"?]+)""", RegexOption.IGNORE_CASE)
            .find(pageHtml)?.groups?.get(1)?.value
            ?: error("GitHub release assets are unavailable")

        // Only the decoded form is kept as the release version. The assets URL and tag URL below
        // use the encoded form.
        val tag = URLDecoder.decode(expanded, StandardCharsets.UTF_8.name())
        val assetsHtml = http.fetch("https://github.com/${app.repo}/releases/expanded_assets/$expanded")
            .use { it.readBody() }
        val assets =
            Regex("""href="([^"]+/releases/download/[^"]+\.apk)""").findAll(assetsHtml)
                .map { match ->
                    val downloadUrl = "https://github.com${match.groups[1]!!.value}"
                    // The scraped link carries no size, so every asset is recorded with size 0.
                    ReleaseAsset(downloadUrl.substringAfterLast('/'), downloadUrl, 0L)
                }
                .distinctBy { it.name }
                .toList()
        // The thrown error is caught in checkUpdate and turns into a null update.
        if (assets.isEmpty()) {
            error("GitHub release has no APK assets")
        }

        // The date is optional. It is null when the page has no relative-time element.
        val date = Regex("""<relative-time[^>]+datetime="([^"]+)""", RegexOption.IGNORE_CASE)
            .find(pageHtml)?.groups?.get(1)?.value
        return ReleaseInfo(tag, app.name, date, "https://github.com/${app.repo}/releases/tag/$expanded", ReleaseAuthor("https://github.com/${app.repo.substringBefore('/')}.png?size=256"), assets)
    }

    private suspend fun checkUpdate(app: GitHubAppDefinition): UpdateInfo? {
        // A successful result stays cached for the life of this instance, so later calls make no
        // network request. Failures are not cached and are retried on the next call.
        cache[app.packageName]?.let { return it }
        return try {
            val release = fetchLatestRelease(app)
            // No matching asset returns null without caching, so the release page is fetched again
            // next time.
            val asset = pickApkAsset(release, app) ?: return null
            val owner = app.repo.substringBefore('/')
            // fetchLatestRelease always sets this author avatar. The fallback builds the same
            // owner avatar URL.
            val iconUrl = release.author?.avatarUrl ?: "https://github.com/$owner.png?size=256"
            val heroUrl = "https://opengraph.githubassets.com/catalog-preview/${app.repo}"
            val version = parseVersion(release, asset)
            val info =
                AppInfo(
                    id = app.id,
                    name = app.name,
                    packageName = app.packageName,
                    developer = owner,
                    iconUrl = iconUrl,
                    description = "${app.description}\n\nИсточник: GitHub — ${app.repo}",
                    shortDescription = app.description,
                    size = asset.size,
                    lastUpdated = 0L,
                    cvssScore = 0,
                    version = version.version,
                    versionCode = version.versionCode,
                    changeLogs = emptyList(),
                    release = Release(owner, "GitHub"),
                    cert = "",
                    heroImageUrl = "",
                    metadataDescription = release.description?.trim().orEmpty(),
                    metadataChangelog = release.changelog.orEmpty(),
                    null,
                )
            // Only the single picked asset is offered as a version.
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
        } catch (t: Throwable) {
            null
        }
    }

    private fun pickApkAsset(
        release: ReleaseInfo,
        app: GitHubAppDefinition,
    ): ReleaseAsset? {
        release.assets.firstOrNull { app.assetPattern.matches(it.name) }?.let { return it }
        // This definition accepts only its exact asset name and never falls back to another APK.
        if (app.packageName == "com.apkupdater.ci") return null
        val candidates = release.assets.filter { it.name.endsWith(".apk", ignoreCase = true) }
        // With zero or one APK there is nothing to rank.
        if (candidates.size <= 1) return candidates.firstOrNull()

        // Prefer a build for one of the device's ABIs, then a universal one, then the largest file.
        Build.SUPPORTED_ABIS.forEach { abi ->
            candidates.firstOrNull { it.name.contains(abi, ignoreCase = true) }?.let { return it }
        }
        candidates.firstOrNull { it.name.contains("universal", ignoreCase = true) }?.let { return it }
        return candidates.maxByOrNull { it.size }
    }

    private fun parseVersion(
        release: ReleaseInfo,
        asset: ReleaseAsset,
    ): ParsedGitHubVersion {
        // A purely numeric tag becomes the version code, e.g. "v412" gives 412. Tags such as
        // "v1.2" fail toLongOrNull and give null.
        val releaseCode = release.version.trim().removePrefix("v").toLongOrNull()
        val versionFromAsset =
            Regex("""(?<!\d)(\d+\.\d+(?:\.\d+)*)(?!\d)""")
                .find(asset.name)
                ?.groups
                ?.get(1)
                ?.value
        // A tag of 0 or below is not used as a code.
        if (releaseCode != null && releaseCode > 0) {
            return ParsedGitHubVersion(versionFromAsset ?: release.version, releaseCode)
        }

        if (asset.name == "com.apkupdater.ci-release.apk") {
            // CI tags carry the code in the last component, e.g. "0.0.57-ci" gives 57.
            Regex("""^0\.0\.(\d+)-ci$""").matchEntire(release.version)
                ?.groups
                ?.get(1)
                ?.value
                ?.toLongOrNull()
                ?.let { code -> return ParsedGitHubVersion(versionFromAsset ?: release.version, code) }
        }

        // With no numeric code available, versionCode is 0.
        return ParsedGitHubVersion(versionFromAsset ?: release.version, 0L)
    }

    private data class ParsedGitHubVersion(
        val version: String,
        val versionCode: Long,
    )

    private companion object {
        /**
         * Lowercases and drops everything but letters and digits, e.g. "App Manager" becomes
         * "appmanager" and "LAMPA Uncensored" becomes "lampauncensored".
         */
        fun normalizeName(value: String): String =
            value.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), "")
    }
}
