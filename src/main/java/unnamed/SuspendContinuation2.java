/*
 * A continuation that, on resume, saves the result, sets the sign bit of label and re-enters
 * performFling with null arguments and itself.
 */
package unnamed;

public final class SuspendContinuation2 extends Continuation2 {
    public Object result;
    public int label;

    public SuspendContinuation2(Completion completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FastFlingModifier.performFling(null, null, this);
    }
}
