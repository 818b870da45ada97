/*
 * Wraps a view's root window insets, or returns null when the view reports none. The wrapper's
 * implementation receives the wrapper itself as its root insets, and the root view's bounds are
 * copied before the wrapper is returned.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static WindowInsetsWrapper getRootInsets(View view) {
        WindowInsets windowInsets = view.getRootWindowInsets();
        if (windowInsets == null) {
            return null;
        }
        WindowInsetsWrapper insets = WindowInsetsWrapper.wrap(windowInsets, null);
        InsetsImpl impl = insets.impl;
        // Both calls run before the wrapper is returned, so callers see it with root insets and
        // bounds already filled in.
        impl.setRootInsets(insets);
        impl.copyRootViewBounds(view.getRootView());
        return insets;
    }
}
