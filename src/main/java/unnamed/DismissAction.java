/*
 * Runs one of two updates on a Player, but only while the request this action was created for is
 * still the player's current one. A stale action, whose requestId no longer equals host.currentId,
 * changes nothing, and both branches return the Unit instance.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissAction implements Function0<Object> {
    public final byte mode;
    public final int requestId;
    public final Player host;

    public DismissAction(int requestId, Player host, byte mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Player host = this.host;
        int id = this.requestId;
        // Mode 0 only sets firstFrameDrawn. Any other mode marks the host finished, calls
        // onFinished, then sets ended, in that order.
        switch (this.mode) {
            case 0:
                // For example, an action made with requestId 3 after currentId has moved to 4
                // leaves every flag untouched.
                if (id == host.currentId) {
                    host.firstFrameDrawn.setValue(Boolean.TRUE);
                }
                return unit;
            default:
                if (id == host.currentId) {
                    host.finished = true;
                    host.onFinished();
                    host.ended.setValue(Boolean.TRUE);
                }
                return unit;
        }
    }
}
