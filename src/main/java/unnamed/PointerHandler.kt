/*
 * Awaits pointer events through a GestureAction for the handler, then disables the handler once
 * that wait ends.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class PointerHandler(
    private val handler: VideoSurfaceHolder,
    private val kind: Byte,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        try {
            // Any non-zero kind selects the second gesture
            awaitPointerEventScope(GestureAction(handler, kind = (if (kind == 0.toByte()) 0 else 1).toByte()))
        } finally {
            // Runs on cancellation or exception too, so the handler is disabled however the wait
            // ends.
            handler.setEnabled(false)
        }
    }
}
