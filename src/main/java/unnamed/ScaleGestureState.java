/*
 * Painter that draws a vector group through painterHolder, using an alpha and an optional color
 * filter set by the caller. The intrinsic size comes from sizeState. When visibleState is true and
 * the layout is right-to-left, the drawing is mirrored horizontally between a canvas save and a
 * restore. Each draw copies counter into lastIndex.
 */
package unnamed;

public final class ScaleGestureState extends PainterBase {
    public final VectorGroupRenderer painterHolder;
    public final ProgressState sizeState;
    public final ProgressState visibleState;
    public final IntState counter;
    public BlendModeFilter colorFilter;
    public float alpha;
    public int lastIndex;
    
    public ScaleGestureState(VectorNode painter) {
        painterHolder = new VectorGroupRenderer(painter);
        // The renderer's invalidation callback is a Transformer bound to this painter.
        painterHolder.onInvalidate = new Transformer(this, (byte) 18);
        this.sizeState = StoreUiHelpers.createState(new PackedSize(0L));
        this.visibleState = StoreUiHelpers.createState(Boolean.FALSE);
        this.counter = new IntState(0);
        // Drawing is fully opaque until applyAlpha runs; lastIndex stays -1 until the first draw.
        this.alpha = 1.0f;
        this.lastIndex = -1;
    }
    
    @Override
    public final long getIntrinsicSize() {
        // The size is stored packed in a single long inside PackedSize.
        return ((PackedSize) this.sizeState.getValue()).value;
    }
    
    @Override
    public final void onDraw(DrawContextScope scope) {
        BlendModeFilter colorFilter = this.colorFilter;
        VectorGroupRenderer painterHolder = this.painterHolder;
        // A filter set through applyColorFilter wins; otherwise the renderer's tint filter is
        // used.
        if (colorFilter == null) {
            colorFilter = (BlendModeFilter) painterHolder.tintFilter.getValue();
        }
        if (((Boolean) this.visibleState.getValue()).booleanValue() && scope.getLayoutDirection() == LayoutDir.Rtl) {
            // Mirror horizontally for right-to-left layouts
            long size = scope.getSize();
            CanvasState canvasState = scope.getCanvas();
            long previousSize = canvasState.getSize();
            canvasState.getCanvas().save();
            try {
                ((DrawTransformImpl) canvasState.transform).scale(-1.0f, 1.0f, size);
                painterHolder.draw(scope, this.alpha, colorFilter);
            } finally {
                ComposeNodeUpdater.restoreTransform(previousSize, canvasState);
            }
        } else {
            painterHolder.draw(scope, this.alpha, colorFilter);
        }
        // Records counter's value as of this draw, on both the mirrored and the plain path.
        this.lastIndex = this.counter.intValue();
    }
    
    @Override
    public final boolean applyAlpha(float alpha) {
        // Returning true reports that this painter applies the alpha itself.
        this.alpha = alpha;
        return true;
    }
    
    @Override
    public final boolean applyColorFilter(BlendModeFilter colorFilter) {
        // A null filter makes the next draw fall back to the renderer's tint.
        this.colorFilter = colorFilter;
        return true;
    }
}
