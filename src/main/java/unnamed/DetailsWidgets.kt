package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.HtmlCompat
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.greenline.store.R
import dev.prinevan.openstore.data.catalog.FeaturedCatalog

/** The look the details screen asks of an action: the first of [ButtonVariant]'s colours for each. */
enum class ActionStyle { Green, Install, Update, Danger }

/** The store's button colours. */
enum class ButtonVariant(@JvmField val color: Long) {
    Primary(0xFF2E7D32), Install(0xFF1565C0), Update(0xFFEF6C00), Danger(0xFFC62828)
}

/** A store button: [text] on its [variant]'s colour. */
@Composable
fun StoreButton(text: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean, variant: ButtonVariant) {
    Button(onClick, modifier.tvFocusScale(20.0f, 1.05f), enabled,
        colors = ButtonDefaults.buttonColors(containerColor = Color(variant.color), contentColor = Color.White)) {
        Text(text, maxLines = 1)
    }
}

/** A TV card's focus: the element grows to [scale] with a ring of [cornerRadius] while it has the focus. */
@Composable
fun Modifier.tvFocusScale(cornerRadius: Float, scale: Float): Modifier {
    var focused by remember { mutableStateOf(false) }
    val ring = if (focused) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(cornerRadius.dp)) else Modifier
    return onFocusChanged { focused = it.hasFocus }
        .graphicsLayer { if (focused) { scaleX = scale; scaleY = scale } }
        .then(ring)
}

/** An app's icon: an installed package's own among [packageNames], else the one at [url]. */
@Composable
fun AppIcon(url: String, modifier: Modifier, packageNames: List<String>) {
    val context = LocalContext.current
    val installed = remember(packageNames) {
        packageNames.firstNotNullOfOrNull { runCatching { context.packageManager.getApplicationIcon(it) }.getOrNull() }
    }
    AsyncImage(installed ?: url, null, modifier, contentScale = ContentScale.Crop)
}

/**
 * The app's gallery: the catalog's video of [packageName] first, then its screenshots in a row,
 * landscape ones first, as the TV shows them. A picked item opens the gallery full screen at it.
 */
@Composable
fun ScreenshotsRow(packageName: String, screenshots: List<MediaEntry>, navigator: NavHostController) {
    val context = LocalContext.current
    // Read again when the fetched catalog changes.
    val catalog by FeaturedCatalog.changes.collectAsState()
    val media = remember(packageName, catalog) { FeaturedCatalog.findByPackage(context, packageName)?.media }
    val video = media?.previewVideoUrl?.takeIf { it.isNotBlank() }
    if (screenshots.isEmpty() && video == null) return
    val shots = screenshots.sortedWith(compareBy({ !it.orientation.equals("LANDSCAPE", true) }, { it.order }))
    val player = remember { Player() }
    val header = if (video != null) GalleryVideo(player, video, media.posterUrl) else null
    var page by remember { mutableStateOf<Int?>(null) }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        if (header != null) item(key = packageName + video) {
            // Its preview stops while the gallery is full screen.
            header.Content(Modifier.height(180.dp).aspectRatio(16f / 9f), false, page == null) { page = 0 }
        }
        itemsIndexed(shots, key = { _, shot -> packageName + shot.url }) { index, shot ->
            AsyncImage(shot.url, null, Modifier.height(180.dp).tvFocusScale(12.0f, 1.03f).clip(RoundedCornerShape(12.dp))
                .clickable { page = index + if (header != null) 1 else 0 }, contentScale = ContentScale.Fit)
        }
    }
    page?.let { start -> FullScreenGallery(header, shots, start) { page = null } }
}

/**
 * The gallery full screen, one page an item: the video (page 0, played while it is the current
 * page) and then each screenshot; Back or a picked screenshot closes it.
 */
@Composable
fun FullScreenGallery(header: GalleryVideo?, screenshots: List<MediaEntry>, start: Int, onClose: () -> Unit) {
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        val offset = if (header != null) 1 else 0
        val pagerState = rememberPagerState(start) { screenshots.size + offset }
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { index ->
            if (header != null && index == 0) {
                header.Content(Modifier.fillMaxSize(), true, pagerState.currentPage == 0, onClose)
            } else {
                AsyncImage(screenshots[index - offset].url, null, Modifier.testTag("gallery-fullscreen-image-" + (index - offset))
                    .fillMaxSize().clickable(onClick = onClose))
            }
        }
    }
}

/**
 * The gallery's video slot: inline, its poster, a card that grows while focused, plays [url]
 * muted over the poster through a player of its own while focused and [playing], and opens the
 * gallery when picked; full screen, [VideoPlayer] playing [url] through [player] while [playing].
 */
class GalleryVideo(private val player: Player, private val url: String, private val posterUrl: String?) {
    @Composable
    fun Content(modifier: Modifier, fullScreen: Boolean, playing: Boolean, onClick: () -> Unit) {
        if (fullScreen) {
            VideoPlayer(player, url, posterUrl, playing, modifier.testTag("gallery-video-fullscreen"))
            return
        }
        val focused = remember { mutableStateOf(false) }
        val preview = remember { Player() }
        Box(modifier.tvFocusScale(14.0f, 1.02f).testTag("gallery-video").clip(ShapeDefaults.cardShape)
            .onFocusChanged { focused.value = it.isFocused }.clickable(onClick = onClick)) {
            AsyncImage(posterUrl, null, Modifier.fillMaxSize().testTag("detail-preview-poster"), contentScale = ContentScale.Crop)
            if (focused.value && playing) VideoSurface(preview, url, true, Modifier.fillMaxSize(), true)
        }
    }
}

/** The details screen's top bar: back, copy the app's link, open its store page. */
@Composable
fun DetailsTopBar(onBack: () -> Unit, viewModel: DetailsViewModel, context: Context, state: State<*>, source: String?,
        navigator: NavHostController) {
    val details = state.value as DetailsState
    Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        TextButton(onBack) { Text(stringResource(R.string.back)) }
        val app = details.item
        if (app != null) {
            TextButton({ copyText(context, AppLinks.buildDetailsUri(app.packageName, details.resolvedSourceId ?: source).toString()) }) {
                Text(stringResource(R.string.copy_link))
            }
            TextButton({ openStorePage(source, context, details) }) {
                Text(stringResource(R.string.open_web_page))
            }
        }
    }
}

/** Puts [text] on the clipboard and says so. */
fun copyText(context: Context, text: String) {
    DetailsViewModel.copyToClipboard(context, text)
    Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
}

fun isBlankText(text: CharSequence?): Boolean = text == null || text.isBlank()

/** [html] as plain text: markup and entities resolved, as the description and changelog show it. */
fun plainText(html: String): String =
    if ('<' in html || '&' in html) HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim() else html.trim()
