package unnamed

// The details page's paths of FeaturedStoreResolver, waiting outside the build for the details
// screen and its poster enricher (AppContext.detailsEnricher) and candidate search.

suspend fun FeaturedStoreResolver.fetchApp(f: String, s: String, g: String?): Any? {
        val u: AppDetail? = if (g != null) {
            when (g) {
                "remote-json" -> AppContext.remoteJson().details(f) ?: throwUnavailable(g, f)
                "fdroid", "izzy" -> AppContext.repoSource().details(f, g) ?: throwUnavailable(g, f)
                "github" -> AppContext.github().getUpdateByPackage(f) ?: throwUnavailable(g, f)
                "apkpure" -> AppContext.apkPure().details(f) ?: throwUnavailable(g, f)
                "appteka" -> AppContext.appteka().getDetails(f) ?: throwUnavailable(g, f)
                "aptoide" -> AppContext.aptoide().details(f) ?: throwUnavailable(g, f)
                "google_play" -> AppContext.googlePlay().details(f) ?: throwUnavailable(g, f)
                "videolan" -> AppContext.videolan().details(f) ?: throwUnavailable(g, f)
                "rustore" -> api.fetchDetails(s, f).body()
                else -> searchAllSources(f, s) as AppDetail?
            }
        } else {
            searchAllSources(f, s) as AppDetail?
        }
        // GitHub always, Appteka only when it has no landscape screenshots
        val z = g == "github" ||
            (g == "appteka" && u!!.screenshots().none { it.orientation().equals("LANDSCAPE", ignoreCase = true) })
        return AppContext.detailsEnricher.value.enrich(u, z)
    }

suspend fun FeaturedStoreResolver.searchCatalog(s: String, z: Boolean, list: List<CatalogEntry2>, s1: String): StoreSourceLoader? {
        val flow = SearchStateFlow(
            EntrySelector(26.toByte()),
            EntrySelector(19.toByte()),
            StoreSearchTask2(this, s1, z, list, null))
        // A null load result yields null rather than a loader.
        val yf = flow.load(s) as CatalogFileHolder? ?: return null
        return StoreSourceLoader.copyOf(yf.payload as StoreSourceLoader, yf.request.query, null, 30)
    }

suspend fun FeaturedStoreResolver.searchAllSources(f: String, s: String): Any? {
        try {
            val u1 = AppContext.remoteJson().details(f)
            if (u1 != null) {
                return u1
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate, not be swallowed with the other failures.
            throw e
        } catch (e: Exception) {
            // a failing remote catalog must not stop the other sources
        }
        // Sources are tried in this fixed order and the first non-null detail wins.
        if (isSourceEnabled("rustore")) {
            val u1 = runCatching { api.fetchDetails(s, f).body() }.getOrNull()
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("google_play")) {
            val u1 = AppContext.googlePlay().details(f)
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("aptoide")) {
            val u1 = AppContext.aptoide().findDetails(f)
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("github")) {
            val u1 = AppContext.github().getUpdateByPackage(f)
            if (u1 != null) {
                // Only a GitHub result is enriched on this path.
                return AppContext.detailsEnricher.value.enrich(u1, true)
            }
        }
        if (isSourceEnabled("appteka")) {
            val u1 = AppContext.appteka().getDetails(f)
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("apkpure")) {
            val u1 = AppContext.apkPure().details(f)
            if (u1 != null) {
                return u1
            }
        }
        for (source in listOf("fdroid", "izzy")) {
            if (isSourceEnabled(source)) {
                val u = AppContext.repoSource().details(f, source)
                if (u != null) {
                    return u
                }
            }
        }
        // The last attempt goes to the RuStore API whatever the setting. Unlike the earlier call,
        // its failure propagates.
        return api.fetchDetails(s, f).body()
    }

