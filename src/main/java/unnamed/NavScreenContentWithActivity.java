/*
 * A content lambda like NavScreenContent, but it also holds the MainActivity, which the video
 * screen needs. Only kind 0 emits anything, and the changed mask is ignored in favour of 0.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import dev.prinevan.openstore.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * The content of a route whose screen needs the activity: kind 0 is video/{cardId}. A screen that
 * is not built yet shows nothing.
 */
public final class NavScreenContentWithActivity implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public final NavHostController host;
    public final MainActivity activity;
    public final int kind;

    public NavScreenContentWithActivity(NavHostController host, MainActivity activity, int kind) {
        this.host = host;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(AnimatedContentScope scope, NavBackStackEntry entry, Composer composer, Integer changed) {
        if (kind == 0) {
            Bundle arguments = entry.getArguments();
            // The cardId is null when the entry has no arguments. The screen's back action pops
            // this destination off the host's back stack.
            VideoPlayerKt.VideoScreen(activity, arguments != null ? arguments.getString("cardId") : null, () -> {
                host.popBackStack();
                return Unit.INSTANCE;
            }, composer, 0);
        }
        return Unit.INSTANCE;
    }
}
