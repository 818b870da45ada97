/*
 * Models one featured catalog entry whose fields are all nullable, and derives from it a display
 * title and the names used for lookup.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedCatalogApp(
    val id: String? = null,
    val featured: FeaturedPlacement? = null,
    val identity: FeaturedIdentity? = null,
    val title: LocalizedCatalogText? = null,
    val shortDescription: LocalizedCatalogText? = null,
    val description: LocalizedCatalogText? = null,
    val whatsNew: LocalizedCatalogText? = null,
    val media: FeaturedMedia? = null,
    val release: FeaturedRelease? = null,
    val links: FeaturedLinks? = null,
    val sourceHints: List<String>? = null,
    val versionJsonUrl: String? = null
) {
    fun displayTitle(): String {
        // A missing or blank ru title falls back to the official name, and then to an empty
        // string.
        return title?.ru?.takeIf { !it.isBlank() }
            ?: identity?.officialName.orEmpty()
    }

    fun lookupNames(): List<String> {
        // The official name comes first, then the aliases; blank entries are dropped and
        // duplicates are kept.
        return buildList {
            identity?.officialName?.let(::add)
            addAll(identity?.searchAliases.orEmpty())
        }.filter { !it.isBlank() }
    }
}
