/*
 * A layout-and-draw modifier node that measures its single child under the incoming constraints as
 * given, reports the child's own size, and places it through a PlacementLambda built from the
 * placeable, this node and tag 9. All four intrinsic queries go through the MiscUtils layout
 * helpers, which run this same measure under one-axis constraints. The node declines pointer
 * input, key events, pending measure and compositing layers, and its draw callback does nothing.
 */
package unnamed;

public final class BlockGraphicsLayerModifier extends NodeBase implements MeasuringModifierNode, DrawingNode {
    /**
     * Stored for toString and for the placement lambda, which receives this node.
     */
    public Func1 block;

    public BlockGraphicsLayerModifier(Func1 block) { this.block = block; }

    @Override
    public final int maxIntrinsicWidth(IntrinsicScope mr, MeasurableNode m, int h) {
        return MiscUtils.layoutMaxIntrinsicWidth(this, mr, m, h);
    }

    @Override
    public final MeasureOutcome measure(MeasureContext context, MeasurableNode measurable, long constraints) {
        // The constraints are not altered, so the reported layout size is exactly the child's
        // measured width and height.
        PlaceableNode placeable = measurable.measure(constraints);
        int w = placeable.width, h = placeable.height;
        PlacementLambda l = new PlacementLambda(placeable, this, (byte) 9);
        return context.layout(w, h, EmptyAlignmentLines.INSTANCE, l);
    }

    @Override
    public final int maxIntrinsicHeight(IntrinsicScope mr, MeasurableNode m, int w) {
        return MiscUtils.layoutMaxIntrinsicHeight(this, mr, m, w);
    }

    @Override
    public final int minIntrinsicHeight(IntrinsicScope mr, MeasurableNode m, int w) {
        return MiscUtils.layoutMinIntrinsicHeight(this, mr, m, w);
    }

    @Override
    public final int minIntrinsicWidth(IntrinsicScope mr, MeasurableNode m, int h) {
        return MiscUtils.layoutMinIntrinsicWidth(this, mr, m, h);
    }

    @Override
    public final boolean isPointerInputNode() { return false; }
    @Override
    public final boolean providesKeyEvents() { return false; }
    @Override
    public final boolean hasPendingMeasure() { return false; }
    @Override
    public final boolean usesCompositingLayer() { return false; }

    @Override
    public final void draw(DrawingScope drawScope) { }

    @Override
    public final String toString() {
        return "BlockGraphicsLayerModifier(block=" + block + ")";
    }
}
