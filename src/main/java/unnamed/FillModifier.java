/*
 * A layout modifier node that removes the minimum constraint on one or both axes before measuring
 * its child, then clamps the child's size back into the original constraints and hands placement
 * to a WrapPlacement. That WrapPlacement receives this node, the clamped size, the placeable and
 * the measure context. The intrinsic queries route through the MiscUtils layout helpers, which
 * rerun this measure.
 */
package unnamed;

public final class FillModifier extends NodeBase implements MeasuringModifierNode {
    /**
     * Decides which minimum constraint survives into the child measurement.
     */
    public WrapAxis orientation;
    public Func2 cache;

    @Override
    public final int maxIntrinsicWidth(IntrinsicScope scope, MeasurableNode measurable, int size) {
        return MiscUtils.layoutMaxIntrinsicWidth(this, scope, measurable, size);
    }

    @Override
    public final MeasureOutcome measure(MeasureContext context, MeasurableNode measurable, long constraints) {
        // Vertical keeps the minimum width and zeroes the minimum height, Horizontal keeps the
        // minimum height and zeroes the minimum width, and any other value zeroes both. The maxima
        // always pass through unchanged.
        int minW = orientation != WrapAxis.Vertical ? 0 : ConstraintValues.minWidth(constraints);
        int minH = orientation == WrapAxis.Horizontal ? ConstraintValues.minHeight(constraints) : 0;
        long fixed = ConstraintsFactory.create(minW, ConstraintValues.maxWidth(constraints), minH, ConstraintValues.maxHeight(constraints));
        PlaceableNode placeable = measurable.measure(fixed);
        // The child may now come out smaller than the original minimum, so the size is clamped
        // back into the parent's range. Example: a child 40 wide under min 100 and max 200 reports
        // 100, and WrapPlacement positions the smaller child inside it.
        int width = RangeMath.coerceIn(placeable.width, ConstraintValues.minWidth(constraints), ConstraintValues.maxWidth(constraints));
        int height = RangeMath.coerceIn(placeable.height, ConstraintValues.minHeight(constraints), ConstraintValues.maxHeight(constraints));
        WrapPlacement wrapper = new WrapPlacement(this, width, placeable, height, context);
        return context.layout(width, height, EmptyAlignmentLines.INSTANCE, wrapper);
    }

    @Override
    public final int maxIntrinsicHeight(IntrinsicScope scope, MeasurableNode measurable, int size) {
        return MiscUtils.layoutMaxIntrinsicHeight(this, scope, measurable, size);
    }

    @Override
    public final int minIntrinsicHeight(IntrinsicScope scope, MeasurableNode measurable, int size) {
        return MiscUtils.layoutMinIntrinsicHeight(this, scope, measurable, size);
    }

    @Override
    public final int minIntrinsicWidth(IntrinsicScope scope, MeasurableNode measurable, int size) {
        return MiscUtils.layoutMinIntrinsicWidth(this, scope, measurable, size);
    }
}
