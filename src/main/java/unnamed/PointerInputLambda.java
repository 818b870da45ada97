/*
 * Stores the arguments of a pointerInput call so that call can be made again later. invoke casts
 * its first argument to Composer, ignores the second, and forwards the stored values to
 * SuspendPointerInput.pointerInput, returning Unit.
 */
package unnamed;

import androidx.compose.ui.input.pointer.SuspendPointerInputElement;

public final class PointerInputLambda implements BinaryFunction {
  public final PointerInputState state;
  public final boolean enabled;
  public final InteractionState interactionSource;
  public final boolean focusable;
  public final long timeoutMillis;
  public final float threshold;
  public final SuspendPointerInputElement pointerInputElement;
  public final int flags;

  public PointerInputLambda(PointerInputState state, boolean enabled, InteractionState interactionSource, boolean focusable, long timeoutMillis, float threshold, SuspendPointerInputElement pointerInputElement, int flags) {
    this.state = state;
    this.enabled = enabled;
    this.interactionSource = interactionSource;
    this.focusable = focusable;
    this.timeoutMillis = timeoutMillis;
    this.threshold = threshold;
    this.pointerInputElement = pointerInputElement;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    Composer composer = (Composer) p1;
    // Bit 0 is forced on before ChangedFlags.update; for example, flags 6 becomes 7, while flags 7
    // stays 7.
    int changed = ChangedFlags.update(flags | 1);
    SuspendPointerInput.pointerInput(state, enabled, interactionSource, focusable, timeoutMillis, threshold, pointerInputElement, composer, changed);
    return Unit.INSTANCE;
  }
}
