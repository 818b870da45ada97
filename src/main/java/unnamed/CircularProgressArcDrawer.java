/*
 * Draws a circular progress indicator into a DrawingScope. invoke rotates the canvas about its
 * centre, then draws a track arc in trackColor and a progress arc in progressColor, both with the
 * same stroke. All animated inputs are read from the ValueState fields at draw time, and the
 * canvas is saved before the rotation and restored in a finally block.
 */
package unnamed;

public final class CircularProgressArcDrawer implements UnaryFunction {
  public final ValueState rotation;
  public final float gapAngle;
  public final float startOffset;
  public final boolean reverseDirection;
  public final ValueState progressFraction;
  public final ValueState sweepFraction;
  public final long trackColor;
  public final ArcStroke strokeStyle;
  public final long progressColor;

  public CircularProgressArcDrawer(AnimatedFloat rotation, int reverseDirection, float gapAngle, float startOffset,
      AnimatedFloat progressFraction, AnimatedFloat sweepFraction, long trackColor, ArcStroke strokeStyle,
      long progressColor) {
    this.rotation = rotation;
    this.reverseDirection = reverseDirection != 0;
    this.gapAngle = gapAngle;
    this.startOffset = startOffset;
    this.progressFraction = progressFraction;
    this.sweepFraction = sweepFraction;
    this.trackColor = trackColor;
    this.strokeStyle = strokeStyle;
    this.progressColor = progressColor;
  }

  @Override
  public final Object invoke(Object object) {
    long trackColor = this.trackColor;
    ArcStroke strokeStyle = this.strokeStyle;
    long progressColor = this.progressColor;
    DrawingScope scope = (DrawingScope) object;
    // The value held in rotation, times 360, is the progress sweep in degrees; for example, 0.25
    // gives 90.
    float sweep = ((Number) rotation.getValue()).floatValue() * 360.0F;
    boolean reverse = reverseDirection;
    float gap = gapAngle;
    // Gap expressed in degrees of the circle's circumference.
    float gapSweep = (reverse
        && !(Float.intBitsToFloat((int) (scope.getSize() & 0xffffffffL)) > Float.intBitsToFloat((int) (scope.getSize() >> 32)))
        ? gap + startOffset : gap) / (float) (scope.toPx(Float.intBitsToFloat((int) (scope.getSize() >> 32))) * 3.141592653589793)
        * 360.0F;
    float baseRotation = ((Number) progressFraction.getValue()).floatValue();
    // The canvas rotation is the sum of the sweepFraction and progressFraction values.
    float degrees = ((Number) sweepFraction.getValue()).floatValue() + baseRotation;
    long center = scope.getCenter();
    CanvasDrawContext drawContext = scope.getDrawContext();
    long previousSize = drawContext.getSize();
    drawContext.getCanvas().save();
    try {
      ((CanvasTransform) drawContext.transform).rotate(degrees, center);
      // The track starts one gap past the end of the progress arc and stops one gap before its
      // start, with the gap capped at sweep. For example, sweep 90 and gap 4.5 give a track from
      // 94.5 over 261 degrees, and sweep 0 gives a full circle.
      DrawUtils.drawArc(scope, Math.min(sweep, gapSweep) + sweep, 360.0F - sweep - Math.min(sweep, gapSweep) * 2.0F, trackColor, strokeStyle);
      DrawUtils.drawArc(scope, 0.0F, sweep, progressColor, strokeStyle);
    } finally {
      ComposeNodeUpdater.restore(previousSize, drawContext);
    }
    return Unit.INSTANCE;
  }
}
