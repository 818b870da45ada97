/*
 * Each class is a small function object that keeps the state it was built with. When invoked, it
 * either forwards to one composable or flips one MutableState. The click, options, confirm and
 * dismiss objects share the same states. SettingsOptions writes the picked value into textValue,
 * and ConfirmButtonContent reads it, saves it and copies it into value. The dialog closes through
 * dialogVisible. The restart classes call their composable again with the arguments they captured
 * and the stored change mask with its low bit set.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.navigation.NavHostController;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

// The settings screen's handlers and the composable lambdas its compiled code builds, each handing
// on to the screen's composables (SettingsScreen.kt) with the composer it is given.

/** A settings item's click: a switch flips through the writer, a choice opens its dialog. */
final class ClickHandler implements Function0<Unit> {
    private final SettingsEntry entry;
    /**
     * Receives the new value for a SWITCH. This handler never sets value itself, so the shown
     * state changes only if this callback writes it back.
     */
    private final Function1 onValueChange;
    private final MutableState value;
    private final MutableState dialogVisible;

    ClickHandler(SettingsEntry entry, Function1 onValueChange, MutableState value, MutableState dialogVisible, byte kind,
            boolean unused) {
        this.entry = entry;
        this.onValueChange = onValueChange;
        this.value = value;
        this.dialogVisible = dialogVisible;
    }

    @Override
    public Unit invoke() {
        // value must hold a non-null Boolean here, or the unboxing cast throws. Example: a held
        // true passes false to onValueChange.
        if (entry.kind == ItemKind.SWITCH) {
            onValueChange.invoke(!(Boolean) value.getValue());
        } else {
            // Every kind other than SWITCH only opens the dialog, and nothing is stored until the
            // dialog's confirm button runs.
            dialogVisible.setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}

/** Hides a settings dialog. */
final class DismissHandler implements Function0<Unit> {
    private final MutableState dialogVisible;

    DismissHandler(MutableState dialogVisible, byte kind) {
        this.dialogVisible = dialogVisible;
    }

    @Override
    public Unit invoke() {
        // Only closes the dialog and writes nothing to preferences, so a pick that was not
        // confirmed is not saved.
        dialogVisible.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}

/** A choice dialog's confirm button: stores the chosen value under the entry's key and closes. */
final class ConfirmButtonContent implements Function2<Composer, Integer, Unit> {
    private final SettingsEntry entry;
    private final SharedPreferences preferences;
    private final SnapshotStateList selection;
    private final MutableState textValue;
    private final MutableState value;
    private final MutableState dialogVisible;

    ConfirmButtonContent(SettingsEntry entry, SharedPreferences preferences, SnapshotStateList selection,
            MutableState textValue, MutableState value, MutableState dialogVisible) {
        this.entry = entry;
        this.preferences = preferences;
        this.selection = selection;
        this.textValue = textValue;
        this.value = value;
        this.dialogVisible = dialogVisible;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // A new click lambda is built on each composition. It captures this object's states and
        // reads textValue only when the button is clicked.
        SettingsScreenKt.ConfirmButton(() -> {
            // A null choice stores nothing but still closes the dialog. apply writes the
            // preferences file in the background, while later reads in this process already see
            // the new string.
            String chosen = (String) textValue.getValue();
            if (chosen != null) {
                preferences.edit().putString(entry.key, chosen).apply();
                // Copies the saved string into value so the item's summary line updates without
                // re-reading preferences.
                value.setValue(chosen);
            }
            dialogVisible.setValue(Boolean.FALSE);
            return Unit.INSTANCE;
        }, composer, 0);
        return Unit.INSTANCE;
    }
}

/** With a change mask: SettingsItem run again (its restart); without: a settings dialog's title. */
final class SettingsItemLambda implements Function2<Composer, Integer, Unit> {
    private final SettingsEntry entry;
    /**
     * A null marks the title form. Any int, including 0, marks the restart form, which is why the
     * field is a boxed Integer.
     */
    private final Integer changed;

    SettingsItemLambda(SettingsEntry entry) {
        this.entry = entry;
        this.changed = null;
    }

    SettingsItemLambda(SettingsEntry entry, int changed) {
        this.entry = entry;
        this.changed = changed;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        if (changed != null) {
            // Compose treats the low bit of a change mask as a forced recomposition, so the rerun
            // composes SettingsItem's body even when its arguments are unchanged. Example: a
            // stored mask of 6 is passed on as updateChangedFlags(7).
            StoreUiHelpers.SettingsItem(entry, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        } else {
            SettingsScreenKt.SettingsTitle(entry, composer, 0);
        }
        return Unit.INSTANCE;
    }
}

/** A choice dialog's options. */
final class SettingsOptionsContent implements Function2<Composer, Integer, Unit> {
    private final SettingsEntry entry;
    private final MutableState textValue;

    SettingsOptionsContent(SettingsEntry entry, SnapshotStateList selection, MutableState textValue, byte kind) {
        this.entry = entry;
        this.textValue = textValue;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // textValue is the same state that ConfirmButtonContent reads, so the option picked here
        // is what the confirm button saves.
        SettingsScreenKt.SettingsOptions(entry, textValue, composer, 0);
        return Unit.INSTANCE;
    }
}

/** A link row's content in its card. */
final class ChannelRowContent implements Function4<Object, Boolean, Composer, Integer, Unit> {
    private final String title;
    private final String subtitle;

    ChannelRowContent(String title, String subtitle, byte kind) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public Unit invoke(Object scope, Boolean focused, Composer composer, Integer changed) {
        // The card scope is not used. focused is handed on so the row's colour follows the card's
        // focus.
        SettingsScreenKt.ChannelRowBody(title, subtitle, focused, composer, 0);
        return Unit.INSTANCE;
    }
}

/** ChannelRow run again (its restart). */
final class ChannelRowRestart implements Function2<Composer, Integer, Unit> {
    private final String title;
    private final String subtitle;
    private final Function0 onClick;
    private final int changed;

    ChannelRowRestart(String title, String subtitle, Function0 onClick, int changed, byte kind) {
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        // Same rerun as SettingsItemLambda: the stored mask with its low bit set, and every other
        // argument as it was captured when this object was built.
        StoreUiHelpers.ChannelRow(title, subtitle, onClick, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}

/** The settings screen's top bar. */
final class SettingsTopBarContent implements Function2<Composer, Integer, Unit> {
    SettingsTopBarContent(NavHostController host, Activity activity, byte kind) {
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        SettingsScreenKt.SettingsTopBar(composer, 0);
        return Unit.INSTANCE;
    }
}

/** The settings screen's body. */
final class InstallerScreenService implements Function3<PaddingValues, Composer, Integer, Unit> {
    private final NavHostController host;
    private final List entries;

    InstallerScreenService(NavHostController host, List entries, byte kind) {
        this.host = host;
        this.entries = entries;
    }

    @Override
    public Unit invoke(PaddingValues padding, Composer composer, Integer changed) {
        // The Scaffold's inner padding goes to SettingsList, which applies it outside its scroll.
        SettingsScreenKt.SettingsList(host, entries, padding, composer, 0);
        return Unit.INSTANCE;
    }
}

/** InstallerSettingsScreen run again (its restart). */
final class InstallerSettingsScreenRestart implements Function2<Composer, Integer, Unit> {
    private final NavHostController host;
    private final int changed;

    InstallerSettingsScreenRestart(NavHostController host, int changed, byte kind) {
        this.host = host;
        this.changed = changed;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        // Reruns the screen with the captured host and the stored mask, its low bit set.
        StoreUiHelpers.InstallerSettingsScreen(host, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}

/** A choice's label, for the item's summary. */
final class OptionLabel implements Function1<Object, Object> {
    OptionLabel(byte kind) {
    }

    @Override
    public Object invoke(Object option) {
        // Throws ClassCastException for anything other than an ItemOption.
        return ((ItemOption) option).label;
    }
}

/** TvScaleCard run again (its restart). */
final class TvScaleCardUpdate implements Function2<Composer, Integer, Unit> {
    private final Function0 onClick;
    private final androidx.compose.ui.Modifier modifier;
    private final boolean enabled;
    private final androidx.compose.ui.graphics.Shape shape;
    private final float scaleOnFocus;
    private final androidx.compose.runtime.internal.ComposableLambda content;
    private final int changed;
    private final int defaults;

    TvScaleCardUpdate(Function0 onClick, androidx.compose.ui.Modifier modifier, boolean enabled,
            androidx.compose.ui.graphics.Shape shape, float scaleOnFocus,
            androidx.compose.runtime.internal.ComposableLambda content, int changed, int defaults) {
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.shape = shape;
        this.scaleOnFocus = scaleOnFocus;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        // defaults is handed on unchanged, so parameters that took their defaults in the first
        // call take them again in the rerun.
        TvControlsKt.TvScaleCard(onClick, modifier, enabled, shape, scaleOnFocus, content, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }
}

/** TvSwitch run again (its restart). */
final class TvSwitchUpdate implements Function2<Composer, Integer, Unit> {
    private final boolean checked;
    private final androidx.compose.ui.Modifier modifier;
    private final androidx.compose.ui.graphics.Shape shape;
    private final int changed;
    private final int defaults;

    TvSwitchUpdate(boolean checked, androidx.compose.ui.Modifier modifier, androidx.compose.ui.graphics.Shape shape,
            int changed, int defaults) {
        this.checked = checked;
        this.modifier = modifier;
        this.shape = shape;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        // Same rerun pattern as TvScaleCardUpdate, with the captured checked value and the default
        // mask unchanged.
        TvControlsKt.TvSwitch(checked, modifier, shape, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                defaults);
        return Unit.INSTANCE;
    }
}
