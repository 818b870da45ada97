/*
 * Forwards to navigation-compose's composable with no deep links and null transitions. The untyped
 * content is cast to the Function4 that call takes, so content must be such a lambda, like
 * NavScreenContent; anything else throws ClassCastException when it is cast.
 */
package unnamed;

import androidx.navigation.NamedNavArgument;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.compose.NavGraphBuilderKt;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function4;

/** navigation-compose's NavGraphBuilder.composable for callers that hold a compiled content lambda. */
public final class NavComposables {
    private NavComposables() {}

    /** Adds a destination at route; null arguments means none. The defaults mask is the caller's. */
    @SuppressWarnings("unchecked")
    public static void composable(NavGraphBuilder builder, String route, List<NamedNavArgument> arguments, Object content, int defaults) {
        NavGraphBuilderKt.composable(builder, route, arguments != null ? arguments : Collections.emptyList(),
                Collections.emptyList(), null, null, null, null, null, (Function4) content);
    }
}
