/*
 * Applies system bar colors to a window. The status bar color is the dark variant when
 * statusBarDarkContentEnabled is true and the light variant otherwise. The navigation bar always
 * takes its dark color. Light status bar icons are set exactly when dark content is off, through
 * the insets controller that matches the running API level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class StatusBarStyler extends ComposeObjects {
    @Override
    public void applySystemBarStyle(SystemBarColors statusBarStyle,
                  SystemBarColors navigationBarStyle,
                  Window window,
                  View view,
                  boolean statusBarDarkContentEnabled,
                  boolean navigationBarDarkContentEnabled) {
        StoreUtils2.setLightStatusBar(window, false);
        window.setStatusBarColor(
                statusBarDarkContentEnabled
                        ? statusBarStyle.darkColor
                        : statusBarStyle.lightColor);
        window.setNavigationBarColor(navigationBarStyle.darkColor);
        // Controllers are tried from the highest API level down: 35, 30, 26 and 23, with the API
        // 20 controller as the default.
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= 35 ? new InsetsControllerApi35(window)
                : sdk >= 30 ? new InsetsControllerApi30(window)
                : sdk >= 26 ? new InsetsControllerApi26(window)
                : sdk >= 23 ? new InsetsControllerApi23(window) : new InsetsControllerApi20(window))
                .setLightStatusBars(!statusBarDarkContentEnabled);
    }
}
