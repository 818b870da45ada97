/*
 * Animation state that keeps the current value in a mutable snapshot state, the velocity as a
 * vector, two frame timestamps and a running flag. The converter spec maps between values and
 * vectors. The constructor uses toVector to seed a missing velocity, and getVelocity uses
 * fromVector to turn the stored vector back into a value.
 */
package unnamed;

public final class AnimationState implements State {
    public final TwoWayConverter spec;
    public final MutableStateRef valueState;
    public AnimationVector velocityVector;
    public long lastFrameTimeNanos;
    public long finishedTimeNanos;
    public boolean isRunning;

    public AnimationState(TwoWayConverter twoWayConverter, Object initialValue, AnimationVector animationVector, long lastFrameTimeNanos, long finishedTimeNanos, boolean isRunning) {
        this.spec = twoWayConverter;
        this.valueState = StateFactory.mutableStateOf(initialValue);
        if (animationVector != null) {
            animationVector = ListUtils.copy(animationVector);
        } else {
            // With no velocity given, initialValue is converted with spec.toVector and reset() is
            // called on that vector, so the velocity field is never left null.
            AnimationVector animationVector2 = (AnimationVector) twoWayConverter.toVector.invoke(initialValue);
            animationVector2.reset();
            animationVector = animationVector2;
        }
        this.velocityVector = animationVector;
        this.lastFrameTimeNanos = lastFrameTimeNanos;
        this.finishedTimeNanos = finishedTimeNanos;
        this.isRunning = isRunning;
    }

    public final Object getVelocity() {
        return this.spec.fromVector.invoke(this.velocityVector);
    }

    @Override
    public final Object getValue() {
        return this.valueState.getValue();
    }

    @Override
    public final String toString() {
        return "AnimationState(value=" + this.valueState.getValue() + ", velocity=" + getVelocity() + ", isRunning=" + this.isRunning
                + ", lastFrameTimeNanos=" + this.lastFrameTimeNanos + ", finishedTimeNanos=" + this.finishedTimeNanos + ")";
    }

    /**
     * Bit 4 of i marks the vector as omitted and sends null to the main constructor. For example,
     * i = 4 takes the toVector path. Both timestamps start at Long.MIN_VALUE and the state starts
     * not running.
     */
    public AnimationState(TwoWayConverter twoWayConverter, Object initialValue, AnimationVector animationVector, int i) {
        this(twoWayConverter, initialValue, (i & 4) != 0 ? null : animationVector, Long.MIN_VALUE, Long.MIN_VALUE, false);
    }
}
