/*
 * Builds a Compose settings screen for the store and reads per-source enable flags from
 * SharedPreferences. SettingsItem loads one entry's stored value from the "settings" preferences
 * into remembered state, shows it as a card with a summary line, and opens an alert dialog for
 * editing; the card, its writer and the dialog all share that same value state.
 * InstallerSettingsScreen builds four entries and hands them, with the navigation host, to a
 * scaffold body. ChannelRow is a smaller clickable card. Each composable opens a restart group,
 * skips its body when nothing it depends on changed, and registers a lambda that re-runs it with
 * the same arguments.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.navigation.NavHostController;

import com.greenline.store.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

/** The settings screen: its items, the row that opens the sources, and the screen itself. */
public abstract class StoreUiHelpers {
    public static final void SettingsItem(SettingsEntry entry, Composer composer, int changed) {
        Integer descriptionRes = entry.descriptionRes;
        ItemKind kind = entry.kind;
        String defaultValue = entry.defaultValue;
        Object initialValue = defaultValue;
        composer.startRestartGroup(-1443594562);
        // The entry's change bit is 4 when the composer sees a new entry and 2 when it is the
        // same; the caller's own bits are OR-ed in.
        int dirty = changed | (composer.changed(entry) ? 4 : 2);
        // The body is skipped only when the entry is unchanged and the composer does not force a
        // run; otherwise every remembered value below is checked again.
        if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Dialog visibility is remembered across recompositions and starts hidden; the row's
            // click handler and the dismiss handler both write to this same state.
            Object rememberedVisible = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (rememberedVisible == empty) {
                rememberedVisible = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(rememberedVisible);
            }
            MutableState dialogVisible = (MutableState) rememberedVisible;
            Object rememberedValue = composer.rememberedValue();
            ItemKind switchKind = ItemKind.SWITCH;
            // The stored value is read only when the state is first created, so later outside
            // writes to the preferences are not picked up here; the writer updates the state
            // directly instead.
            if (rememberedValue == empty) {
                String key = entry.key;
                if (kind == switchKind) {
                    // A switch stores a boolean, and its default comes from parsing the entry's
                    // text default, so "true" gives true and any other text gives false; the state
                    // then holds a Boolean rather than a String.
                    initialValue = sharedPreferences.getBoolean(key, Boolean.parseBoolean(defaultValue));
                } else {
                    String string = sharedPreferences.getString(key, defaultValue);
                    // If getString returns null, the entry's text default stays as the initial
                    // value.
                    if (string != null) {
                        initialValue = string;
                    }
                }
                rememberedValue = SnapshotStateKt.mutableStateOf(initialValue, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState value = (MutableState) rememberedValue;
            String summary;
            // A non-zero description resource always wins; without one, a switch shows an empty
            // summary and any other kind lists its selected option labels.
            if (descriptionRes != null && descriptionRes.intValue() != 0) {
                composer.startReplaceGroup(-617470956);
                summary = StringResources_androidKt.stringResource(descriptionRes, composer, 0);
                composer.endReplaceGroup();
            } else if (kind != switchKind) {
                composer.startReplaceGroup(-617371539);
                Object current = value.getValue();
                String stored = current instanceof String ? (String) current : null;
                // Multi-select values are stored as a ';'-separated list.
                Iterable parts = StringsKt.split(stored == null ? "" : stored, new String[]{";"}, false, 0);
                ArrayList nonEmpty = new ArrayList<>();
                for (Object part : parts) {
                    if (((String) part).length() > 0) {
                        nonEmpty.add(part);
                    }
                }
                // As a set, the selection ignores duplicates, and matching below follows the order
                // of the entry's options, not the order in which values were stored.
                Set selected = CollectionsKt.toSet(nonEmpty);
                Iterable options = entry.options;
                ArrayList chosen;
                if (options != null) {
                    chosen = new ArrayList<>();
                    for (Object option : options) {
                        if (selected.contains(((ItemOption) option).value)) {
                            chosen.add(option);
                        }
                    }
                } else {
                    chosen = null;
                }
                // An entry without options gets a null summary here, which is turned into an empty
                // string below.
                if (chosen == null) {
                    composer.startReplaceGroup(-617022108);
                    composer.endReplaceGroup();
                    summary = null;
                } else {
                    composer.startReplaceGroup(-19903939);
                    Object labelMapper = composer.rememberedValue();
                    if (labelMapper == empty) {
                        // The label mapper is created once and reused, so joinToString always
                        // receives the same function instance.
                        labelMapper = new OptionLabel((byte) 5);
                        composer.updateRememberedValue(labelMapper);
                    }
                    // A negative limit means no truncation, so the "..." marker never appears; two
                    // matched options give "A, B", and none give "".
                    summary = CollectionsKt.joinToString(chosen, ", ", "", "", -1, "...", (Function1) labelMapper);
                    composer.endReplaceGroup();
                }
                if (summary == null) {
                    summary = "";
                }
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-616974400);
                composer.endReplaceGroup();
                summary = "";
            }
            boolean prefsChanged = composer.changedInstance(sharedPreferences);
            // These are the entry's two change bits, so entryFlags == 4 means the entry itself
            // changed in this composition.
            int entryFlags = dirty & 0xe;
            boolean writerChanged = prefsChanged | entryFlags == 4 | composer.changedInstance(context);
            Object rememberedWriter = composer.rememberedValue();
            // The writer is rebuilt whenever the preferences object, the entry or the context
            // changes, so it never saves under a stale key or file.
            if (writerChanged || rememberedWriter == empty) {
                rememberedWriter = new PreferenceWriter(sharedPreferences, entry, context, value, (byte) 14);
                composer.updateRememberedValue(rememberedWriter);
            }
            Function1 onValueChange = (Function1) rememberedWriter;
            // The click handler captures the writer, so it must be rebuilt whenever the writer is
            // replaced or the entry changes.
            boolean clickChanged = entryFlags == 4 | composer.changed(onValueChange);
            Object rememberedClick = composer.rememberedValue();
            if (clickChanged || rememberedClick == empty) {
                rememberedClick = new ClickHandler(entry, onValueChange, value, dialogVisible, (byte) 8, false);
                composer.updateRememberedValue(rememberedClick);
            }
            // The row content is given the entry, the computed summary and the live value state,
            // so it redraws when the value changes; the card scales to 1.02 on focus.
            TvControlsKt.TvScaleCard((Function0) rememberedClick,
                    androidx.compose.foundation.layout.c.g(
                            SizeKt.fillMaxWidth(Modifier.Companion, 1.0F), 72.0F, 0.0F, 2),
                    false, null, 1.02F,
                    ComposableLambdaKt.rememberComposableLambda(1038327223, true,
                            new SettingsRowContent(entry, summary, value, (byte) 1), composer, 54),
                    composer, 221232, 12);
            // The dialog is composed only while the visibility flag is set; when it closes, its
            // group is dropped along with the state remembered inside it.
            if ((Boolean) dialogVisible.getValue()) {
                composer.startReplaceGroup(-614182445);
                Object rememberedSelection = composer.rememberedValue();
                // Because it is remembered inside the dialog's group, the selection is seeded
                // again from the current stored value each time the dialog opens, using the same
                // ';' split as the summary.
                if (rememberedSelection == empty) {
                    SnapshotStateList newSelection = new SnapshotStateList();
                    rememberedSelection = newSelection;
                    Object current = value.getValue();
                    String stored = current instanceof String ? (String) current : null;
                    Iterable parts = StringsKt.split(stored == null ? "" : stored, new String[]{";"}, false, 0);
                    ArrayList nonEmpty = new ArrayList<>();
                    for (Object part : parts) {
                        if (((String) part).length() > 0) {
                            nonEmpty.add(part);
                        }
                    }
                    newSelection.addAll(nonEmpty);
                    composer.updateRememberedValue(rememberedSelection);
                }
                SnapshotStateList selection = (SnapshotStateList) rememberedSelection;
                Object rememberedText = composer.rememberedValue();
                if (rememberedText == empty) {
                    Object current = value.getValue();
                    // For a switch the value is a Boolean, so the text state starts as null.
                    rememberedText = SnapshotStateKt.mutableStateOf(current instanceof String ? (String) current : null, SnapshotStateKt.structuralEqualityPolicy());
                    composer.updateRememberedValue(rememberedText);
                }
                MutableState textValue = (MutableState) rememberedText;
                ColorScheme colorScheme = MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable);
                long containerColor = SchemeColors.dialogContainerColor(colorScheme);
                long titleColor = SchemeColors.dialogTitleColor(colorScheme);
                long textColor = SchemeColors.dialogTextColor(colorScheme);
                Object rememberedDismiss = composer.rememberedValue();
                if (rememberedDismiss == empty) {
                    // The dismiss handler captures only the visibility state, so it is created
                    // once and never rebuilt.
                    rememberedDismiss = new DismissHandler(dialogVisible, (byte) 14);
                    composer.updateRememberedValue(rememberedDismiss);
                }
                // The confirm content receives the preferences, the working selection and text,
                // the shared value and the visibility flag, so confirming can save, update the row
                // and close the dialog in one step.
                Dialogs.alertDialog((Function0) rememberedDismiss,
                        (Function2) ComposableLambdaKt.rememberComposableLambda(-223637935, true,
                                new ConfirmButtonContent(entry, sharedPreferences, selection, textValue, value,
                                        dialogVisible), composer, 54),
                        null, null,
                        (Function2) ComposableLambdaKt.rememberComposableLambda(836448461, true, new SettingsItemLambda(entry), composer, 54),
                        (Function2) ComposableLambdaKt.rememberComposableLambda(-2119755412, true,
                                new SettingsOptionsContent(entry, selection, textValue, (byte) 11), composer, 54),
                        containerColor, titleColor, textColor, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-607892700);
                composer.endReplaceGroup();
            }
        } else {
            composer.skipToGroupEnd();
        }
        // The restart lambda re-runs this item with the same entry and caller bits when state it
        // read changes.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new SettingsItemLambda(entry, changed));
        }
    }

    public static final void ChannelRow(String title, String subtitle, Function0 onClick, Composer composer,
            int changed) {
        composer.startRestartGroup(1090679057);
        // Each parameter gets its own pair of bits: 4/2 for the title, 32/16 for the subtitle,
        // 256/128 for the icon resource and 2048/1024 for the click handler.
        int dirty = changed | (composer.changed(title) ? 4 : 2) | (composer.changed(subtitle) ? 32 : 16)
                | (composer.changed(R.drawable.ic_tv_24px) ? 256 : 128)
                | (composer.changedInstance(onClick) ? 2048 : 1024);
        // When all four parameters are unchanged, the masked bits equal 2 + 16 + 128 + 1024 = 1170
        // and the body is skipped unless the composer forces a run.
        if (composer.shouldExecute((dirty & 0x493) != 1170, dirty & 1)) {
            TvControlsKt.TvScaleCard(onClick, SizeKt.fillMaxWidth(Modifier.Companion, 1.0F),
                    false, null, 1.01F,
                    ComposableLambdaKt.rememberComposableLambda(-1578819766, true, new ChannelRowContent(title, subtitle, (byte) 1),
                            composer, 54),
                    composer, dirty >> 9 & 0xe | 0x36030, 12);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart lambda keeps the title, subtitle, handler and caller bits so the row can
            // be recomposed on its own.
            scope.updateScope(new ChannelRowRestart(title, subtitle, onClick, changed, (byte) 12));
        }
    }

    public static final void InstallerSettingsScreen(NavHostController host, Composer composer,
            int changed) {
        composer.startRestartGroup(-1303079771);
        int dirty = changed | (composer.changedInstance(host) ? 4 : 2);
        if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            // The context is used both for option labels and, below, for the activity passed to
            // the top bar.
            Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            Integer installerDescription = R.string.settings_installer_description;
            String sessionLabel = context.getString(R.string.installer_session_label);
            // The stored values "session" and "intent" are what SettingsItem matches against the
            // saved ';'-separated selection; the labels are only shown.
            ItemOption sessionOption = new ItemOption(sessionLabel, "session");
            String externalLabel = context.getString(R.string.installer_external_label);
            List installerOptions =
                    CollectionsKt.listOf(new ItemOption[]{sessionOption, new ItemOption(externalLabel, "intent")});
            ItemKind selectKind = ItemKind.SELECT;
            // The installer type is a select entry that defaults to "session" when nothing has
            // been saved yet.
            SettingsEntry installerType = new SettingsEntry("installer_type", R.string.settings_installer_title,
                    installerDescription, R.drawable.apk_install_24px, selectKind, "session", installerOptions);
            Integer checkAllDescription = R.string.settings_updates_check_all_description;
            ItemKind switchKind = ItemKind.SWITCH;
            // The three switch entries default to "true", so each feature counts as on until the
            // user turns it off.
            SettingsEntry checkAll = new SettingsEntry("updates_check_all", R.string.settings_updates_check_all_title,
                    checkAllDescription, R.drawable.ic_arrow_shape_up_stack_2_24px, switchKind, "true", null);
            Integer backgroundDescription = R.string.settings_background_updates_description;
            SettingsEntry backgroundUpdates = new SettingsEntry("background_updates",
                    R.string.settings_background_updates_title, backgroundDescription, R.drawable.ic_update_24px,
                    switchKind, "true", null);
            Integer channelDescription = R.string.settings_launcher_channel_description;
            // The list is rebuilt on every composition that runs this body; its order is the order
            // handed to the scaffold body.
            List entries = CollectionsKt.listOf(new SettingsEntry[]{installerType, checkAll, backgroundUpdates,
                    new SettingsEntry("launcher_recommendations_channel", R.string.settings_launcher_channel_title,
                            channelDescription, R.drawable.ic_tv_24px, switchKind, "true", null)});
            // When the context is not an Activity, the top bar receives null.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            long backgroundColor = SchemeColors.background(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable));
            // The scaffold gets the top bar, the scheme's background colour, and a body lambda
            // that receives the host and the entry list.
            Scaffolds.scaffold(null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-1666976407, true,
                            new SettingsTopBarContent(host, activity, (byte) 0), composer, 54),
                    null, null, null, 0, backgroundColor, 0L, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(-1902197452, true,
                            new InstallerScreenService(host, entries, (byte) 3), composer, 54),
                    composer, 0, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart lambda re-runs the screen with the same host and caller bits.
            scope.updateScope(new InstallerSettingsScreenRestart(host, changed, (byte) 3));
        }
    }

    public static boolean isSourceEnabled(Context context, String id) {
        // Source flags live in their own "store_sources" preferences file, separate from the
        // "settings" file used by SettingsItem.
        SharedPreferences sharedPreferences = context.getSharedPreferences("store_sources", Context.MODE_PRIVATE);
        // For an id of "main", the key becomes "source_main_enabled".
        String key = "source_" + id + "_enabled";
        SourceSetting sourceConfig = StoreSources.findById(id);
        // A saved flag wins; otherwise the source's own default is used, and an id that
        // StoreSources cannot find counts as disabled.
        return sharedPreferences.getBoolean(key, sourceConfig != null ? sourceConfig.enabledByDefault : false);
    }

}
