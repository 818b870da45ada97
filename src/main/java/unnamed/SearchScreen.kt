/*
 * Draws the search route: a search bar over either the home feed of featured cards or the grouped
 * results of a query. SearchScreen keeps the typed text and, when the route has a query, a loader
 * view model keyed by that query; submitting navigates to a new search route, which builds its own
 * loader. HomeFeed shows the header video and a four-column grid of cards; each FeedCard walks
 * through its pictures on load errors and plays a preview while focused. SearchResults lists
 * grouped sources with ResultRow, whose subtitle comes from resultSubtitle, and both views open
 * pages through cardRoute or appRoute.
 */
package unnamed

import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.greenline.store.R

/** The dark veil under the texts drawn on a card's picture. */
private val CardVeil = Color(0xE60E1013)

/**
 * The routes `search` and `search/{query}`: the search bar, then the home feed when there is no
 * query, else what the enabled sources found for it.
 */
@Composable
fun SearchScreen(host: NavHostController, query: String?) {
    // Starts from the route's query so the bar shows what was searched; typing changes only this
    // state until a submit.
    val text = remember { mutableStateOf(query.orEmpty()) }
    // The key ties one loader to each query string, so returning to the same query reuses its
    // loader and results. No query means no loader, and the home feed is shown.
    val loader = query?.let { viewModel(key = "search:$it") { StoreCatalogLoader(it) } }
    val focus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    Column(Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            // The remote's Down leaves the search bar for what lies under it.
            modifier = Modifier.fillMaxWidth().focusRequester(focus).onPreviewKeyEvent {
                // Returns true, consuming the key, only when focus actually moved; otherwise the
                // text field handles Down itself.
                it.type == KeyEventType.KeyDown && it.key == Key.DirectionDown && focusManager.moveFocus(FocusDirection.Down)
            },
            placeholder = { Text(stringResource(R.string.search_hint)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                submitQuery(text.value.trim(), query, host, loader?.results?.value.orEmpty(), text)
            }),
        )
        if (loader == null) HomeFeed(host) else SearchResults(host, loader)
    }
    // Runs once when the screen enters composition, after the requester is attached, so the bar
    // takes focus on arrival.
    LaunchedEffect(Unit) { focus.requestFocus() }
}

/**
 * A submitted query opens its results, as one route segment. Resubmitting the current query while
 * it already has results clears the text instead; a blank query opens nothing.
 */
fun submitQuery(query: String, currentQuery: String?, host: NavHostController, results: List<GroupedSources>, text: MutableState<String>) {
    // The caller trims the query, so text of only spaces is ignored.
    if (query.isBlank()) return
    // Example: on search/chess with rows shown, submitting "chess" clears the bar; with no rows
    // yet, it navigates again.
    if (query == currentQuery && results.isNotEmpty()) {
        text.value = ""
    } else {
        // Uri.encode escapes slashes and spaces, so "a b/c" becomes "a%20b%2Fc" and stays one
        // segment. launchSingleTop avoids stacking a second copy of the destination already on
        // top.
        host.navigate("search/" + Uri.encode(query)) { launchSingleTop = true }
    }
}

/** The route that opens a card: a video-only card its video, any other its app's page in its source. */
fun cardRoute(card: SearchHit): String {
    val videoId = card.appId
    // A card with a package opens its app page even when it also has a video id.
    if (card.entry.packageName.isBlank() && !videoId.isNullOrBlank()) return "video/" + Uri.encode(videoId)
    return appRoute(card.entry)
}

fun appRoute(entry: AppListing): String {
    val route = "app/" + Uri.encode(entry.packageName)
    // With no source the route is the bare app path; package "org.example" with source "repo"
    // gives "app/org.example?source=repo".
    return entry.sourceId?.let { "$route?source=" + Uri.encode(it) } ?: route
}

@Composable
fun HomeFeed(host: NavHostController) {
    // One controller per navigation destination; its state flow drives the grid.
    val controller = viewModel<FeaturedFeedController>()
    val state by controller.uiState.collectAsState()
    val packages = LocalContext.current.packageManager
    // The spinner shows only on the first load. When refreshing with cards already present, the
    // old cards stay, and an empty, idle feed draws an empty grid.
    if (state.items.isEmpty() && state.isRefreshing) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Four fixed columns; the header spans all of them.
    LazyVerticalGrid(
        GridCells.Fixed(4),
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header video takes the first place, a row of its own, under a fixed key.
        state.header?.let { header ->
            item(key = "editorial-video", span = { GridItemSpan(maxLineSpan) }) { FeedHeaderVideo(header) }
        }
        // The index prefix keeps keys apart even when two cards share a content id.
        itemsIndexed(state.items, key = { index, card -> "$index:${card.contentId()}" }) { _, card ->
            FeedCard(card, isInstalled(packages, card.entry.packageName)) { host.navigate(cardRoute(card)) }
        }
    }
}

/** The feed's header video: it plays while the feed shows it, its poster until its first frame. */
@Composable
fun FeedHeaderVideo(header: HeaderVideo) {
    // Remembered so the player survives recomposition and keeps its current request.
    val player = remember { Player() }
    Box(Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
        VideoSurface(player, header.url, true, Modifier.fillMaxSize())
        // firstFrameDrawn is Compose state, so the poster disappears on the recomposition after
        // the first frame. With no poster URL, nothing covers the surface.
        if (!player.firstFrameDrawn.value && !header.posterUrl.isNullOrBlank()) {
            AsyncImage(header.posterUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/**
 * getPackageInfo throws when the package is absent, and runCatching turns that into false; blank
 * names are never queried.
 */
private fun isInstalled(packages: PackageManager, packageName: String): Boolean =
    packageName.isNotBlank() && runCatching { packages.getPackageInfo(packageName, 0) }.isSuccess

/**
 * One card of the feed: its picture (the banner, else the next picture that loads), over it while
 * focused its preview video when it has one, the installed badge, and while focused the name bar
 * and the focus ring.
 */
@Composable
fun FeedCard(card: SearchHit, installed: Boolean, onClick: () -> Unit) {
    val item = card.entry
    val focused = remember { mutableStateOf(false) }
    // Banner first, then fallback, then icon, with blanks dropped and repeats removed, so no URL
    // is tried twice.
    val pictures = remember(card) { listOfNotNull(card.bannerUrl, card.fallbackImageUrl, item.iconUrl).filter { it.isNotBlank() }.distinct() }
    // Rebuilt when the card changes, restarting at the first picture.
    val picture = remember(card) { mutableStateOf(pictures.firstOrNull()) }
    val shape = RoundedCornerShape(10.dp)
    // Each card has its own player, used only while the card is focused and has a preview.
    val player = remember { Player() }
    Box(
        Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(shape).background(MaterialTheme.colorScheme.surfaceVariant)
            .onFocusChanged { focused.value = it.isFocused }.clickable(onClick = onClick)
    ) {
        // Example: with pictures [banner, icon], a failed banner loads the icon. If the icon fails
        // too, index 2 is out of range and the value stays on the icon, which ends the chain.
        AsyncImage(
            model = picture.value,
            contentDescription = item.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            // A picture that fails gives way to the next one of the card's.
            onError = { picture.value = pictures.getOrNull(pictures.indexOf(picture.value) + 1) ?: picture.value },
        )
        val video = card.previewVideoUrl
        // The preview is composed over the picture only while the card is focused; losing focus
        // removes it from composition.
        if (focused.value && !video.isNullOrBlank()) VideoSurface(player, video, true, Modifier.fillMaxSize())
        if (installed) {
            Text(
                stringResource(R.string.app_installed),
                Modifier.align(Alignment.TopEnd).padding(8.dp).background(CardVeil, RoundedCornerShape(6.dp)).padding(horizontal = 9.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
            )
        }
        if (focused.value) {
            Box(Modifier.fillMaxWidth().height(34.dp).align(Alignment.BottomCenter).background(CardVeil), contentAlignment = Alignment.CenterStart) {
                Text(
                    item.name,
                    Modifier.fillMaxWidth().padding(horizontal = 11.dp).basicMarquee(),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
        // Drawn last so the ring sits above the picture, video and texts; when unfocused it has
        // zero width and no color.
        Box(Modifier.fillMaxSize().border(if (focused.value) 3.dp else 0.dp, if (focused.value) Color.White else Color.Transparent, shape))
    }
}

@Composable
fun SearchResults(host: NavHostController, loader: StoreCatalogLoader) {
    // Three flows from the loader: the grouped rows, whether sources are still loading, and
    // whether the search is over.
    val results by loader.results.collectAsState()
    val loading by loader.loading.collectAsState()
    val finished by loader.finished.collectAsState()
    // With no rows, finished decides between the empty-result text and the spinner.
    if (results.isEmpty()) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
            if (finished) {
                Text(stringResource(R.string.search_nothing_found), style = MaterialTheme.typography.titleMedium)
            } else {
                CircularProgressIndicator()
                Text(stringResource(R.string.search_loading))
            }
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Lazy lists require distinct keys, so each group's canonicalGroupKey must be unique
        // within results.
        items(results, key = { it.canonicalGroupKey }) { group ->
            ResultRow(group) { host.navigate(appRoute(group.bestEntry)) }
        }
        // A small spinner follows the rows while more sources are still being read.
        if (loading) {
            item { Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(32.dp)) } }
        }
    }
}

/**
 * One app found: its icon, its name, and its chosen source's label, version and how many more
 * sources have it, with a badge counting those.
 */
@Composable
fun ResultRow(group: GroupedSources, onClick: () -> Unit) {
    val entry = group.bestEntry
    // Drives the row's highlight while it holds focus.
    val focused = remember { mutableStateOf(false) }
    val colors = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(if (focused.value) colors.primaryContainer else Color.Transparent)
            .onFocusChanged { focused.value = it.isFocused }.clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(model = entry.iconUrl, contentDescription = null, modifier = Modifier.size(54.dp).clip(RoundedCornerShape(12.dp)))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(entry.name, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(resultSubtitle(group), color = colors.onSurfaceVariant, fontSize = 14.sp, maxLines = 1)
        }
        // Counts sources beyond the chosen one: three sources show +2, and one or none show no
        // badge.
        val extraCount = (group.sources.size - 1).coerceAtLeast(0)
        if (extraCount > 0) {
            Surface(shape = RoundedCornerShape(50), color = colors.secondaryContainer, contentColor = colors.onSecondaryContainer) {
                Text("+$extraCount", Modifier.padding(horizontal = 10.dp, vertical = 4.dp), fontSize = 14.sp)
            }
        }
    }
}

/** "<source> • <version> • ещё N источника", each part left out when unknown. */
fun resultSubtitle(group: GroupedSources): String {
    val primary = group.bestEntry
    // The entry's own source name is used first, otherwise the display name looked up by source
    // id; a null from both leaves this part out.
    val sourceLabel = primary.sourceName ?: StoreSources.getDisplayName(primary.sourceId)
    // A blank version name counts as absent; the version code is shown only above 0.
    val version = primary.versionName?.takeIf { it.isNotBlank() }
        ?: primary.versionCode.takeIf { it > 0L }?.let { "\u043a\u043e\u0434 $it" }
    // The same count the badge uses.
    val extraCount = (group.sources.size - 1).coerceAtLeast(0)
    // One extra source uses the singular wording and more use the plural form with the count; none
    // adds no part.
    val moreSources = when {
        extraCount == 1 -> "\u0435\u0449\u0451 1 \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a"
        extraCount > 1 -> "\u0435\u0449\u0451 $extraCount \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a\u0430"
        else -> null
    }
    // Nulls are dropped before joining, so an entry with only a source label yields just that
    // label.
    return listOfNotNull(sourceLabel, version, moreSources).joinToString(" \u2022 ")
}
