package unnamed

import android.content.Context
import android.os.Build
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import dev.prinevan.openstore.data.catalog.FeaturedDownload
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

/** Several coroutine bodies share this class; [name] selects which one runs. */
class CatalogTaskCoroutine : SuspendTask, BinaryFunction {
    val arg: Any?
    val name: Byte
    var task: Any? = null

    constructor(task: Any?, arg: Any?, completion: Resumable?, name: Byte) : super(2, completion) {
        this.name = name
        this.task = task
        this.arg = arg
    }

    /**
     * Used by variants 2, 4 and 8, which get task from the scope passed to create rather than at
     * construction.
     */
    constructor(arg: Any?, completion: Resumable?, name: Byte) : super(2, completion) {
        this.name = name
        this.arg = arg
    }

    /**
     * Variants 1, 2, 4, 6 and 8 hand back what their body returns. The others discard it and
     * return unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = UnitValue.INSTANCE
        val scope = p1 as TaskScope
        val continuation = p2 as Resumable
        when (name.toInt()) {
            0, 3, 5, 7 -> {
                (create(scope, continuation) as CatalogTaskCoroutine).invokeSuspend(unit)
                return unit
            }
            1, 2, 4, 6, 8 -> return (create(scope, continuation) as CatalogTaskCoroutine).invokeSuspend(unit)
            else -> {
                (create(scope, continuation) as CatalogTaskCoroutine).invokeSuspend(unit)
                return unit
            }
        }
    }

    /**
     * Each run gets a fresh copy holding this instance's task and arg. value is the coroutine
     * scope, and only variants 2, 4 and 8 keep it as task. Any name outside 0..8 is built as
     * variant 9.
     */
    override fun create(value: Any?, completion: Resumable): Resumable {
        val arg = this.arg
        return when (name.toInt()) {
            0 -> CatalogTaskCoroutine(task as Callback, arg as ApkSource, completion, 0)
            1 -> CatalogTaskCoroutine(task as ApkInstaller, arg as File, completion, 1)
            2 -> {
                val coroutine = CatalogTaskCoroutine(arg as RequestFactory, completion, 2)
                coroutine.task = value
                coroutine
            }
            3 -> CatalogTaskCoroutine(task as FeaturedCatalogApp?, arg as ValueProvider, completion, 3)
            4 -> {
                val coroutine = CatalogTaskCoroutine(arg as BlockingRequest, completion, 4)
                coroutine.task = value
                coroutine
            }
            5 -> CatalogTaskCoroutine(task as MainActivity, arg as MutableStateRef, completion, 5)
            6 -> CatalogTaskCoroutine(task as FeaturedCatalog2, arg as FeaturedCatalogApp, completion, 6)
            7 -> CatalogTaskCoroutine(task as ServiceBundle?, arg as MutableStateRef, completion, 7)
            8 -> {
                val coroutine = CatalogTaskCoroutine(arg as Context, completion, 8)
                coroutine.task = value
                coroutine
            }
            else -> CatalogTaskCoroutine(task as UpdateManager, arg as Context, completion, 9)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        val unit = UnitValue.INSTANCE
        when (name.toInt()) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                (task as Callback).accept(arg as ApkSource)
                return unit
            }
            1 -> {
                ResultChecks.throwOnFailure(result)
                val apkInstaller = task as ApkInstaller
                val file = arg as File
                val context = apkInstaller.context
                // The internal cache directory is used when external cache is unavailable.
                val handoverDir = File(context.externalCacheDir ?: context.cacheDir, "handover")
                handoverDir.mkdirs()
                // Copies older than one day are removed
                val cutoff = System.currentTimeMillis() - 86400000L
                // listFiles is null when the directory cannot be read, and then stale cleanup is
                // skipped.
                val listFiles = handoverDir.listFiles()
                if (listFiles != null) {
                    val staleFiles = ArrayList<File>()
                    for (staleCandidate in listFiles) {
                        if (staleCandidate.lastModified() < cutoff) {
                            staleFiles.add(staleCandidate)
                        }
                    }
                    for (staleFile in staleFiles) {
                        FileUtils.deleteRecursively(staleFile)
                    }
                }
                // A random subdirectory per copy keeps the file's own name while never overwriting
                // a copy from another run.
                val sessionDir = File(handoverDir, UUID.randomUUID().toString())
                sessionDir.mkdirs()
                val target = File(sessionDir, file.name)
                FileUtils.copyFile(file, target)
                // The caller gets the copy, not the source file.
                return target
            }
            2 -> {
                ResultChecks.throwOnFailure(result)
                val coroutineScope = task as TaskScope
                val requestFactory = arg as RequestFactory
                // The previous pending job is taken out of the slot and handed to the new child
                // task.
                val previous = requestFactory.pendingJob.getAndSet(null) as DownloadCall?
                val pendingJob = requestFactory.pendingJob
                val job = CoroutineLauncher.launch(coroutineScope, null, null, ChildTask(previous, requestFactory, null, 1), 3)
                // Returns true only when the new job is stored in an empty slot. It returns false
                // as soon as another job holds the slot. It retries only when the swap failed but
                // the slot reads empty again.
                while (true) {
                    if (pendingJob.compareAndSet(null, job)) {
                        return true
                    }
                    if (pendingJob.get() != null) {
                        return false
                    }
                }
            }
            3 -> {
                ResultChecks.throwOnFailure(result)
                if ((task as FeaturedCatalogApp?) == null) {
                    (arg as ValueProvider).provide()
                }
                return unit
            }
            4 -> {
                val coroutineScope = task as TaskScope
                ResultChecks.throwOnFailure(result)
                val context = coroutineScope.taskContext()
                val request = arg as BlockingRequest
                try {
                    val interruptState = InterruptState()
                    interruptState.setup(ListUtils.jobOf(context))
                    // clearInterrupt runs on every exit, so an interrupt from cancelling the
                    // context's job does not stay set on the thread.
                    try {
                        return BlockingSource.read(request.source as BlockingSource)
                    } finally {
                        interruptState.clearInterrupt()
                    }
                } catch (e: InterruptedException) {
                    // An interrupt becomes a CancellationException, with the InterruptedException
                    // kept as its cause.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
                }
            }
            6 -> {
                ResultChecks.throwOnFailure(result)
                val featuredCatalog2 = task as FeaturedCatalog2
                val featuredCatalogApp = arg as FeaturedCatalogApp
                var packageNameOf = FeaturedCatalog2.packageNameOf(featuredCatalogApp)
                // A null package name becomes "", which fails the pattern and ends in the
                // bad-package failure.
                if (packageNameOf == null) {
                    packageNameOf = ""
                }
                // At least two dot-separated segments, each starting with a letter. For example
                // "com.example" matches, while "app" and "1a.b" do not.
                val compile = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")
                if (compile.matcher(packageNameOf).matches()) {
                    val identity = featuredCatalogApp.identity
                    val blockedPackageNames = identity?.blockedPackageNames
                    val emptyList = EmptyItems.INSTANCE
                    // A missing identity or blocked list blocks nothing.
                    if (!(blockedPackageNames ?: emptyList).contains(packageNameOf)) {
                        val versionJsonUrl = featuredCatalogApp.versionJsonUrl
                        var size = 0L
                        // A non-blank version JSON URL takes precedence, and release data is then
                        // never consulted.
                        if (versionJsonUrl != null && !StringChecks.isBlank(versionJsonUrl)) {
                            PublisherJson.checkUrl(versionJsonUrl)
                            val json = featuredCatalog2.jsonFetcher.fetch(versionJsonUrl) as String
                            // Author JSON longer than 262144 characters (256 Ki) fails without
                            // being parsed.
                            if (json.length <= 262144) {
                                try {
                                    val root = JsonParsing.parse(json).asObject()
                                    var versionCode = LongParser.toLongOrNull(10, PublisherJson.stringField(root, "version"))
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
                                            val versionName = if (StringChecks.isBlank(shortVersion)) versionCode.toString() else shortVersion
                                            val downloadUrl = PublisherJson.stringField(root, "download_url")
                                            PublisherJson.checkUrl(downloadUrl)
                                            // A sha256 key that is present must be non-null and
                                            // non-blank.
                                            if (root.content.containsKey("sha256")) {
                                                val element = root.element("sha256")
                                                if (element is JsonNullNode || StringChecks.isBlank(PublisherJson.stringField(root, "sha256"))) {
                                                    throw IOException("Некорректный SHA-256")
                                                }
                                            }
                                            val sha256 = PublisherJson.stringField(root, "sha256")
                                            // Only a non-empty hash is checked, and it must be
                                            // exactly 64 hex digits.
                                            if (sha256.length > 0) {
                                                val compile2 = Pattern.compile("[0-9a-fA-F]{64}")
                                                if (!compile2.matcher(sha256).matches()) {
                                                    throw IOException("Некорректный SHA-256")
                                                }
                                            }
                                            val sizeText = PublisherJson.stringField(root, "size")
                                            // An empty size leaves size at 0. Otherwise it must
                                            // parse as a positive number.
                                            if (sizeText.length != 0) {
                                                val parsedSize = LongParser.toLongOrNull(10, sizeText)
                                                if (parsedSize == null || parsedSize <= 0L) {
                                                    throw IOException("Некорректный размер")
                                                }
                                                size = parsedSize
                                            }
                                            return CatalogDetails(versionCode, versionName, downloadUrl, size, sha256, PublisherJson.stringField(root, "release_notes"))
                                        }
                                    }
                                    throw IOException("Нет кода версии")
                                } catch (e: IOException) {
                                    throw e
                                } catch (e: Exception) {
                                    throw IOException("Некорректный JSON автора", e)
                                }
                            }
                            Errors.fail("Слишком большой JSON автора")
                            return null
                        }
                        val release = featuredCatalogApp.release
                        if (release != null) {
                            var versionCode = release.versionCode
                            // A null release code is allowed, and zero is allowed here. Only
                            // negative fails.
                            if (versionCode != null && versionCode < 0L) {
                                Errors.fail("Некорректный код версии")
                                return null
                            }
                            val directDownloads = release.directDownloads
                            val downloads = directDownloads ?: emptyList
                            val abiProvider = featuredCatalog2.abiProvider
                            val supportedAbis = LazyValue(abiProvider)
                            val apkDownloads = ArrayList<IndexedItem>()
                            // Positions count every download, APK or not, and serve as the
                            // tie-break below.
                            var index = 0
                            for (featuredDownload in downloads) {
                                val next = index + 1
                                val indexedItem = IndexedItem(index, featuredDownload)
                                if (featuredDownload.type == "apk") {
                                    apkDownloads.add(indexedItem)
                                }
                                index = next
                            }
                            // Builds for a supported ABI rank by device preference (0, 2, 4, ...), builds without ABIs rank 1
                            val candidates = ArrayList<DownloadCandidate>()
                            for (item in apkDownloads) {
                                val position = item.index
                                val download = item.value as FeaturedDownload
                                val abi = download.abi
                                val rank: Int?
                                if (abi != null && !abi.isEmpty()) {
                                    // Device ABIs are loaded lazily, only once a download lists
                                    // ABIs. rank is twice the position of the first device ABI the
                                    // download lists. With device ABIs [arm64-v8a, armeabi-v7a], a
                                    // build listing only armeabi-v7a ranks 2. A build matching no
                                    // device ABI is dropped.
                                    val abiIterator = (supportedAbis.getValue() as List<*>).iterator()
                                    var abiIndex = 0
                                    while (true) {
                                        if (!abiIterator.hasNext()) {
                                            abiIndex = -1
                                            break
                                        }
                                        if (abi.contains(abiIterator.next() as String)) {
                                            break
                                        }
                                        abiIndex++
                                    }
                                    rank = if (abiIndex >= 0) abiIndex * 2 else null
                                } else {
                                    rank = 1
                                }
                                if (rank != null) {
                                    candidates.add(DownloadCandidate(rank, position, download))
                                }
                            }
                            // The lowest rank wins, and ties go to the lower position. Only a
                            // strictly better candidate replaces the current one, so the earlier
                            // entry wins on equal keys.
                            val candidateIterator = candidates.iterator()
                            val best: DownloadCandidate?
                            if (!candidateIterator.hasNext()) {
                                best = null
                            } else {
                                var candidate = candidateIterator.next()
                                while (candidateIterator.hasNext()) {
                                    val comparator = candidateIterator.next()
                                    var compareTo = (candidate.rank as Comparable<Any?>).compareTo(comparator.rank)
                                    if (compareTo == 0) {
                                        compareTo = (candidate.position as Comparable<Any?>).compareTo(comparator.position)
                                    }
                                    if (compareTo > 0) {
                                        candidate = comparator
                                    }
                                }
                                best = candidate
                            }
                            val chosen = if (best != null) best.download as FeaturedDownload? else null
                            if (chosen != null) {
                                PublisherJson.checkUrl(chosen.url)
                                // A missing size is allowed, but zero or negative fails.
                                val chosenSize = chosen.size
                                if (chosenSize != null && chosenSize <= 0L) {
                                    Errors.fail("Некорректный размер")
                                    return null
                                }
                                val sha2562 = chosen.sha256
                                if (sha2562 != null) {
                                    val compile3 = Pattern.compile("[0-9a-fA-F]{64}")
                                    if (!compile3.matcher(sha2562).matches()) {
                                        Errors.fail("Некорректный SHA-256")
                                        return null
                                    }
                                }
                                // A download's own version code overrides the release's.
                                val chosenVersionCode = chosen.versionCode
                                if (chosenVersionCode != null) {
                                    if (chosenVersionCode.toLong() < 0L) {
                                        Errors.fail("Некорректный код версии")
                                        return null
                                    }
                                    versionCode = chosenVersionCode.toLong()
                                }
                                // A blank or missing name becomes the version code's text, or ""
                                // when there is no code.
                                var versionName = release.versionName
                                if (versionName != null && StringChecks.isBlank(versionName)) {
                                    versionName = null
                                }
                                if (versionName == null) {
                                    versionName = versionCode?.toString() ?: ""
                                }
                                val url = chosen.url
                                // A missing size becomes 0, and a missing hash or missing notes
                                // become "".
                                val longValue2 = chosen.size ?: 0L
                                val sha2563 = chosen.sha256 ?: ""
                                val whatsNew = featuredCatalogApp.whatsNew
                                val ru = whatsNew?.ru ?: ""
                                return CatalogDetails(versionCode, versionName, url, longValue2, sha2563, ru)
                            }
                            Errors.fail("Нет совместимого цельного APK издателя")
                            return null
                        }
                        Errors.fail("Нет выпуска издателя")
                        return null
                    }
                }
                Errors.fail("Некорректный пакет автора")
                return null
            }
            7 -> {
                ResultChecks.throwOnFailure(result)
                if ((arg as MutableStateRef).getValue() as Boolean) {
                    val serviceBundle = task as ServiceBundle?
                    if (serviceBundle != null) {
                        (serviceBundle as Dismissable).dismiss()
                    }
                }
                return unit
            }
            8 -> {
                ResultChecks.throwOnFailure(result)
                val context = arg as Context
                // Any Throwable from validate is returned inside the result instead of being
                // thrown.
                val serializable: Any? = try {
                    FeaturedCatalog.validate(context)
                } catch (e: Throwable) {
                    FailureResult(e)
                }
                return SuccessResult(serializable)
            }
            else -> {
                ResultChecks.throwOnFailure(result)
                val updateManager = task as UpdateManager
                val context = arg as Context
                // The update runs in the manager's scope, not in the scope running this body.
                CoroutineLauncher.launch(ViewModelScopes.scopeOf(updateManager), null, null, ChildTask(updateManager, context, null, 5), 3)
                return unit
            }
        }
    }
}
