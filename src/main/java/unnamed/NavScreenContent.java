package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * The content of one route of the navigation graph: kind 0 search, 1 search/{query}, 2 app
 * details, 3 reviews, 4 updates, 5 settings, 6 sources. Each hands its route's arguments to its
 * screen; a screen that is not built yet shows nothing.
 */
public final class NavScreenContent implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public final NavHostController host;
    public final int kind;

    public NavScreenContent(NavHostController host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public Unit invoke(AnimatedContentScope scope, NavBackStackEntry entry, Composer composer, Integer changed) {
        if (kind == 4) UpdatesScreenKt.UpdatesScreen(host, composer, 0);
        if (kind == 3) {
            android.os.Bundle arguments = entry.getArguments();
            ReviewsScreenKt.ReviewsScreen(arguments != null ? arguments.getString("packageName", "") : "", composer, 0);
        }
        return Unit.INSTANCE;
    }
}
