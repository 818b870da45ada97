/*
 * Adapts an ActionMenuHandler to the platform ActionMode callback: creating and preparing the mode
 * both refill the menu through fillMenu, clicks are never consumed here, and destroying the mode
 * closes the handler's owner.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class ActionModeCallback implements ActionMode.Callback {
    public final ActionMenuHandler menuHandler;

    public ActionModeCallback(ActionMenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.menuHandler.fillMenu(menu);
        // Returning false when fillMenu left the menu empty makes the platform abort starting the
        // action mode.
        return menu.size() > 0;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        this.menuHandler.owner.close();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return this.menuHandler.fillMenu(menu);
    }
}
