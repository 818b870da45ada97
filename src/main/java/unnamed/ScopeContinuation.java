/*
 * Resume object for SuspendAnimator.animate: it stores the resumed value, sets the sign bit of
 * label, and calls animate again with itself and null arguments, returning what animate returns.
 */
package unnamed;

public final class ScopeContinuation extends Continuation2 {
    public int label;
    public final SuspendAnimator owner;
    public Releasable target;
    public StepCallback parent;
    public Object result;
    public float initialVelocity;

    public ScopeContinuation(SuspendAnimator animator, Continuation2 continuation2) {
        super(continuation2);
        this.owner = animator;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;

        Object result = owner.animate(null, null, this);

        return result;
    }
}
