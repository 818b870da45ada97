/*
 * A Compose content object that renders AppRoot with the stored activity and start route whenever
 * Compose invokes it.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import dev.prinevan.openstore.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The content MainActivity hands to its ComposeView: kind 0 is the whole app at a start route. */
public final class AppContent implements Function2<Composer, Integer, Unit> {
    public final MainActivity activity;
    public final String route;
    public final byte kind;

    public AppContent(MainActivity activity, String route, byte kind) {
        this.activity = activity;
        this.route = route;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // The composer Compose passes in is handed on, so AppRoot composes inside the view's own
        // composition.
        AppRootKt.AppRoot(activity, route, composer, 0);
        return Unit.INSTANCE;
    }
}
