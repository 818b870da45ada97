/*
 * Shows an app's store details in Jetpack Compose by calling the composer directly, and formats
 * store data for that screen. Plain helpers turn instants, API levels, version names and changelog
 * text into display values or comparison keys. AppDetailsScreen gets a DetailsViewModel keyed by
 * package and source, collects its uiState, and runs the load, resume, auto-install, uninstall and
 * focus effects. It passes the state holder to AppDetailsContent, which reads it again through
 * detailsState at each use. AppDetailsContent emits layout nodes itself and hands parts to
 * ActionButton, InfoRow, RatingSummary with RatingBar, and SourceVersionsGrid with SourceButton.
 * Each composable must close every replace group and node it opens, in reverse order of opening.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.launch
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.BackHandler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController

import com.greenline.store.R

import dev.prinevan.openstore.data.catalog.FeaturedCatalog

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Objects
import java.util.RandomAccess
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope

object StoreUtils {
    /**
     * Renders text as a local date and time in the device's zone. Any failure in parsing,
     * conversion or formatting returns the input unchanged, so the caller always gets displayable
     * text.
     */
    @JvmStatic
    fun formatDateTime(text: String): String {
        try {
            // Instant.parse reads only ISO-8601 instant text. Text without a time, or in any other
            // shape, throws DateTimeParseException, and the catch below hands the text back as it
            // came.
            val parsed = Instant.parse(text)
            // The zone is looked up on every call, so a change of the device's zone shows in the
            // next formatted value without a restart.
            val zone = ZoneId.systemDefault()
            // The date and time in the device's zone, as "dd.MM.yyyy HH:mm".
            val time = parsed.atZone(zone).toLocalDateTime()
            // A new formatter is built on each call. The pattern has no locale-dependent names,
            // only digits and separators.
            return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(time)
        } catch (e: Exception) {
            return text
        }
    }

    /**
     * Maps an API level to its release label. Example: 32 gives "12L" and 29 gives "10". A level
     * outside the table, such as 0 or 38, gives "? (API 38)".
     */
    @JvmStatic
    fun androidVersionName(apiLevel: Int): String {
        // The map is rebuilt on every call. get returns null for any key it lacks, and that null
        // drives the fallback below.
        val name = mapOf(
            Pair(1, "1.0"), Pair(2, "1.1"), Pair(3, "1.5"), Pair(4, "1.6"), Pair(5, "2.0"), Pair(6, "2.0.1"),
            Pair(7, "2.1"), Pair(8, "2.2"), Pair(9, "2.3"), Pair(10, "2.3.3"), Pair(11, "3.0"), Pair(12, "3.1"),
            Pair(13, "3.2"), Pair(14, "4.0"), Pair(15, "4.0.3"), Pair(16, "4.1"), Pair(17, "4.2"), Pair(18, "4.3"),
            Pair(19, "4.4"), Pair(20, "4.4W"), Pair(21, "5.0"), Pair(22, "5.1"), Pair(23, "6.0"), Pair(24, "7.0"),
            Pair(25, "7.1"), Pair(26, "8.0"), Pair(27, "8.1"), Pair(28, "9.0"), Pair(29, "10"), Pair(30, "11"),
            Pair(31, "12"), Pair(32, "12L"), Pair(33, "13"), Pair(34, "14"), Pair(35, "15"), Pair(36, "16"),
            Pair(37, "17"),
        ).get(apiLevel)
        // The level is appended as a decimal Int, so negative input shows as, for example, "? (API
        // -1)".
        return name ?: "? (API " + apiLevel + ")"
    }

    /**
     * Builds the key that SourceVersionsGrid uses to tell whether two sources offer the same
     * build. Example: "  V 1.2 .3" is trimmed and lowercased to "v 1.2 .3", loses one leading "v"
     * to give " 1.2 .3", and drops all whitespace to give "1.2.3".
     */
    @JvmStatic
    fun normalizedVersionKey(version: AppResult): String {
        val lower = version.versionName.trim().lowercase(Locale.ROOT)
        // removePrefix drops only one "v", so "vv2" becomes "v2" and does not match "2".
        val withoutPrefix = lower.removePrefix("v")
        // The regex is compiled on each call. \s+ matches runs of whitespace, and replaceAll
        // removes them all, including spaces inside the version.
        val pattern = Pattern.compile("\\s+")
        var key: String? = pattern.matcher(withoutPrefix).replaceAll("")
        // When the cleaned text is blank, the key becomes "code:" plus the version code, so such
        // entries match only on that value.
        if (key.isNullOrBlank()) {
            // A result that is empty or only whitespace is turned into null here, so the fallback
            // test below handles it.
            key = null
        }
        if (key == null) {
            // Example: a versionName of " v " cleans to "", so a build with versionCode 42 gets
            // the key "code:42". It then matches only another entry whose key is also "code:42".
            return "code:" + version.versionCode
        }
        return key
    }

    @JvmStatic
    fun isVersionOnlyText(text: String, version: String): Boolean {
        val trimmed = text.trim()
        val locale = Locale.ROOT
        // Both sides are lowercased with Locale.ROOT, so the result does not depend on the device
        // language.
        val normalizedText = trimmed.lowercase(locale)
        val normalizedVersion = version.trim().lowercase(locale)
        // Three exact phrases are accepted: two fixed literals written as Unicode escapes, and
        // "version " followed by the version. The third literal must also end with a period after
        // the version. Text that adds anything else, even a single word, returns false.
        return normalizedText == "\u0432\u0435\u0440\u0441\u0438\u044f " + normalizedVersion || normalizedText == "version " + normalizedVersion
                || normalizedText == "\u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u044b\u0439 \u0440\u0435\u043b\u0438\u0437 " +
                normalizedVersion + "."
    }

    @JvmStatic
    fun sourceDisplayName(source: String?): String {
        // A null source falls back to the "rustore" id before the name lookup. AppDetailsContent
        // uses the same default to mark the selected source in the grid.
        return StoreSources.getDisplayName(source ?: "rustore")
    }

    @JvmStatic
    @Composable
    fun ActionButton(text: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean, style: ActionStyle?, defaults: Int) {
        val composer = currentComposer
        val changed = 0
        var isEnabled = enabled
        composer.startReplaceGroup(-944762690)
        // Each parameter has a three-bit slot in dirty. In each slot 4 means composer.changed saw
        // a new value and 2 means it did not: text uses bits 1 to 3, onClick bits 4 to 6, modifier
        // bits 7 to 9, enabled bits 10 to 12 and style bits 13 to 15.
        val baseDirty = (if (composer.changed(text)) 4 else 2) or changed or (if (composer.changedInstance(onClick)) 32 else 16) or
                (if (composer.changed(modifier)) 256 else 128)
        // Defaults bit 8 makes enabled true; bit 0x10 makes the style ActionStyle.Green.
        val enabledDefault = defaults and 8
        var dirty: Int
        if (enabledDefault != 0) {
            // A defaulted enabled gets a constant in its slot instead of a composer.changed check,
            // so the enabled value passed in plays no part in the mask.
            dirty = baseDirty or 0xc00
        } else {
            dirty = baseDirty or (if (composer.changed(enabled)) 2048 else 1024)
        }
        val styleDefault = defaults and 0x10
        if (styleDefault != 0) {
            dirty = dirty or 0x6000
        } else if ((changed and 0x6000) == 0) {
            // The check compares the style's ordinal, with -1 standing for null, so it records an
            // Int rather than the enum instance.
            dirty = dirty or (if (composer.changed(style?.ordinal ?: -1)) 16384 else 8192)
        }
        val resolvedStyle: ActionStyle?
        if (composer.shouldExecute(true, dirty and 1)) {
            if (enabledDefault != 0) {
                isEnabled = true
            }
            if (styleDefault != 0) {
                // With the style default bit set, the style argument is ignored completely, even
                // if it is not null.
                resolvedStyle = ActionStyle.Green
            } else {
                resolvedStyle = style
            }
            val variant: ButtonVariant
            // A null style passed without its default bit reaches !! and throws.
            when (resolvedStyle!!) {
                ActionStyle.Green -> variant = ButtonVariant.Primary
                ActionStyle.Install -> variant = ButtonVariant.Install
                ActionStyle.Update -> variant = ButtonVariant.Update
                ActionStyle.Danger -> variant = ButtonVariant.Danger
            }
            // isEnabled is either the forced true from the defaults mask or the caller's value.
            // The modifier is passed through unchanged, so weight and focus modifiers from
            // AppDetailsContent reach StoreButton.
            StoreButton(text, onClick, modifier, isEnabled, variant)
        } else {
            composer.skipToGroupEnd()
            resolvedStyle = style
        }
        // This must match the startReplaceGroup above on both paths. An early return between them
        // would leave the group open.
        composer.endReplaceGroup()
    }

    @JvmStatic
    @Composable
    fun AppDetailsScreen(packageName: String, source: String?, autoInstall: Boolean, navigator: NavHostController) {
        val composer = currentComposer
        val changed = 0
        composer.startReplaceGroup(-253823333)
        // packageName uses bits 1 to 3 (4 means changed), source bits 7 to 9 (256), autoInstall
        // bits 10 to 12 (2048) and navigator bits 13 to 15 (16384). Bits 4 to 6 are left empty.
        // The masks below read these slots to decide when remembered values are reset.
        val dirty = changed or (if (composer.changed(packageName)) 4 else 2) or (if (composer.changed(source)) 256 else 128) or
                (if (composer.changed(autoInstall)) 2048 else 1024) or (if (composer.changedInstance(navigator)) 16384 else 8192)
        if (composer.shouldExecute(true, dirty and 1)) {
            composer.startDefaults()
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
            }
            composer.endDefaults()
            // consume(LocalContext) reads the same value as LocalContext.current at this point in
            // the composition.
            val context = composer.consume(LocalContext)
            // The back lambda is rebuilt only when the navigator or the context is a different
            // instance. Otherwise the remembered lambda is reused, so BackHandler does not see a
            // new callback on every recomposition.
            val backInvalid = composer.changedInstance(navigator) or composer.changedInstance(context)
            var backSlot = composer.rememberedValue()
            val empty = Composer.Empty
            if (backInvalid || backSlot === empty) {
                // popBackStack returns false when there is nothing to pop. In that case the screen
                // finishes its Activity if the context is one; when the context is not an
                // Activity, nothing happens.
                backSlot = @DontMemoize { if (!navigator.popBackStack()) (context as? android.app.Activity)?.finish() }
                composer.updateRememberedValue(backSlot)
            }
            val onBack = backSlot as () -> Unit
            // BackHandler takes system back presses while this screen is composed. The same onBack
            // goes to the top bar, so the system back and the on-screen back do the same thing.
            BackHandler(onBack = onBack)
            // Example: package "com.example" with source "appteka" gives the key
            // "com.example:appteka", and a null source gives "com.example:". Each package and
            // source pair therefore has its own DetailsViewModel in the owner's store.
            val viewModelKey = packageName + ":" + (source ?: "")
            // The factory gets only the source. The package name reaches the view model later,
            // through DetailsLoadCoroutine in the first LaunchedEffect.
            val factory = viewModelFactory { initializer { DetailsViewModel(source) } }
            val owner = LocalViewModelStoreOwner.current
            if (owner == null) {
                throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            }
            val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
            // get with a key returns the instance already stored under that key if there is one,
            // so the factory runs only the first time a key is seen. Recompositions and
            // configuration changes keep the same view model.
            val viewModel = ViewModelProvider.create(owner.viewModelStore, factory, extras).get(viewModelKey, DetailsViewModel::class)
            val stateFlow = viewModel.uiState
            // Starting from stateFlow.value means the first frame already shows the current state
            // instead of waiting for the first emission.
            val state = stateFlow.collectAsState(stateFlow.value)
            val coroutineScope = rememberCoroutineScope()
            val scrollState = rememberScrollState()
            var dialogSlot = composer.rememberedValue()
            if (dialogSlot === empty) {
                // dialogState is created once and never reset when the package changes.
                // AppDetailsContent receives it as the dialog flag.
                dialogSlot = mutableStateOf(false)
                composer.updateRememberedValue(dialogSlot)
            }
            val dialogState = dialogSlot as MutableState<Boolean>
            val packageBits = dirty and 0xe
            val sourceBits = dirty and 0x380
            val autoInstallBits = dirty and 0x1c00
            // True when the packageName, source or autoInstall check saw a change. Example: moving
            // to another package within the same composition gives packageBits == 4, so a new
            // false flag is stored and auto-install can fire again for the new app.
            val autoInstallKeyChanged = (packageBits == 4) or (sourceBits == 256) or (autoInstallBits == 2048)
            var handledSlot = composer.rememberedValue()
            if (autoInstallKeyChanged || handledSlot === empty) {
                handledSlot = mutableStateOf(false)
                composer.updateRememberedValue(handledSlot)
            }
            // The flag is read as MutableState<*> here and cast to Boolean where the effect writes
            // it. The effect checks it against false so that it runs only once per key set.
            val autoInstallHandled = handledSlot as MutableState<*>
            var focusRequesterSlot = composer.rememberedValue()
            if (focusRequesterSlot === empty) {
                // One FocusRequester lives for the whole screen. AppDetailsContent attaches it to
                // the Open button or to the install button, whichever is composed, and the focus
                // effect below calls requestFocus on it.
                focusRequesterSlot = FocusRequester()
                composer.updateRememberedValue(focusRequesterSlot)
            }
            val focusRequester = focusRequesterSlot as FocusRequester
            var focusedSlot = composer.rememberedValue()
            if (focusedSlot === empty) {
                focusedSlot = mutableStateOf(false)
                composer.updateRememberedValue(focusedSlot)
            }
            // Written by the onFocusChanged callbacks on the main action buttons in
            // AppDetailsContent, with true while that button holds focus.
            val actionFocused = focusedSlot as MutableState<Boolean>
            // Unlike the auto-install key, this one ignores autoInstall. The last focus snapshot
            // is dropped only when the package or the source changes.
            val focusKeyChanged = (sourceBits == 256) or (packageBits == 4)
            var lastFocusSlot = composer.rememberedValue()
            if (focusKeyChanged || lastFocusSlot === empty) {
                lastFocusSlot = mutableStateOf(null)
                composer.updateRememberedValue(lastFocusSlot)
            }
            // Holds the list of focus keys from the last time focus was requested, or null.
            // Because it is compared with the current keys, the request runs only when they really
            // differ.
            val lastFocusState = lastFocusSlot as MutableState<Any?>
            // True when the app is not installed or is downloading. It is used only as a focus
            // key, so the main action is focused again when the install or download state changes.
            val actionsDisabled = !(state.value as DetailsState).isInstalled || (state.value as DetailsState).isDownloading
            val contentReady: Boolean
            // The same test AppDetailsContent uses to draw the item: there is an item, nothing is
            // loading and there is no error. Focus is never requested while the loading bar or the
            // error text is shown.
            if ((state.value as DetailsState).item != null && !(state.value as DetailsState).isLoading && (state.value as DetailsState).error == null) {
                contentReady = true
            } else {
                contentReady = false
            }
            // Keyed on packageName and source, so a change to either cancels the running load and
            // starts a new one. Recomposing with the same keys does not reload.
            LaunchedEffect(packageName, source) { DetailsLoadCoroutine(packageName, viewModel, context).run() }
            // Back from the system's installer, the installed state is read again.
            LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { DownloadActionTask(viewModel, context, 4).invoke() }
            // Any change to these six values restarts the effect below. Each run re-reads
            // state.value rather than these captured copies.
            val autoInstallKeys = arrayOf<Any?>(autoInstall, (state.value as DetailsState).appFiles, (state.value as DetailsState).isInstalled,
                    (state.value as DetailsState).isSupported, (state.value as DetailsState).isLoading, (state.value as DetailsState).isResolvingDownload)
            // autoInstall=true starts the install once, when the files are known and the app is not installed.
            LaunchedEffect(*autoInstallKeys) {
                val current = state.value as DetailsState
                // Example: with autoInstall true, the flag false, not loading or resolving, not
                // installed, supported, and at least one file, the flag becomes true and
                // advanceAction starts. Later restarts then stop at the flag check.
                if (autoInstall && autoInstallHandled.value == false && !current.isLoading && !current.isResolvingDownload && !current.isInstalled &&
                        current.isSupported && !current.appFiles.isNullOrEmpty()) {
                    (autoInstallHandled as MutableState<Boolean>).value = true
                    viewModel.advanceAction(context)
                }
            }
            // Runs for as long as this view model and context pair stays the same, and is
            // cancelled when the screen leaves the composition.
            LaunchedEffect(viewModel, context) { viewModel.collectUninstalls(context) }
            // isForcingInstall is also a key, so starting or ending a forced install moves focus
            // back to the main action.
            val focusKeys = arrayOf<Any?>(contentReady, actionsDisabled, (state.value as DetailsState).isSupported, (state.value as DetailsState).isForcingInstall)
            val focusInvalid = composer.changed(contentReady) or composer.changed(state) or composer.changed(lastFocusState) or
                    composer.changed(actionsDisabled)
            // Once the details show, the main action takes the focus, again when its state changes.
            LaunchedEffect(*focusKeys) {
                // The keys are compared as lists, so equal values count as equal even though a new
                // array is built on every recomposition.
                if (contentReady && lastFocusState.value != focusKeys.toList()) {
                    lastFocusState.value = focusKeys.toList()
                    // requestFocus throws when the requester is attached to no node. runCatching
                    // absorbs that, and lastFocusState is already updated, so the request is not
                    // retried for the same keys.
                    runCatching { focusRequester.requestFocus() }
                }
            }
            // The top bar gets the same onBack as BackHandler, along with the state holder and
            // navigator. The body gets the Scaffold padding as contentPadding.
            Scaffold(topBar = { DetailsTopBar(onBack, viewModel, context, state, source, navigator) }) { padding ->
                AppDetailsContent(viewModel, scrollState, state, context, dialogState, coroutineScope, source, navigator,
                        focusRequester, actionFocused, padding)
            }
        } else {
            composer.skipToGroupEnd()
        }
        composer.endReplaceGroup()
    }

    @JvmStatic
    fun detailsState(state: State<*>): DetailsState {
        // An unchecked cast that throws ClassCastException when the holder contains anything but
        // DetailsState. Every read through this helper is a fresh snapshot read, so the calling
        // composable recomposes when the state changes.
        return state.value as DetailsState
    }

    @JvmStatic
    @Composable
    fun AppDetailsContent(viewModel: DetailsViewModel, scrollState: ScrollState, state: State<*>, context: Context, dialogState: MutableState<Boolean>, coroutineScope: CoroutineScope,
            source: String?, navigator: NavHostController, focusRequester: FocusRequester, actionFocused: MutableState<Boolean>, contentPadding: PaddingValues) {
        val composer = currentComposer
        val changed = 0
        val centerVertically = Alignment.CenterVertically
        var dirty = changed
        // changed is 0, so this always runs. Only contentPadding goes into dirty; the other
        // parameters are not checked before the body runs.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.changed(contentPadding)) 4 else 2)
        }
        if (composer.shouldExecute(true, dirty and 1)) {
            val modifier = Modifier
            // The root column fills the Scaffold body and applies its padding, so the content is
            // not drawn under the top bar.
            val rootModifier = modifier.fillMaxSize().padding(contentPadding)
            val start = Alignment.Start
            val rootPolicy = columnMeasurePolicy(Arrangement.Top, start)
            val rootKey = composer.compoundKeyHash
            val rootLocalMap = composer.currentCompositionLocalMap
            val rootMaterialized = composer.materialize(rootModifier)
            val constructor = ComposeUiNode.Constructor
            if (composer.applier !is Applier<*>) {
                throw NullPointerException()
            }
            // Emits a layout node. On first composition the node is created, and on later ones the
            // existing node is reused. Each Updater.set below only applies its setter when the
            // value differs from the stored one. This root node is closed by the last endNode of
            // the function.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater<ComposeUiNode>(composer).set(rootPolicy, setMeasurePolicy)
            val setLocalMap = ComposeUiNode.SetResolvedCompositionLocals
            Updater<ComposeUiNode>(composer).set(rootLocalMap, setLocalMap)
            val setCompositeKey = ComposeUiNode.SetCompositeKeyHash
            // The compound key hash is stored in a remembered slot and applied to the node only
            // when it is new or has changed, so it is not applied again on every recomposition.
            if (composer.inserting || !Objects.equals(composer.rememberedValue(), rootKey)) {
                composer.updateRememberedValue(rootKey); composer.apply(rootKey, setCompositeKey)
            }
            val setModifier = ComposeUiNode.SetModifier
            Updater<ComposeUiNode>(composer).set(rootMaterialized, setModifier)
            // When the state holds a replacement prompt, an AlertDialog is shown. Its confirm
            // button runs DownloadActionTask with action 1, under the uninstall label.
            val confirmation = detailsState(state).packageReplacementPrompt
            val empty = Composer.Empty
            if (confirmation == null) {
                // The two branches use different group keys, so switching between them replaces
                // the group's contents instead of reading the other branch's slots. The empty
                // group keeps the slot layout the same whether or not the dialog is shown.
                composer.startReplaceGroup(-1373711294)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1373711293)
                val dismissInvalid = composer.changedInstance(viewModel)
                var dismissSlot = composer.rememberedValue()
                if (dismissInvalid || dismissSlot === empty) {
                    // Dismiss writes a DetailsState.copy of the view model's current state back to
                    // viewModel.state. The arguments are positional, so any change to
                    // DetailsState's parameter order changes what this call sets.
                    dismissSlot = @DontMemoize { viewModel.state.value = DetailsState.copy(viewModel.state.value, null, null, null, null, false, null, null, null, null, false, 0, 0L, 0L, false, null, null, null, null, null, false, false, null, null, null, null, null, null, false, null, -1, 1) }
                    composer.updateRememberedValue(dismissSlot)
                }
                // onDismissRequest and the cancel button share the same remembered lambda, so
                // tapping outside the dialog and pressing cancel do the same thing.
                AlertDialog(dismissSlot as () -> Unit, { TextButton(onClick = DownloadActionTask(viewModel, context, 1)) { Text(stringResource(R.string.uninstall)) } },
                        dismissButton = { TextButton(onClick = dismissSlot) { Text(stringResource(R.string.cancel)) } },
                        title = { Text(confirmation.appName) })
                composer.endReplaceGroup()
            }
            // Shown while invalidDownloadedApkFiles is not null. Confirming runs
            // DownloadActionTask with action 2 under the install label, and the title falls back
            // to an empty string when there is no message.
            if (detailsState(state).invalidDownloadedApkFiles != null) {
                composer.startReplaceGroup(-1371840319)
                val dismissInvalid = composer.changedInstance(viewModel)
                var dismissSlot = composer.rememberedValue()
                if (dismissInvalid || dismissSlot === empty) {
                    // Like the prompt dismiss above, but with different trailing Int arguments to
                    // copy. The lambda is rebuilt only when the viewModel instance changes.
                    dismissSlot = @DontMemoize { viewModel.state.value = DetailsState.copy(viewModel.state.value, null, null, null, null, false, null, null, null, null, false, 0, 0L, 0L, false, null, null, null, null, null, false, false, null, null, null, null, null, null, false, null, -503316481, 3) }
                    composer.updateRememberedValue(dismissSlot)
                }
                AlertDialog(dismissSlot as () -> Unit, { TextButton(onClick = DownloadActionTask(viewModel, context, 2)) { Text(stringResource(R.string.install_button)) } },
                        dismissButton = { TextButton(onClick = dismissSlot) { Text(stringResource(R.string.cancel)) } },
                        title = { Text(detailsState(state).invalidDownloadMessage ?: "") })
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1370290226)
                composer.endReplaceGroup()
            }
            // Loading wins over an error, which wins over content; while not loading, with no error
            // and no item, nothing is drawn.
            if (detailsState(state).isLoading) {
                composer.startReplaceGroup(-1370251538)
                // An indeterminate bar across the width with 4dp side padding. No item content is
                // drawn while loading, even if an older item is still in the state.
                LinearProgressIndicator(modifier.padding(horizontal = 4.0.dp).fillMaxWidth())
                composer.endReplaceGroup()
            } else if (detailsState(state).error != null) {
                composer.startReplaceGroup(-1370063089)
                val errorMessage = detailsState(state).error
                // A null error cannot reach this branch because of the test above. The ?: "" only
                // satisfies the non-null format argument.
                Text(stringResource(R.string.error_message, *arrayOf<Any>(errorMessage ?: "")),
                        modifier.padding(16.0.dp))
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1368523908)
                val app = detailsState(state).item
                // When there is no item, nothing is drawn under the replace group with key
                // -1324791154. This happens when not loading, with no error and no item.
                if (app != null) {
                    composer.startReplaceGroup(-1368453228)
                    // The item column scrolls vertically with the scrollState that
                    // AppDetailsScreen remembered, and spaces its children 16dp apart. It is
                    // closed by the endNode just before the item branch ends.
                    val columnModifier = modifier.verticalScroll(scrollState).padding(horizontal = 16.0.dp)
                    val columnPolicy = columnMeasurePolicy(Arrangement.spacedBy(16.0.dp), start)
                    val columnKey = composer.compoundKeyHash
                    val columnLocalMap = composer.currentCompositionLocalMap
                    val columnMaterialized = composer.materialize(columnModifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(columnLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), columnKey)) {
                        composer.updateRememberedValue(columnKey); composer.apply(columnKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(columnMaterialized, setModifier)
                    val providerText: String
                    // Example: a release from a source named in sourceName shows the third-party
                    // text with that name, and a blank sourceName shows the developer text
                    // instead.
                    if (app.release.sourceName.isNotBlank()) {
                        composer.startReplaceGroup(-584897516)
                        providerText = stringResource(R.string.provided_by_third_party, *arrayOf<Any>(app.release.sourceName))
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-584894026)
                        providerText = stringResource(R.string.provided_by_developer)
                        composer.endReplaceGroup()
                    }
                    Text(providerText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    // The header row puts the icon box and the title column side by side, aligned
                    // to the top and 16dp apart. It is closed right after the title column.
                    val headerArrangement = Arrangement.spacedBy(16.0.dp)
                    val alignTop = Alignment.Top
                    val headerPolicy = rowMeasurePolicy(headerArrangement, alignTop)
                    val headerKey = composer.compoundKeyHash
                    val headerLocalMap = composer.currentCompositionLocalMap
                    val headerMaterialized = composer.materialize(modifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(headerPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(headerLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), headerKey)) {
                        composer.updateRememberedValue(headerKey); composer.apply(headerKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(headerMaterialized, setModifier)
                    // The icon box keeps a fixed 92dp size. The icon inside shrinks and rounds
                    // while downloading, so the layout around it does not move.
                    val iconBoxModifier = modifier.size(92.0.dp)
                    val iconBoxPolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val iconBoxKey = composer.compoundKeyHash
                    val iconBoxLocalMap = composer.currentCompositionLocalMap
                    val iconBoxMaterialized = composer.materialize(iconBoxModifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(iconBoxPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(iconBoxLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), iconBoxKey)) {
                        composer.updateRememberedValue(iconBoxKey); composer.apply(iconBoxKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(iconBoxMaterialized, setModifier)
                    // The icon shrinks from 92 to 80 over a 500ms tween while downloading and
                    // grows back when the download stops.
                    val sizeAnimation = animateFloatAsState(if (detailsState(state).isDownloading) 80.0f else 92.0f, tween(500, easing = FastOutSlowInEasing),
                            label = "sizeAnimation")
                    val cornerRadius: Float
                    if (detailsState(state).isDownloading) {
                        cornerRadius = 40.0f
                    } else {
                        cornerRadius = 14.0f
                    }
                    // The corner radius springs with a damping ratio of 0.6: 40 while downloading,
                    // which makes the 80dp icon look round, and 14 otherwise.
                    val cornerAnimation = animateFloatAsState(cornerRadius, spring(0.6f), label = "cornerAnimation")
                    val installing = detailsState(state).installStatus == InstallStatus.INSTALLING
                    val fullAlpha = 1.0f
                    // A determinate ring is used only when not installing and the total byte count
                    // is not zero. Otherwise the ring without progress is drawn.
                    if (!installing && detailsState(state).downloadTotalBytes.toInt() != 0) {
                        composer.startReplaceGroup(796819164)
                        val progressInvalid = composer.changed(state)
                        var progressSlot = composer.rememberedValue()
                        if (progressInvalid || progressSlot === empty) {
                            // The lambda is read when the ring draws, so progress updates do not
                            // recompose this part. Example: 5 MB downloaded of 20 MB gives 0.25.
                            // It is rebuilt whenever composer.changed(state) reports a change.
                            progressSlot = @DontMemoize { detailsState(state).downloadCurrentBytes.toFloat() / detailsState(state).downloadTotalBytes }
                            composer.updateRememberedValue(progressSlot)
                        }
                        // When not downloading, the ring is hidden by alpha 0 rather than removed,
                        // so both branches keep the same node structure.
                        CircularProgressIndicator(progressSlot as () -> Float, modifier.size(128.0.dp).alpha(
                                if (!detailsState(state).isDownloading) 0.0f else fullAlpha), strokeWidth = 3.0.dp)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(796411762)
                        CircularProgressIndicator(modifier.size(128.0.dp).alpha(
                                if (!detailsState(state).isDownloading) 0.0f else fullAlpha), strokeWidth = 3.0.dp)
                        composer.endReplaceGroup()
                    }
                    val iconUrl = app.iconUrl
                    // The LinkedHashSet keeps insertion order and drops duplicates. The item's own
                    // package comes first, then the installed related package, then the catalog's
                    // related names. Example: if the installed related name equals the item's
                    // package, AppIcon gets it once.
                    val packageNames = LinkedHashSet<String>()
                    packageNames.add(app.packageName)
                    val installedPackage = detailsState(state).installedRelatedPackageName
                    if (installedPackage != null) {
                        packageNames.add(installedPackage)
                    }
                    packageNames.addAll(FeaturedCatalog.relatedPackageNames(context, app.packageName))
                    val iconPackages = packageNames.toList()
                    // The size and corner values come from the two animations, so AppIcon
                    // recomposes on each animation frame.
                    AppIcon(iconUrl, modifier.size(animatedSize(sizeAnimation).dp).clip(
                            RoundedCornerShape(animatedCorner(cornerAnimation).dp)), iconPackages)
                    // Closes the icon box opened above. The next node, the title column, is
                    // therefore a sibling of the box inside the header row.
                    composer.endNode()
                    val titlePolicy = columnMeasurePolicy(Arrangement.spacedBy(4.0.dp), start)
                    val titleKey = composer.compoundKeyHash
                    val titleLocalMap = composer.currentCompositionLocalMap
                    val titleMaterialized = composer.materialize(modifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(titlePolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(titleLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), titleKey)) {
                        composer.updateRememberedValue(titleKey); composer.apply(titleKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(titleMaterialized, setModifier)
                    // The name may take two lines before it is cut with an ellipsis.
                    Text(app.name, fontSize = 24.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
                    // The release's publisher takes priority over the item's developer field.
                    val developerName = app.release.publisher ?: app.developer
                    val semanticsInvalid = composer.changedInstance(app)
                    var semanticsSlot = composer.rememberedValue()
                    if (semanticsInvalid || semanticsSlot === empty) {
                        // clearAndSetSemantics replaces the Text's own semantics with this
                        // description, so accessibility services read the developer name once. The
                        // lambda is rebuilt when the app instance changes.
                        semanticsSlot = @DontMemoize { it: SemanticsPropertyReceiver -> it.contentDescription = developerName }
                        composer.updateRememberedValue(semanticsSlot)
                    }
                    val developerSemantics = semanticsSlot as SemanticsPropertyReceiver.() -> Unit
                    Text(developerName, Modifier.clearAndSetSemantics(developerSemantics), overflow = TextOverflow.Ellipsis, maxLines = 2)
                    val packageLabel = app.packageName
                    val packageFontSize = 13.sp
                    Text(packageLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = packageFontSize,
                            overflow = TextOverflow.Ellipsis, maxLines = 1)
                    // The two endNode calls close the title column and then the header row, in
                    // that order.
                    composer.endNode()
                    composer.endNode()
                    // The warning row appears only when the state says the device is not
                    // supported. The main action buttons are also disabled through isSupported
                    // further down.
                    if (!detailsState(state).isSupported) {
                        composer.startReplaceGroup(-947180864)
                        val warningPolicy = rowMeasurePolicy(Arrangement.spacedBy(12.0.dp), centerVertically)
                        val warningKey = composer.compoundKeyHash
                        val warningLocalMap = composer.currentCompositionLocalMap
                        val warningMaterialized = composer.materialize(modifier)
                        if (composer.applier !is Applier<*>) {
                            throw NullPointerException()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(warningPolicy, setMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(warningLocalMap, setLocalMap)
                        if (composer.inserting || !Objects.equals(composer.rememberedValue(), warningKey)) {
                            composer.updateRememberedValue(warningKey); composer.apply(warningKey, setCompositeKey)
                        }
                        Updater<ComposeUiNode>(composer).set(warningMaterialized, setModifier)
                        val warningIcon = painterResource(R.drawable.ic_warning_24px)
                        val warningColor = MaterialTheme.colorScheme.error
                        Icon(warningIcon, null, modifier.size(22.0.dp), warningColor)
                        Text(stringResource(R.string.device_unsupported), color = MaterialTheme.colorScheme.error)
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-946633094)
                        composer.endReplaceGroup()
                    }
                    val linkError = detailsState(state).downloadError
                    if (linkError == null) {
                        composer.startReplaceGroup(-946533151)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-946533150)
                        // The when must stay exhaustive over DownloadError. A new enum value will
                        // not compile until it has a message here.
                        val messageRes = when (linkError) {
                            DownloadError.RATE_LIMITED -> R.string.download_links_rate_limited
                            DownloadError.UNAVAILABLE -> R.string.download_links_unavailable
                            DownloadError.INCOMPATIBLE -> R.string.download_links_incompatible
                            DownloadError.FORCE_INSTALL_FAILED -> R.string.download_links_force_install_failed
                            DownloadError.NETWORK -> R.string.download_links_network
                            DownloadError.AUTHENTICATION -> R.string.download_links_authentication
                            DownloadError.PURCHASE_REQUIRED -> R.string.download_links_purchase_required
                        }
                        var errorSemanticsSlot = composer.rememberedValue()
                        if (errorSemanticsSlot === empty) {
                            // A polite live region makes accessibility services announce the error
                            // text when it appears. The lambda captures nothing, so it is
                            // remembered once with no keys.
                            errorSemanticsSlot = @DontMemoize { it: SemanticsPropertyReceiver -> it.liveRegion = LiveRegionMode.Polite }
                            composer.updateRememberedValue(errorSemanticsSlot)
                        }
                        val errorModifier = modifier.semantics(properties = errorSemanticsSlot as SemanticsPropertyReceiver.() -> Unit)
                        val errorPolicy = rowMeasurePolicy(Arrangement.spacedBy(12.0.dp), centerVertically)
                        val errorKey = composer.compoundKeyHash
                        val errorLocalMap = composer.currentCompositionLocalMap
                        val errorMaterialized = composer.materialize(errorModifier)
                        if (composer.applier !is Applier<*>) {
                            throw NullPointerException()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(errorPolicy, setMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(errorLocalMap, setLocalMap)
                        if (composer.inserting || !Objects.equals(composer.rememberedValue(), errorKey)) {
                            composer.updateRememberedValue(errorKey); composer.apply(errorKey, setCompositeKey)
                        }
                        Updater<ComposeUiNode>(composer).set(errorMaterialized, setModifier)
                        val warningIcon = painterResource(R.drawable.ic_warning_24px)
                        val warningColor = MaterialTheme.colorScheme.error
                        Icon(warningIcon, null, modifier.size(22.0.dp), warningColor)
                        Text(stringResource(messageRes), color = MaterialTheme.colorScheme.error)
                        composer.endNode()
                        composer.endReplaceGroup()
                    }
                    // The banner shows only when the installed app needs an upgrade and was
                    // installed by neither this app's package nor a second fixed package name. A
                    // null installerPackageName passes both tests.
                    if (detailsState(state).isInstalled && detailsState(state).isNeedUpgrade && !Objects.equals(detailsState(state).installerPackageName, context.packageName)
                            && !Objects.equals(detailsState(state).installerPackageName, "ru.vk.store")) {
                        composer.startReplaceGroup(-944559380)
                        val bannerColors = CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer)
                        Card(modifier.fillMaxWidth(), colors = bannerColors) {
                            Text(stringResource(R.string.installed_by_other_store), Modifier.padding(12.dp))
                        }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-943505318)
                        composer.endReplaceGroup()
                    }
                    // The actions column spaces its children 12dp apart. It holds the button row,
                    // the optional source grid, the info chips and the screenshots, and is closed
                    // after ScreenshotsRow.
                    val actionsPolicy = columnMeasurePolicy(Arrangement.spacedBy(12.0.dp), start)
                    val actionsKey = composer.compoundKeyHash
                    val actionsLocalMap = composer.currentCompositionLocalMap
                    val actionsMaterialized = composer.materialize(modifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(actionsPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(actionsLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), actionsKey)) {
                        composer.updateRememberedValue(actionsKey); composer.apply(actionsKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(actionsMaterialized, setModifier)
                    // The button row gives each button weight 1, so two or three buttons share the
                    // width equally with 10dp gaps.
                    val buttonsModifier = modifier.fillMaxWidth().padding(8.0.dp, 4.0.dp)
                    val buttonsPolicy = rowMeasurePolicy(Arrangement.spacedBy(10.0.dp), centerVertically)
                    val buttonsKey = composer.compoundKeyHash
                    val buttonsLocalMap = composer.currentCompositionLocalMap
                    val buttonsMaterialized = composer.materialize(buttonsModifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(buttonsPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(buttonsLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), buttonsKey)) {
                        composer.updateRememberedValue(buttonsKey); composer.apply(buttonsKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(buttonsMaterialized, setModifier)
                    // An installed app that is not downloading gets three buttons: uninstall, the
                    // main action and Open. In every other case there is one install button
                    // carrying the download and install progress labels.
                    if (detailsState(state).isInstalled && !detailsState(state).isDownloading) {
                        composer.startReplaceGroup(1977506366)
                        val uninstallText = stringResource(R.string.uninstall)
                        val uninstallInvalid = composer.changedInstance(viewModel) or composer.changedInstance(context) or composer.changedInstance(app)
                        var uninstallSlot = composer.rememberedValue()
                        if (uninstallInvalid || uninstallSlot === empty) {
                            // This calls uninstallPackage directly on DetailsViewModel, not on the
                            // instance. The lambda is rebuilt when the view model, context or app
                            // instance changes.
                            uninstallSlot = @DontMemoize { DetailsViewModel.uninstallPackage(context, app.packageName) }
                            composer.updateRememberedValue(uninstallSlot)
                        }
                        // defaults 8 forces enabled to true, so the false passed here is ignored
                        // and uninstall stays enabled. The Danger style is used as passed.
                        ActionButton(uninstallText, uninstallSlot as () -> Unit, LayoutWeightElement(1.0f, true), false, ActionStyle.Danger, 8)
                        val isDowngrade: Boolean
                        // isDowngrade needs a positive app.versionCode below s; with s null or app.versionCode not
                        // positive it stays false.
                        if (detailsState(state).installedVersionCode != null && app.versionCode > 0L) {
                            val installedCode = app.versionCode
                            val availableCode = detailsState(state).installedVersionCode
                            // Example: a catalog versionCode of 100 with installed version 120
                            // gives true, which shows the downgrade label and the Update style. A
                            // catalog code of 0 skips the test because of the check above.
                            isDowngrade = installedCode < availableCode!!
                        } else {
                            isDowngrade = false
                        }
                        val primaryText: String
                        // Label priority: while links are resolving, the checking text. With
                        // files, update, then downgrade, then reinstall. With no files, the retry
                        // text.
                        if (detailsState(state).isResolvingDownload) {
                            composer.startReplaceGroup(202374750)
                            primaryText = stringResource(R.string.download_links_checking)
                            composer.endReplaceGroup()
                        } else {
                            val files = detailsState(state).appFiles
                            if (files != null && !files.isEmpty()) {
                                if (detailsState(state).isNeedUpgrade) {
                                    composer.startReplaceGroup(202385485)
                                    primaryText = stringResource(R.string.update)
                                    composer.endReplaceGroup()
                                } else if (isDowngrade) {
                                    composer.startReplaceGroup(202389936)
                                    primaryText = stringResource(R.string.downgrade)
                                    composer.endReplaceGroup()
                                } else {
                                    composer.startReplaceGroup(202394256)
                                    primaryText = stringResource(R.string.reinstall)
                                    composer.endReplaceGroup()
                                }
                            } else {
                                composer.startReplaceGroup(202380347)
                                primaryText = stringResource(R.string.download_links_retry)
                                composer.endReplaceGroup()
                            }
                        }
                        val primaryInvalid = composer.changedInstance(viewModel) or composer.changedInstance(context)
                        var primarySlot = composer.rememberedValue()
                        if (primaryInvalid || primarySlot === empty) {
                            // DownloadActionTask is stored and used directly as the click lambda.
                            // Action 0 is the same task the install flow runs, and it is rebuilt
                            // when the viewModel or context changes.
                            primarySlot = DownloadActionTask(viewModel, context, 0)
                            composer.updateRememberedValue(primarySlot)
                        }
                        // defaults 0 keeps both values as passed. The button is enabled only on
                        // supported devices, and the style switches from Green to Update for an
                        // upgrade or a downgrade.
                        ActionButton(primaryText, primarySlot as () -> Unit, LayoutWeightElement(1.0f, true), detailsState(state).isSupported,
                                if (!detailsState(state).isNeedUpgrade && !isDowngrade) ActionStyle.Green else ActionStyle.Update, 0)
                        val openText = stringResource(R.string.open)
                        val openInvalid = composer.changedInstance(viewModel) or composer.changedInstance(context) or composer.changedInstance(app)
                        var openSlot = composer.rememberedValue()
                        if (openInvalid || openSlot === empty) {
                            openSlot = @DontMemoize {
                                // The leanback launch intent is tried first, then the normal
                                // launcher intent. When the package has neither, the click does
                                // nothing.
                                val launch = context.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)
                                        ?: context.packageManager.getLaunchIntentForPackage(app.packageName)
                                if (launch != null) context.startActivity(launch)
                            }
                            composer.updateRememberedValue(openSlot)
                        }
                        val onOpen = openSlot as () -> Unit
                        // The focusRequester sits on Open in this branch, so for an installed app
                        // the initial focus lands on Open and not on the main action.
                        val openFocusModifier = LayoutWeightElement(1.0f, true).focusRequester(focusRequester)
                        var openFocusSlot = composer.rememberedValue()
                        if (openFocusSlot === empty) {
                            openFocusSlot = @DontMemoize { it: FocusState -> actionFocused.value = it.isFocused }
                            composer.updateRememberedValue(openFocusSlot)
                        }
                        // defaults 24 sets both default bits: enabled becomes true and the style
                        // Green, and the false and null passed here are ignored.
                        ActionButton(openText, onOpen, openFocusModifier.onFocusChanged(openFocusSlot as (FocusState) -> Unit), false,
                                null, 24)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1973104955)
                        val forceError = detailsState(state).downloadError
                        val canForceInstall: Boolean
                        // Only an INCOMPATIBLE error offers a forced install. Every other error,
                        // or no error, leaves this false.
                        if (forceError != null && forceError == DownloadError.INCOMPATIBLE) {
                            canForceInstall = true
                        } else {
                            canForceInstall = false
                        }
                        val blockingErrorKind = detailsState(state).downloadError
                        val blockingError: Boolean
                        if (blockingErrorKind != null) {
                            val retryable: Boolean
                            when (blockingErrorKind) {
                                // Incompatible, force-install-failed and purchase-required errors
                                // block installing unless a force install is possible.
                                DownloadError.RATE_LIMITED, DownloadError.UNAVAILABLE, DownloadError.NETWORK, DownloadError.AUTHENTICATION -> retryable = true
                                DownloadError.INCOMPATIBLE, DownloadError.FORCE_INSTALL_FAILED, DownloadError.PURCHASE_REQUIRED -> retryable = false
                            }
                            // Example: NETWORK is retryable, so blockingError is false and the
                            // button can retry. PURCHASE_REQUIRED is not retryable, so
                            // blockingError is true.
                            blockingError = !retryable
                        } else {
                            blockingError = false
                        }
                        val installText: String
                        // The label is the first match in this order: installing, forcing,
                        // downloading, resolving, force-installable, blocked, then install or
                        // retry depending on whether any files are known.
                        if (detailsState(state).installStatus == InstallStatus.INSTALLING) {
                            composer.startReplaceGroup(1973858937)
                            installText = stringResource(R.string.installing)
                            composer.endReplaceGroup()
                        } else if (detailsState(state).isForcingInstall) {
                            composer.startReplaceGroup(1974015487)
                            installText = stringResource(R.string.download_links_force_install_running)
                            composer.endReplaceGroup()
                        } else if (detailsState(state).isDownloading) {
                            composer.startReplaceGroup(1974209609)
                            if (detailsState(state).downloadTotalBytes.toInt() != 0) {
                                composer.startReplaceGroup(1974289434)
                                // Both values use whole mebibytes with truncating division.
                                // Example: 5,500,000 of 21,000,000 bytes gives 5 and 20, shown as
                                // "5 /20" plus a fixed unit suffix.
                                val downloadedMb = detailsState(state).downloadCurrentBytes / 1024L / 1024L
                                val totalMb = detailsState(state).downloadTotalBytes / 1024L / 1024L
                                installText = stringResource(R.string.downloading,
                                        StringBuilder().append(downloadedMb).append(" ").append("/").append(totalMb).append("\u041c\u0411").toString())
                                composer.endReplaceGroup()
                            } else {
                                composer.startReplaceGroup(1974662860)
                                // A total of 0 gives the downloading text with an empty argument
                                // instead of the byte counts.
                                installText = stringResource(R.string.downloading, *arrayOf<Any>(""))
                                composer.endReplaceGroup()
                            }
                            composer.endReplaceGroup()
                        } else if (detailsState(state).isResolvingDownload) {
                            composer.startReplaceGroup(1974876140)
                            installText = stringResource(R.string.download_links_checking)
                            composer.endReplaceGroup()
                        } else if (canForceInstall) {
                            composer.startReplaceGroup(1975036007)
                            installText = stringResource(R.string.download_links_force_install)
                            composer.endReplaceGroup()
                        } else if (blockingError) {
                            composer.startReplaceGroup(1975199253)
                            // A blocking error shows the plain install label, and the enabled rule
                            // below disables the button.
                            installText = stringResource(R.string.install_button)
                            composer.endReplaceGroup()
                        } else {
                            val files = detailsState(state).appFiles
                            if (files != null && !files.isEmpty()) {
                                composer.startReplaceGroup(1975504789)
                                installText = stringResource(R.string.install_button)
                                composer.endReplaceGroup()
                            } else {
                                composer.startReplaceGroup(1975367087)
                                installText = stringResource(R.string.download_links_retry)
                                composer.endReplaceGroup()
                            }
                        }
                        val installFocusModifier = LayoutWeightElement(1.0f, true).focusRequester(focusRequester)
                        var installFocusSlot = composer.rememberedValue()
                        if (installFocusSlot === empty) {
                            installFocusSlot = @DontMemoize { it: FocusState -> actionFocused.value = it.isFocused }
                            composer.updateRememberedValue(installFocusSlot)
                        }
                        val installModifier = installFocusModifier.onFocusChanged(installFocusSlot as (FocusState) -> Unit)
                        // Example: INCOMPATIBLE gives canForceInstall true, so the button is
                        // enabled on a supported device even though the error blocks.
                        // PURCHASE_REQUIRED has no force option and blocks, so the button is
                        // disabled. A running forced install always disables it.
                        val installEnabled = detailsState(state).isSupported && (canForceInstall || !blockingError) && !detailsState(state).isForcingInstall
                        val installInvalid = composer.changed(canForceInstall) or composer.changedInstance(viewModel) or composer.changedInstance(context)
                        var installSlot = composer.rememberedValue()
                        if (installInvalid || installSlot === empty) {
                            // canForceInstall is captured, so composer.changed(canForceInstall)
                            // above rebuilds the lambda when the error kind changes. Otherwise a
                            // stale choice between forceInstall and advanceAction would stay.
                            installSlot = @DontMemoize { if (canForceInstall) viewModel.forceInstall(context) else viewModel.advanceAction(context) }
                            composer.updateRememberedValue(installSlot)
                        }
                        ActionButton(installText, installSlot as () -> Unit, installModifier, installEnabled, ActionStyle.Install, 0)
                        composer.endReplaceGroup()
                    }
                    // Closes the button row. The source grid and info chips that follow are still
                    // inside the actions column.
                    composer.endNode()
                    // The grid appears only with two or more candidates. A single source gives no
                    // choice.
                    if (detailsState(state).sourceCandidates.size > 1) {
                        composer.startReplaceGroup(1022473922)
                        val versions = detailsState(state).sourceCandidates
                        // A null source is treated as "rustore", as in sourceDisplayName, so that
                        // candidate shows as selected.
                        val selectedSource = source ?: "rustore"
                        val selectedPackage = app.packageName
                        val selectInvalid = composer.changed(source) or composer.changedInstance(app) or composer.changedInstance(navigator)
                        var selectSlot = composer.rememberedValue()
                        if (selectInvalid || selectSlot === empty) {
                            // Pushes the route "app/<package>?source=<id>". The new destination
                            // gets its own view model key and so its own DetailsViewModel.
                            selectSlot = @DontMemoize { version: AppResult -> navigator.navigate("app/" + version.packageName + "?source=" + version.sourceId) }
                            composer.updateRememberedValue(selectSlot)
                        }
                        SourceVersionsGrid(versions, selectedSource, selectedPackage, selectSlot as (AppResult) -> Unit)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1023840464)
                        composer.endReplaceGroup()
                    }
                    // The chips scroll sideways with their own remembered scroll state, separate
                    // from the page scroll.
                    val infoModifier = modifier.fillMaxWidth().horizontalScroll(
                            rememberScrollState()).padding(top = 2.0.dp, bottom = 4.0.dp)
                    val infoPolicy = rowMeasurePolicy(Arrangement.spacedBy(8.0.dp), alignTop)
                    val infoKey = composer.compoundKeyHash
                    val infoLocalMap = composer.currentCompositionLocalMap
                    val infoMaterialized = composer.materialize(infoModifier)
                    if (composer.applier !is Applier<*>) {
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(infoPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(infoLocalMap, setLocalMap)
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), infoKey)) {
                        composer.updateRememberedValue(infoKey); composer.apply(infoKey, setCompositeKey)
                    }
                    Updater<ComposeUiNode>(composer).set(infoMaterialized, setModifier)
                    // When the release has no source name, this falls back to the display name of
                    // the route's source. The same text is also used to hide download counts
                    // below.
                    val sourceName = app.release.sourceName.ifBlank { sourceDisplayName(source) }
                    InfoRow(sourceName, stringResource(R.string.source_label), null, null, 12)
                    if (detailsState(state).isInstalled) {
                        composer.startReplaceGroup(-845299487)
                        val installSource = detailsState(state).installReceipt
                        // The installer chip uses the install receipt's source name. Without one,
                        // system apps show the firmware label and other apps show no installer
                        // chip.
                        var installerLabel: String? = installSource?.sourceName
                        if (installerLabel == null) {
                            if (detailsState(state).isSystemApp) {
                                composer.startReplaceGroup(-845119811)
                                installerLabel = stringResource(R.string.firmware_source)
                                composer.endReplaceGroup()
                            } else {
                                composer.startReplaceGroup(-844882041)
                                composer.endReplaceGroup()
                                installerLabel = null
                            }
                        }
                        if (installerLabel == null) {
                            composer.startReplaceGroup(-844715293)
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(-844715292)
                            InfoRow(installerLabel, stringResource(R.string.installed_from_source), null, null, 12)
                            composer.endReplaceGroup()
                        }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-844275061)
                        composer.endReplaceGroup()
                    }
                    val downloadFiles = detailsState(state).appFiles
                    val totalSize: Long
                    // The size is the sum of the file sizes; an absent list or a sum of 0 or less
                    // falls back to app.size.
                    if (downloadFiles != null) {
                        var sum = 0L
                        // Example: files of 3,145,728 and 2,097,152 bytes sum to 5,242,880, which
                        // is shown as "5.0 MB".
                        for (file in downloadFiles as Iterable<AppEntry>) {
                            sum += file.size
                        }
                        var positiveSum: Long? = sum
                        if (sum <= 0L) {
                            positiveSum = null
                        }
                        if (positiveSum != null) {
                            totalSize = positiveSum
                        } else {
                            totalSize = app.size.toLong()
                        }
                    } else {
                        totalSize = app.size.toLong()
                    }
                    if (totalSize > 0L) {
                        composer.startReplaceGroup(-843970610)
                        // String.format uses the default locale here, so the decimal separator
                        // follows the device language, unlike the rating's Locale.ROOT format.
                        InfoRow(String.format("%.1f MB", totalSize / 1024.0 / 1024.0), null,
                                R.drawable.ic_upload_file_24px, stringResource(R.string.app_size_desc), 2)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-843419957)
                        composer.endReplaceGroup()
                    }
                    // The version chip is hidden when the name is blank or equals the fixed
                    // escaped literal.
                    if (!isBlankText(app.versionName) && !Objects.equals(app.versionName, "\u2014")) {
                        composer.startReplaceGroup(-843204693)
                        InfoRow(app.versionName, null, R.drawable.ic_arrow_circle_up_24px, stringResource(R.string.latest_version_desc), 2)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-842712661)
                        composer.endReplaceGroup()
                    }
                    // Timestamps that start with "1970-" are skipped. Any other text goes through
                    // formatDateTime, so text that cannot be parsed appears as it came.
                    if (!isBlankText(app.updated) && !app.updated.startsWith("1970-")) {
                        composer.startReplaceGroup(-842473930)
                        InfoRow(formatDateTime(app.updated), null, R.drawable.ic_update_24px, stringResource(R.string.last_update_desc), 2)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-841930965)
                        composer.endReplaceGroup()
                    }
                    if (app.minSdk > 0) {
                        composer.startReplaceGroup(-841847637)
                        // Example: minSdk 26 gives "Android 8.0 +". The chip is skipped when
                        // minSdk is 0 or less.
                        InfoRow("Android " + androidVersionName(app.minSdk) + " +", null, R.drawable.ic_android_24px,
                                stringResource(R.string.min_api_desc), 2)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-841140341)
                        composer.endReplaceGroup()
                    }
                    var apkFiles: List<*>? = detailsState(state).appFiles
                    // An empty list is turned into null, so the chip appears only when at least
                    // one file is known.
                    if (apkFiles == null || apkFiles.isEmpty()) {
                        apkFiles = null
                    }
                    if (apkFiles == null) {
                        composer.startReplaceGroup(-840963797)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-840963796)
                        // Example: three files give "3 Split APKs" and one file gives "APK".
                        InfoRow(if (apkFiles.size > 1) apkFiles.size.toString() + " Split APKs" else "APK", null,
                                R.drawable.ic_adb_24px, stringResource(R.string.installer_type_desc), 2)
                        composer.endReplaceGroup()
                    }
                    // The downloads chip is hidden when the text is blank, exactly "0+", or
                    // contains the source name ignoring case.
                    if (!isBlankText(app.downloads) && !Objects.equals(app.downloads, "0+") && !app.downloads.contains(sourceName, true)) {
                        composer.startReplaceGroup(-839680582)
                        InfoRow(app.downloads, null, R.drawable.ic_download_24px, stringResource(R.string.downloads_desc), 2)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-839233717)
                        composer.endReplaceGroup()
                    }
                    if (!isBlankText(app.contentRating)) {
                        composer.startReplaceGroup(-839153396)
                        InfoRow(app.contentRating, null, R.drawable.ic_supervised_user_circle_24px, stringResource(R.string.age_legal_desc), 2)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-838662325)
                        composer.endReplaceGroup()
                    }
                    composer.endNode()
                    val developerPackage = detailsState(state).resolvedPackageName
                    // The screenshots row gets the state's resolvedPackageName when it has one,
                    // and the item's package otherwise.
                    ScreenshotsRow(developerPackage ?: app.packageName, app.screenshots, navigator)
                    // Closes the actions column. The changelog, description and rating that follow
                    // are direct children of the item column.
                    composer.endNode()
                    val changelogInvalid = composer.changed(app.changes)
                    var changelogSlot = composer.rememberedValue()
                    if (changelogInvalid || changelogSlot === empty) {
                        // plainText is computed again only when composer.changed(app.changes)
                        // reports a change, so long changelogs are not processed on every
                        // recomposition.
                        changelogSlot = plainText(app.changes)
                        composer.updateRememberedValue(changelogSlot)
                    }
                    val changelog = changelogSlot as String
                    // The changelog card is skipped when the text is blank or only restates the
                    // version, as isVersionOnlyText checks.
                    if (!isBlankText(changelog) && !isVersionOnlyText(changelog, app.versionName)) {
                        composer.startReplaceGroup(-924404110)
                        var changelogExpandedSlot = composer.rememberedValue()
                        if (changelogExpandedSlot === empty) {
                            changelogExpandedSlot = mutableStateOf(false)
                            composer.updateRememberedValue(changelogExpandedSlot)
                        }
                        val changelogExpanded = changelogExpandedSlot as MutableState<Boolean>
                        val changelogCardModifier = modifier.fillMaxWidth().tvFocusScale(14.0f, 1.01f).clip(RoundedCornerShape(14.0.dp))
                        val changelogCopyInvalid = composer.changedInstance(viewModel) or composer.changedInstance(context) or composer.changed(changelog)
                        var changelogCopySlot = composer.rememberedValue()
                        if (changelogCopyInvalid || changelogCopySlot === empty) {
                            // A long press copies the plain changelog. A tap switches between 3
                            // lines and unlimited lines.
                            changelogCopySlot = @DontMemoize { copyText(context, changelog) }
                            composer.updateRememberedValue(changelogCopySlot)
                        }
                        val changelogCopy = changelogCopySlot as () -> Unit
                        var changelogToggleSlot = composer.rememberedValue()
                        if (changelogToggleSlot === empty) {
                            // The toggle only flips changelogExpanded, which is remembered once,
                            // so the lambda needs no keys.
                            changelogToggleSlot = @DontMemoize { changelogExpanded.value = !changelogExpanded.value }
                            composer.updateRememberedValue(changelogToggleSlot)
                        }
                        Card(changelogCardModifier.combinedClickable(onLongClick = changelogCopy, onClick = changelogToggleSlot as () -> Unit)) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(stringResource(R.string.changelog_title), fontWeight = FontWeight.SemiBold)
                                Text(changelog, maxLines = if (changelogExpanded.value) Int.MAX_VALUE else 3, overflow = TextOverflow.Ellipsis)
                            }
                        }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-921690246)
                        composer.endReplaceGroup()
                    }
                    val shortDescriptionInvalid = composer.changed(app.shortDescription)
                    var shortDescriptionSlot = composer.rememberedValue()
                    if (shortDescriptionInvalid || shortDescriptionSlot === empty) {
                        shortDescriptionSlot = plainText(app.shortDescription)
                        composer.updateRememberedValue(shortDescriptionSlot)
                    }
                    val shortDescription = shortDescriptionSlot as String
                    val fullDescriptionInvalid = composer.changed(app.description)
                    var fullDescriptionSlot = composer.rememberedValue()
                    if (fullDescriptionInvalid || fullDescriptionSlot === empty) {
                        fullDescriptionSlot = AnnotatedString(plainText(app.description))
                        composer.updateRememberedValue(fullDescriptionSlot)
                    }
                    val fullDescription = fullDescriptionSlot as AnnotatedString
                    // Keyed on the package name, so moving to another app starts with the
                    // description collapsed.
                    val descriptionExpandedInvalid = composer.changed(app.packageName)
                    var descriptionExpandedSlot = composer.rememberedValue()
                    if (descriptionExpandedInvalid || descriptionExpandedSlot === empty) {
                        descriptionExpandedSlot = mutableStateOf(false)
                        composer.updateRememberedValue(descriptionExpandedSlot)
                    }
                    val descriptionExpanded = descriptionExpandedSlot as MutableState<Boolean>
                    val descriptionScroll = rememberScrollState()
                    // The collapsed height converted to pixels at the current density. Example: at
                    // density 2.0, 220dp becomes 440 px, so each key press scrolls 220 px.
                    val collapsedHeightPx = with(composer.consume(LocalDensity)) { 220.0f.dp.roundToPx() }
                    val shownDescription: AnnotatedString
                    // The collapsed card prefers the short description. When it is blank, the card
                    // shows the full description, and expanding always shows the full text.
                    if (!isBlankText(shortDescription)) {
                        shownDescription = AnnotatedString(shortDescription)
                    } else {
                        shownDescription = fullDescription
                    }
                    // The card is skipped only when both texts are blank. Since the shown text
                    // falls back to the full one, that means the full description is blank.
                    if (isBlankText(shownDescription.text) && isBlankText(fullDescription.text)) {
                        composer.startReplaceGroup(-908401414)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-919964166)
                        val descriptionCardModifier = modifier.fillMaxWidth()
                        val keyInvalid = composer.changed(descriptionExpanded) or composer.changed(descriptionScroll) or
                                composer.changedInstance(coroutineScope) or composer.changed(collapsedHeightPx) or composer.changed(scrollState)
                        var keySlot = composer.rememberedValue()
                        if (keyInvalid || keySlot === empty) {
                            // While expanded, up and down scroll the description itself until its end.
                            keySlot = @DontMemoize { event: KeyEvent ->
                                val step = when (event.key) { Key.DirectionDown -> collapsedHeightPx / 2; Key.DirectionUp -> -collapsedHeightPx / 2; else -> 0 }
                                // The handler returns true only when it scrolls, which consumes
                                // the key press. At either end of the text, or while collapsed, it
                                // returns false and focus moves on as usual.
                                val scrolls = descriptionExpanded.value && step != 0 && event.type == KeyEventType.KeyDown &&
                                        (if (step > 0) descriptionScroll.canScrollForward else descriptionScroll.canScrollBackward)
                                if (scrolls) coroutineScope.launch { descriptionScroll.animateScrollBy(step.toFloat()) }
                                scrolls
                            }
                            composer.updateRememberedValue(keySlot)
                        }
                        val descriptionModifier = descriptionCardModifier.onPreviewKeyEvent(
                                keySlot as (KeyEvent) -> Boolean).tvFocusScale(14.0f, 1.01f).clip(RoundedCornerShape(14.0.dp))
                        val descriptionCopyInvalid = composer.changedInstance(viewModel) or composer.changedInstance(context) or composer.changed(fullDescription)
                        var descriptionCopySlot = composer.rememberedValue()
                        if (descriptionCopyInvalid || descriptionCopySlot === empty) {
                            descriptionCopySlot = @DontMemoize { copyText(context, fullDescription.text) }
                            composer.updateRememberedValue(descriptionCopySlot)
                        }
                        val descriptionCopy = descriptionCopySlot as () -> Unit
                        val descriptionToggleInvalid = composer.changed(descriptionExpanded) or composer.changedInstance(coroutineScope) or
                                composer.changed(descriptionScroll)
                        var descriptionToggleSlot = composer.rememberedValue()
                        if (descriptionToggleInvalid || descriptionToggleSlot === empty) {
                            descriptionToggleSlot = @DontMemoize {
                                descriptionExpanded.value = !descriptionExpanded.value
                                // Collapsing scrolls the description back to the top, so the next
                                // expand starts at the first line.
                                if (!descriptionExpanded.value) coroutineScope.launch { descriptionScroll.scrollTo(0) }
                            }
                            composer.updateRememberedValue(descriptionToggleSlot)
                        }
                        Card(descriptionModifier.combinedClickable(onLongClick = descriptionCopy, onClick = descriptionToggleSlot as () -> Unit)) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(stringResource(R.string.description_title), fontWeight = FontWeight.SemiBold)
                                // Expanded, the text is limited to 220dp of height and scrolls
                                // inside that box. Collapsed, it shows up to 4 lines with an
                                // ellipsis.
                                Text(if (descriptionExpanded.value) fullDescription else shownDescription,
                                        if (descriptionExpanded.value) Modifier.heightIn(max = 220.dp).verticalScroll(descriptionScroll) else Modifier,
                                        maxLines = if (descriptionExpanded.value) Int.MAX_VALUE else 4, overflow = TextOverflow.Ellipsis)
                            }
                        }
                        composer.endReplaceGroup()
                    }
                    var rating: StoreRating? = detailsState(state).ratingSummary
                    if (rating != null) {
                        val average = rating.average
                        // The rating is dropped unless its average lies between 0.1 and 5.0
                        // inclusive. Example: 0.0 is hidden, and a NaN average fails both
                        // comparisons and is hidden too.
                        if (!(0.1f <= average) || !(average <= 5.0f)) {
                            rating = null
                        }
                    } else {
                        rating = null
                    }
                    if (rating == null) {
                        composer.startReplaceGroup(-908236526)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-908236525)
                        val onRatingClick: (() -> Unit)?
                        if (rating.count > 0) {
                            composer.startReplaceGroup(1255537143)
                            val ratingInvalid = composer.changedInstance(navigator) or composer.changedInstance(app)
                            var ratingSlot = composer.rememberedValue()
                            if (ratingInvalid || ratingSlot === empty) {
                                ratingSlot = @DontMemoize { navigator.navigate("app/" + app.packageName + "/reviews") }
                                composer.updateRememberedValue(ratingSlot)
                            }
                            onRatingClick = ratingSlot as () -> Unit
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(1255994734)
                            composer.endReplaceGroup()
                            onRatingClick = null
                        }
                        RatingSummary(rating, onRatingClick)
                        composer.endReplaceGroup()
                    }
                    // Closes the item column opened for the app. The root column stays open until
                    // the end of the function.
                    composer.endNode()
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-1324791154)
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
    }

    @JvmStatic
    fun animatedSize(animation: State<Float>): Float {
        return animation.value
    }

    @JvmStatic
    fun animatedCorner(animation: State<Float>): Float {
        return animation.value
    }

    @JvmStatic
    @Composable
    fun InfoRow(value: String, label: String?, iconRes: Int?, iconDescription: String?,
            defaults: Int) {
        val composer = currentComposer
        val changed = 0
        composer.startReplaceGroup(-383805277)
        val baseDirty = changed or (if (composer.changed(value)) 4 else 2)
        val labelDefault = defaults and 2
        val labelDirty: Int
        var resolvedLabel: String?
        if (labelDefault != 0) {
            // A defaulted slot gets a constant without a changed check, so its argument plays no
            // part in dirty.
            labelDirty = baseDirty or 0x30
            resolvedLabel = label
        } else {
            resolvedLabel = label
            labelDirty = baseDirty or (if (composer.changed(label)) 32 else 16)
        }
        val iconDefault = defaults and 4
        val iconDirty: Int
        var resolvedIcon: Int?
        if (iconDefault != 0) {
            iconDirty = labelDirty or 0x180
            resolvedIcon = iconRes
        } else {
            resolvedIcon = iconRes
            iconDirty = labelDirty or (if (composer.changed(iconRes)) 256 else 128)
        }
        val descriptionDefault = defaults and 8
        val dirty: Int
        var resolvedDescription: String?
        if (descriptionDefault != 0) {
            dirty = iconDirty or 0xc00
            resolvedDescription = iconDescription
        } else {
            resolvedDescription = iconDescription
            dirty = iconDirty or (if (composer.changed(iconDescription)) 2048 else 1024)
        }
        if (composer.shouldExecute(true, dirty and 1)) {
            // The default nulls are applied only inside the executing body. This ordering matters
            // because of how the dirty mask is built above.
            if (labelDefault != 0) {
                resolvedLabel = null
            }
            if (iconDefault != 0) {
                resolvedIcon = null
            }
            if (descriptionDefault != 0) {
                resolvedDescription = null
            }
            val modifier = Modifier
            val rowModifier = modifier.padding(3.0.dp, 7.0.dp)
            // Items sit 6dp apart and are centred vertically, inside 3dp horizontal and 7dp
            // vertical padding.
            val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(6.0.dp), Alignment.CenterVertically)
            val compositeKey = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materialize(rowModifier)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKey = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || !Objects.equals(composer.rememberedValue(), compositeKey)) {
                composer.updateRememberedValue(compositeKey); composer.apply(compositeKey, setCompositeKey)
            }
            Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
            if (resolvedIcon == null) {
                composer.startReplaceGroup(1659796083)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1659796084)
                // The icon is tinted with onSurfaceVariant and uses the description for
                // accessibility. A null description leaves the icon without an accessibility
                // label.
                Icon(painterResource(resolvedIcon), resolvedDescription, modifier.size(19.0.dp),
                        MaterialTheme.colorScheme.onSurfaceVariant)
                composer.endReplaceGroup()
            }
            if (resolvedLabel == null) {
                composer.startReplaceGroup(1660054654)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1660054655)
                val labelFontSize = 14.sp
                Text(resolvedLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = labelFontSize,
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                composer.endReplaceGroup()
            }
            val valueFontSize = 14.sp
            Text(value, fontSize = valueFontSize, overflow = TextOverflow.Ellipsis, maxLines = 1)
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        composer.endReplaceGroup()
    }

    @JvmStatic
    @Composable
    fun RatingBar(stars: Int, count: Long, total: Long) {
        val composer = currentComposer
        val changed = 0
        composer.startReplaceGroup(-594700335)
        val dirty = changed or (if (composer.changed(stars)) 4 else 2) or (if (composer.changed(count)) 32 else 16) or
                (if (composer.changed(total)) 256 else 128)
        if (composer.shouldExecute(true, dirty and 1)) {
            val centerVertically = Alignment.CenterVertically
            val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(8.0.dp), centerVertically)
            val compositeKey = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materialize(Modifier)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKey = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || !Objects.equals(composer.rememberedValue(), compositeKey)) {
                composer.updateRememberedValue(compositeKey); composer.apply(compositeKey, setCompositeKey)
            }
            Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
            val starsText = stars.toString()
            val weight = FontWeight.SemiBold
            Text(starsText, fontSize = 12.sp, fontWeight = weight)
            // The progress lambda captures count and total. It is rebuilt when the total slot
            // (bits 7 to 9) or the count slot (bits 4 to 6) shows a change.
            val progressInvalid = ((dirty and 0x380) == 256) or ((dirty and 0x70) == 32)
            var progressSlot = composer.rememberedValue()
            if (progressInvalid || progressSlot === Composer.Empty) {
                // A total of 0 or less gives an empty bar instead of dividing by zero.
                progressSlot = @DontMemoize { if (total > 0L) count.toFloat() / total else 0.0f }
                composer.updateRememberedValue(progressSlot)
            }
            // The bar takes all the width the star label leaves, with a fixed 6dp height.
            LinearProgressIndicator(progressSlot as () -> Float, LayoutWeightElement(1.0f, true).height(6.0.dp))
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        composer.endReplaceGroup()
    }

    @JvmStatic
    @Composable
    fun RatingSummary(rating: StoreRating, onClick: (() -> Unit)?) {
        val composer = currentComposer
        val changed = 0
        composer.startReplaceGroup(-944739726)
        val dirty = (if (composer.changed(rating)) 4 else 2) or changed or (if (composer.changedInstance(onClick)) 32 else 16)
        if (composer.shouldExecute(true, dirty and 1)) {
            val fiveStars = Pair(5, rating.five)
            val fourStars = Pair(4, rating.four)
            val threeStars = Pair(3, rating.three)
            val twoStars = Pair(2, rating.two)
            val counts = listOf(fiveStars, fourStars, threeStars, twoStars, Pair(1, rating.one))
            var totalVotes = 0L
            for (entry in counts) {
                val votes = entry.second
                // Null star counts count as 0. The bars divide by this sum, which can differ from
                // rating.count shown in the text.
                totalVotes += votes ?: 0L
            }
            val cardModifier = Modifier.fillMaxWidth(1.0f)
            val summaryModifier: Modifier
            if (onClick != null) {
                composer.startReplaceGroup(179945285)
                // Only a clickable card gets the TV focus scale and the clickable modifier.
                // Otherwise the card is only clipped.
                summaryModifier = cardModifier.tvFocusScale(14.0f, 1.01f).clip(
                        RoundedCornerShape(14.0.dp)).clickable(onClick = onClick)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(180178808)
                composer.endReplaceGroup()
                summaryModifier = cardModifier.clip(RoundedCornerShape(14.0.dp))
            }
            Card(summaryModifier) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Locale.ROOT always gives a dot separator. Example: 4.36 shows as "4.4".
                        Text(String.format(Locale.ROOT, "%.1f", rating.average), fontSize = 36.sp, fontWeight = FontWeight.Bold)
                        Text(stringResource(R.string.rating_votes, rating.count), fontSize = 12.sp)
                        Text(rating.sourceName, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Column(Modifier.weight(1.0f)) {
                        // The bars run in list order, so 5 stars is on top.
                        for ((stars, votes) in counts) RatingBar(stars, votes ?: 0L, totalVotes)
                    }
                }
            }
        } else {
            composer.skipToGroupEnd()
        }
        composer.endReplaceGroup()
    }

    @JvmStatic
    @Composable
    fun SourceButton(version: AppResult, selected: Boolean, exclusive: Boolean, onClick: () -> Unit, modifier: Modifier) {
        val composer = currentComposer
        val changed = 0
        composer.startReplaceGroup(-1566002039)
        val dirty = changed or (if (composer.changed(version)) 4 else 2) or (if (composer.changed(selected)) 32 else 16) or
                (if (composer.changed(exclusive)) 256 else 128) or (if (composer.changedInstance(onClick)) 2048 else 1024) or
                (if (composer.changed(modifier)) 16384 else 8192)
        if (composer.shouldExecute(true, dirty and 1)) {
            var focusedSlot = composer.rememberedValue()
            if (focusedSlot === Composer.Empty) {
                focusedSlot = mutableStateOf(false)
                composer.updateRememberedValue(focusedSlot)
            }
            val focused = focusedSlot as MutableState<Boolean>
            var containerColor: Color
            if (selected) {
                composer.startReplaceGroup(-1689396550)
                composer.endReplaceGroup()
                // A selected button gets a fixed ARGB colour. Focus, handled below, overrides both
                // this and the unselected colour.
                containerColor = Color(4280494128L)
            } else {
                composer.startReplaceGroup(-1689394723)
                containerColor = MaterialTheme.colorScheme.surfaceVariant
                composer.endReplaceGroup()
            }
            if (focused.value) {
                composer.startReplaceGroup(-1689386914)
                containerColor = MaterialTheme.colorScheme.primary
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1689384682)
                composer.endReplaceGroup()
            }
            // Colour changes animate over 150ms, so moving focus across the grid fades the
            // highlight.
            val animatedColor = animateColorAsState(containerColor, tween(150), label = "sourceButtonContainer")
            // The content colour follows the animated background. Example: when luminance is above
            // 0.5, the text turns black.
            val contentColor = if (animatedColor.value.luminance() > 0.5f) Color.Black else Color.White
            // The focus callback writes the focused flag that is remembered per button. The passed
            // modifier supplies the row weight from the grid.
            Card(onClick, modifier.onFocusChanged { focused.value = it.isFocused },
                    colors = CardDefaults.cardColors(containerColor = animatedColor.value, contentColor = contentColor)) {
                Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                    Text(version.sourceName, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(version.versionName, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    if (exclusive) Text(stringResource(R.string.source_exclusive), fontSize = 11.sp)
                }
            }
        } else {
            composer.skipToGroupEnd()
        }
        composer.endReplaceGroup()
    }

    @JvmStatic
    @Composable
    fun SourceVersionsGrid(versions: List<*>, selectedSource: String, selectedPackage: String, onSelect: (AppResult) -> Unit) {
        val composer = currentComposer
        val changed = 0
        composer.startReplaceGroup(-508904130)
        val dirty = changed or (if (composer.changed(versions)) 4 else 2) or (if (composer.changed(selectedSource)) 32 else 16) or
                (if (composer.changed(selectedPackage)) 256 else 128) or (if (composer.changedInstance(onSelect)) 2048 else 1024)
        if (composer.shouldExecute(true, dirty and 1)) {
            // The column count is the number of builds clamped to 1 through 4, so two builds give
            // two columns, and any number from four up gives four.
            val columns = versions.size.coerceIn(1, 4)
            val titleArrangement = Arrangement.spacedBy(7.0.dp)
            val start = Alignment.Start
            val columnPolicy = columnMeasurePolicy(titleArrangement, start)
            val compositeKey = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val modifier = Modifier
            val materialized = composer.materialize(modifier)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
            val setLocalMap = ComposeUiNode.SetResolvedCompositionLocals
            Updater<ComposeUiNode>(composer).set(localMap, setLocalMap)
            val setCompositeKey = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || !Objects.equals(composer.rememberedValue(), compositeKey)) {
                composer.updateRememberedValue(compositeKey); composer.apply(compositeKey, setCompositeKey)
            }
            val setModifier = ComposeUiNode.SetModifier
            Updater<ComposeUiNode>(composer).set(materialized, setModifier)
            Text(stringResource(R.string.source_versions_title), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            val gridModifier = modifier.fillMaxWidth(1.0f).padding(4.0.dp, 4.0.dp)
            val gridPolicy = columnMeasurePolicy(Arrangement.spacedBy(8.0.dp), start)
            val gridKey = composer.compoundKeyHash
            val gridLocalMap = composer.currentCompositionLocalMap
            val gridMaterialized = composer.materialize(gridModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(gridPolicy, setMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(gridLocalMap, setLocalMap)
            if (composer.inserting || !Objects.equals(composer.rememberedValue(), gridKey)) {
                composer.updateRememberedValue(gridKey); composer.apply(gridKey, setCompositeKey)
            }
            Updater<ComposeUiNode>(composer).set(gridMaterialized, setModifier)
            composer.startReplaceGroup(1968735360)
            // columns is at least 1, so the rows below are never empty.
            val rows: ArrayList<Any?>
            // Lists with index access are split by index into rows. Other lists are chunked
            // through a sequence, and both paths produce the same rows.
            if (versions is RandomAccess) {
                val size = versions.size
                // Example: 6 builds in 4 columns give 1 full row and 1 partial row, so the row
                // list is created with capacity 2.
                val fullRows = size / columns
                val partialRow = if (size % columns == 0) 0 else 1
                rows = ArrayList(fullRows + partialRow)
                var index = 0
                // The index >= 0 test stops the loop if adding columns overflows Int. Example: at
                // index 4 of 6, rowSize is 2, then index 8 ends the loop.
                while (index >= 0 && index < size) {
                    var rowSize = size - index
                    if (columns <= rowSize) {
                        rowSize = columns
                    }
                    val row = ArrayList<Any?>(rowSize)
                    for (offset in 0 until rowSize) {
                        row.add(versions[offset + index])
                    }
                    rows.add(row)
                    index += columns
                }
            } else {
                rows = ArrayList()
                val iterator = versions.iterator()
                val chunks: Iterator<*>
                if (!iterator.hasNext()) {
                    // An empty list gives no rows, so only the title and an empty grid column are
                    // emitted.
                    chunks = emptyList<List<*>>().iterator()
                } else {
                    chunks = iterator.asSequence().chunked(columns).iterator()
                }
                while (chunks.hasNext()) {
                    rows.add(chunks.next() as List<*>)
                }
            }
            val rowCount = rows.size
            var rowIndex = 0
            while (rowIndex < rowCount) {
                val rowItem = rows[rowIndex]
                rowIndex++
                val row = rowItem as List<*>
                val rowModifier = modifier.fillMaxWidth(1.0f)
                val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(8.0.dp), Alignment.Top)
                val rowKey = composer.compoundKeyHash
                val rowLocalMap = composer.currentCompositionLocalMap
                val rowMaterialized = composer.materialize(rowModifier)
                val rowConstructor = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(rowConstructor)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                val rowSetCompositeKey = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || !Objects.equals(composer.rememberedValue(), rowKey)) {
                    composer.updateRememberedValue(rowKey); composer.apply(rowKey, rowSetCompositeKey)
                }
                Updater<ComposeUiNode>(composer).set(rowMaterialized, ComposeUiNode.SetModifier)
                // The button group and the spacer group use fixed keys and are opened once per
                // row, between that row's node calls.
                composer.startReplaceGroup(129954399)
                for (version in row as List<AppResult>) {
                    // A button is selected only when both the source id and the package match the
                    // current route. The same source with a different package is not selected.
                    val selected = Objects.equals(version.sourceId, selectedSource) && Objects.equals(version.packageName, selectedPackage)
                    // An Appteka build is exclusive when no other source offers the same version.
                    val exclusive: Boolean
                    if (Objects.equals(version.sourceId, "appteka")) {
                        // Builds a list of every build not from the "appteka" source, for each
                        // "appteka" build in the row. The work therefore grows with the square of
                        // the list size.
                        val others = ArrayList<Any?>()
                        val iterator = versions.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (!Objects.equals((item as AppResult).sourceId, "appteka")) {
                                others.add(item)
                            }
                        }
                        var found = false
                        if (!others.isEmpty()) {
                            val othersSize = others.size
                            var otherIndex = 0
                            while (otherIndex < othersSize) {
                                val other = others[otherIndex]
                                otherIndex++
                                if (normalizedVersionKey(other as AppResult) == normalizedVersionKey(version)) {
                                    found = true
                                    break
                                }
                            }
                        }
                        exclusive = !found
                    } else {
                        exclusive = false
                    }
                    // The click lambda is rebuilt when onSelect's check came out true (0x1c00 ==
                    // 2048) or composer.changedInstance(version) holds.
                    val clickInvalid = ((dirty and 0x1c00) == 2048) or composer.changedInstance(version)
                    var clickSlot = composer.rememberedValue()
                    if (clickInvalid || clickSlot === Composer.Empty) {
                        clickSlot = @DontMemoize { onSelect(version) }
                        composer.updateRememberedValue(clickSlot)
                    }
                    // Each button gets weight 1, as do the spacers below, so every cell in a row
                    // has the same width.
                    SourceButton(version, selected, exclusive, clickSlot as () -> Unit, LayoutWeightElement(1.0f, true))
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(129990786)
                // A short row is padded with spacer cells up to columns. Example: a row of 2 in 4
                // columns gets 2 fillers.
                val emptyCells = columns - row.size
                for (cell in 0 until emptyCells) {
                    Spacer(LayoutWeightElement(1.0f, true))
                }
                composer.endReplaceGroup()
                composer.endNode()
            }
            // Closes the per-row loop group, then the grid column, then the title column, in
            // reverse order of opening.
            composer.endReplaceGroup()
            composer.endNode()
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        composer.endReplaceGroup()
    }
}
