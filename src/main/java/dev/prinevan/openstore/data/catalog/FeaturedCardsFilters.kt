@file:JvmName("FeaturedCardsKt")

package dev.prinevan.openstore.data.catalog

fun <T> filterInstalledFeatured(
    file: FeaturedCatalogFile,
    cards: List<T>,
    packageNameOf: (T) -> String,
    featuredMode: Boolean = true,
    isInstalled: (String) -> Boolean
): List<T> {
    // Outside featured mode every card passes unfiltered.
    if (!featuredMode) return cards
    // Hide a card when any package of its catalog entry is already installed
    return cards.filter { card ->
        val packageName = packageNameOf(card)
        val app = file.apps.orEmpty().firstOrNull { packageName in it.allPackageNames() }
        // When no entry lists the package, only the card's own package is checked.
        val packages = app?.allPackageNames() ?: listOf(packageName)
        packages.isEmpty() || packages.none { isInstalled(it) }
    }
}
