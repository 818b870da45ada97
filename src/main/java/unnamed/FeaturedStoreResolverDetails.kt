package unnamed

// The catalog search of FeaturedStoreResolver's details paths, waiting outside the build for the
// catalog's candidate search (DetailsLoadCoroutine's catalog path).

suspend fun FeaturedStoreResolver.searchCatalog(s: String, z: Boolean, list: List<CatalogEntry2>, s1: String): StoreSourceLoader? {
        val flow = SearchStateFlow(
            EntrySelector(26.toByte()),
            EntrySelector(19.toByte()),
            StoreSearchTask2(this, s1, z, list, null))
        // A null load result yields null rather than a loader.
        val yf = flow.load(s) as CatalogFileHolder? ?: return null
        return StoreSourceLoader.copyOf(yf.payload as StoreSourceLoader, yf.request.query, null, 30)
    }
