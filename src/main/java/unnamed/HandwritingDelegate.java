/*
 * Forwards the two handwriting-gesture calls of an input connection to the EditorConnection held
 * in the inherited target field. When target is null, the perform call does nothing, so the
 * IntConsumer is never called, and the preview call reports false.
 */
package unnamed;

import android.os.CancellationSignal;
import android.view.inputmethod.HandwritingGesture;
import android.view.inputmethod.PreviewableHandwritingGesture;

import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

public final class HandwritingDelegate extends ForwardingInputConnection {
    public HandwritingDelegate(EditorConnection connection, InputOwner owner) {
        super(connection, owner);
    }

    @Override
    public final void performHandwritingGesture(HandwritingGesture handwritingGesture, Executor executor, IntConsumer intConsumer) {
        EditorConnection target = this.target;
        if (target != null) {
            target.performHandwritingGesture(handwritingGesture, executor, intConsumer);
        }
    }

    @Override
    public final boolean previewHandwritingGesture(PreviewableHandwritingGesture previewableHandwritingGesture, CancellationSignal cancellationSignal) {
        EditorConnection target = this.target;
        // The && short-circuits, so a null target yields false without any call.
        return target != null && target.previewHandwritingGesture(previewableHandwritingGesture, cancellationSignal);
    }
}
