/*
 * Routes key events to two optional handlers: onPreviewKeyEvent goes to previewHandler and
 * onKeyEvent goes to keyHandler, each receiving a new KeyEventWrapper. A null handler means the
 * event is reported as unconsumed, returning false.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyInputHandlerNode
    extends KeyInputNode
    implements KeyEventHandler {
  public UnaryFunction previewHandler;
  public UnaryFunction keyHandler;

  @Override
  public final boolean onKeyEvent(KeyEvent keyEvent) {
    UnaryFunction keyHandler = this.keyHandler;
    if (keyHandler != null) {
      return (Boolean) keyHandler.invoke(new KeyEventWrapper(keyEvent));
    }
    return false;
  }

  @Override
  public final boolean onPreviewKeyEvent(KeyEvent keyEvent) {
    UnaryFunction previewHandler = this.previewHandler;
    if (previewHandler != null) {
      return (Boolean) previewHandler.invoke(new KeyEventWrapper(keyEvent));
    }
    return false;
  }
}
