/*
 * A no-argument callback that recomputes a popup's position: on each invoke it asks the popup host
 * for its current position provider and parent layout direction, passes them with the contentSize,
 * anchorBounds and windowSize held here, and stores the result in the tracker's value field.
 */
package unnamed;

public final class PositionCalculator extends LambdaBase implements Releasable {
    public final ProgressTracker positionState;
    public final PopupHost anchorHolder;
    public final PixelBounds contentSize;
    public final long anchorBounds;
    public final long windowSize;

    public PositionCalculator(ProgressTracker progressTracker, PopupHost popupHost, PixelBounds pixelBounds, long anchorBounds, long windowSize) {
        super(0);
        this.positionState = progressTracker;
        this.anchorHolder = popupHost;
        this.contentSize = pixelBounds;
        this.anchorBounds = anchorBounds;
        this.windowSize = windowSize;
    }

    @Override
    public final Object invoke() {
        ProgressTracker progressTracker = this.positionState;
        PopupHost popupHost = this.anchorHolder;
        // Provider and direction are read from the host on every call rather than kept, so changes
        // on the host since construction are picked up.
        PopupPositioner positionProvider = popupHost.getPositionProvider();
        Direction parentLayoutDirection = popupHost.getParentLayoutDirection();
        long windowSize = this.windowSize;
        progressTracker.value = positionProvider.calculatePosition(this.contentSize, this.anchorBounds, parentLayoutDirection, windowSize);
        return VoidResult.INSTANCE;
    }
}
