/*
 * Declares the settings data types and the composables that the settings screen's function objects
 * call. It also provides adapters that let Java callers reach Material's Scaffold and AlertDialog,
 * with colours passed as packed Long values. SettingsList draws each entry through
 * StoreUiHelpers.SettingsItem, then a last row that lists the enabled sources and navigates to the
 * sources screen. SourcesScreen keeps one remembered Boolean per source, seeded from the
 * store_sources preferences and written back on each click.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.greenline.store.R

/** An item of the settings screen: an on/off switch, or a choice among options. */
enum class ItemKind { SWITCH, SELECT }

/** One choice of a SELECT item: its label and the value stored for it. */
class ItemOption(@JvmField val label: String, @JvmField val value: String)

/** One item of the settings screen, stored under [key] in the "settings" preferences. */
data class SettingsEntry(
    @JvmField val key: String,
    @JvmField val titleRes: Int,
    @JvmField val descriptionRes: Int?,
    @JvmField val iconRes: Int,
    @JvmField val kind: ItemKind,
    @JvmField val defaultValue: String,
    @JvmField val options: List<ItemOption>?,
)

/** The Material colours the settings screen takes, as packed values for the compiled screen. */
object SchemeColors {
    /**
     * Color.value is the packed 64-bit colour, and toLong keeps its bits. The adapters below turn
     * it back with toULong, so the round trip is exact.
     */
    @JvmStatic fun background(scheme: ColorScheme) = scheme.background.value.toLong()
    @JvmStatic fun dialogContainerColor(scheme: ColorScheme) = scheme.surfaceContainerHigh.value.toLong()
    @JvmStatic fun dialogTitleColor(scheme: ColorScheme) = scheme.onSurface.value.toLong()
    @JvmStatic fun dialogTextColor(scheme: ColorScheme) = scheme.onSurfaceVariant.value.toLong()
}

/** Material's Scaffold for the compiled screens (its JVM name is mangled). */
object Scaffolds {
    @JvmStatic
    @Composable
    fun scaffold(
        modifier: Modifier?,
        topBar: @Composable () -> Unit,
        bottomBar: (@Composable () -> Unit)?,
        snackbarHost: (@Composable () -> Unit)?,
        floatingActionButton: (@Composable () -> Unit)?,
        floatingActionButtonPosition: Int,
        containerColor: Long,
        contentColor: Long,
        contentWindowInsets: Any?,
        content: @Composable (PaddingValues) -> Unit,
    ) {
        // The Long holds the packed bits, so toULong restores the same colour.
        val container = Color(containerColor.toULong())
        // Null slots become an empty Modifier or empty lambdas. A contentColor of 0L stands for
        // none given, and the colour is then derived from the container, so the colour whose
        // packed value is 0 cannot be passed explicitly.
        Scaffold(
            modifier ?: Modifier, topBar, bottomBar ?: {}, snackbarHost ?: {}, floatingActionButton ?: {},
            containerColor = container,
            contentColor = if (contentColor == 0L) contentColorFor(container) else Color(contentColor.toULong()),
            content = content,
        )
    }
}

/** Material's AlertDialog for the compiled screens (its JVM name is mangled). */
object Dialogs {
    @JvmStatic
    @Composable
    fun alertDialog(
        onDismissRequest: () -> Unit,
        confirmButton: @Composable () -> Unit,
        dismissButton: (@Composable () -> Unit)?,
        icon: (@Composable () -> Unit)?,
        title: @Composable () -> Unit,
        text: @Composable () -> Unit,
        containerColor: Long,
        titleContentColor: Long,
        textContentColor: Long,
    ) {
        // The dialog always gets a plain Modifier. All three colours are used as given, with no 0L
        // fallback here.
        AlertDialog(
            onDismissRequest, confirmButton, Modifier, dismissButton, icon, title, text,
            containerColor = Color(containerColor.toULong()),
            titleContentColor = Color(titleContentColor.toULong()),
            textContentColor = Color(textContentColor.toULong()),
        )
    }
}

/** The settings screen's title bar. */
@Composable
fun SettingsTopBar() {
    Text("Настройки", Modifier.padding(start = 48.dp, top = 24.dp, bottom = 8.dp), fontSize = 26.sp)
}

/** The settings items, then the row that opens the sources screen. */
@Composable
fun SettingsList(host: NavHostController, entries: List<SettingsEntry>, padding: PaddingValues) {
    // The Scaffold's padding comes before verticalScroll, so the scrolled content stays clear of
    // the top bar. The second padding is inside the scroll and moves with the content.
    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 48.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each entry is drawn with the current composer and a zero change mask, because this call
        // takes both as plain arguments.
        for (entry in entries) StoreUiHelpers.SettingsItem(entry, currentComposer, 0)
        val context = LocalContext.current
        // With no enabled source the string is empty, and ChannelRowBody then leaves out the line
        // under the title.
        val enabled = StoreSources.getEnabledSources(context).joinToString(", ") { it.displayName }
        // A click on this row navigates to the route "sources".
        StoreUiHelpers.ChannelRow("Источники", enabled, { host.navigate("sources") }, currentComposer, 0)
    }
}

/** A link row's content: its icon, title and the line under it, on the highlight colour while focused. */
@Composable
fun ChannelRowBody(title: String, subtitle: String, focused: Boolean) {
    val colors = ThemeLocals.colors.current
    // The packed Long colours are turned into Color with toULong, as in the adapters above.
    Row(
        Modifier.fillMaxWidth().background(Color((if (focused) colors.highlightColor else colors.surfaceColor).toULong()), ShapeDefaults.cardShape)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every link row shows this same drawable, whatever its title.
        ImageComposable.draw(
            androidx.compose.ui.res.painterResource(R.drawable.ic_tv_24px), null,
            Modifier.size(30.dp), colors.contentColor,
        )
        // weight(1f) gives the text column the width left after the icon.
        Column(Modifier.weight(1f)) {
            LabeledText.draw(title, null, colors.titleColor, 17f, androidx.compose.ui.text.font.FontWeight.SemiBold)
            // The line under the title is drawn at size 14 and passed no font weight.
            if (subtitle.isNotEmpty()) LabeledText.draw(subtitle, null, colors.secondaryColor, 14f, null)
        }
    }
}

/** A settings dialog's title. */
@Composable
fun SettingsTitle(entry: SettingsEntry) {
    Text(stringResource(entry.titleRes))
}

/** A SELECT item's options, one radio row each; the chosen value goes into [choice]. */
@Composable
fun SettingsOptions(entry: SettingsEntry, choice: MutableState<Any?>) {
    Column {
        // A null option list gives no rows, so the dialog then offers nothing to pick.
        for (option in entry.options.orEmpty()) {
            // The whole row is the click target and counts as selected when its value equals the
            // current choice. The RadioButton gets no onClick, so it only shows the state.
            // Example: a choice of "b" selects the row whose option value is "b".
            Row(
                Modifier.fillMaxWidth().selectable(choice.value == option.value) { choice.value = option.value }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(choice.value == option.value, null)
                Spacer(Modifier.width(12.dp))
                Text(option.label)
            }
        }
    }
}

/** A settings dialog's confirm button. */
@Composable
fun ConfirmButton(onClick: () -> Unit) {
    TextButton(onClick) { Text("OK") }
}

/**
 * The sources screen: every source of [StoreSources.SOURCES] with its switch, saved as
 * `source_<id>_enabled` in the "store_sources" preferences that search, the search provider, the
 * home feed and the launcher channel read.
 */
@Composable
fun SourcesScreen(host: NavHostController) {
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 48.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Источники", fontSize = 26.sp)
        for (source in StoreSources.SOURCES) {
            // Keyed by source id, the state reads the preference once per id and keeps it across
            // recompositions. After that, only clicks change it.
            val enabled = remember(source.id) { mutableStateOf(StoreUiHelpers.isSourceEnabled(context, source.id)) }
            // Flips the state first and then stores the new value, so after a click the preference
            // matches what the switch shows. apply saves in the background.
            val onClick = {
                enabled.value = !enabled.value
                context.getSharedPreferences("store_sources", Context.MODE_PRIVATE).edit()
                    .putBoolean("source_${source.id}_enabled", enabled.value).apply()
            }
            // The content lambda is remembered under the id's hash, so each source keeps its own
            // lambda across recompositions.
            val content = rememberComposableLambda(source.id.hashCode(), true, SourceRowContent(source.displayName, enabled))
            // Each source gets a full-width card with a null shape and 1.02 as scaleOnFocus, and
            // the card receives the toggle as its onClick.
            TvControlsKt.TvScaleCard(onClick, Modifier.fillMaxWidth(), false, null, 1.02f, content, currentComposer, 0, 0)
        }
    }
}

/** A source's row: its name and switch, on the highlight colour while focused. */
@Composable
fun SourceRow(name: String, enabled: Boolean, focused: Boolean) {
    val colors = ThemeLocals.colors.current
    Row(
        Modifier.fillMaxWidth().background(Color((if (focused) colors.highlightColor else colors.surfaceColor).toULong()), ShapeDefaults.cardShape)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name column takes the spare width, which pushes the switch to the row's end.
        Column(Modifier.weight(1f)) { LabeledText.draw(name, null, colors.titleColor, 17f, androidx.compose.ui.text.font.FontWeight.SemiBold) }
        // The switch only displays enabled and takes no click callback, so the card's click does
        // the toggling.
        TvControlsKt.TvSwitch(
            enabled, Modifier.size(52.dp, 30.dp),
            androidx.compose.foundation.shape.CircleShape, currentComposer, 0, 0,
        )
    }
}
