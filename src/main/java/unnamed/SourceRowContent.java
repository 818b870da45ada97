/*
 * Adapts one source's name and enabled state to the four-argument composable lambda that a card
 * uses to draw that source's row.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/** A source's row content in its card. */
final class SourceRowContent implements Function4<Object, Boolean, Composer, Integer, Unit> {
    private final String name;
    private final MutableState enabled;

    SourceRowContent(String name, MutableState enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public Unit invoke(Object scope, Boolean focused, Composer composer, Integer changed) {
        // The state is read on each invocation, so a toggle shows on the next recomposition; the
        // scope and incoming changed bits go unused and 0 is passed on.
        SettingsScreenKt.SourceRow(name, (Boolean) enabled.getValue(), focused, composer, 0);
        return Unit.INSTANCE;
    }
}
