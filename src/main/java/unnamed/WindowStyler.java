/*
 * Passes the window's layout attributes and the value 1 to WindowAttributesHelper.setFlag;
 * window.getClass() makes a null window fail first with NullPointerException.
 */
package unnamed;

import android.view.Window;

public class WindowStyler extends WindowConfigurator {
    @Override
    public void configureWindow(Window window) {
        window.getClass();
        WindowAttributesHelper.setFlag(window.getAttributes(), 1);
    }
}
