/*
 * Continuation for a delay call. invokeSuspend stores the result, sets the sign bit of label to
 * mark a resumption, and re-enters DelayKt.delayImpl.
 */
package unnamed;

public final class SuspendingContinuation extends Continuation2 {
    public Object result;
    public int label;

    public SuspendingContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object resultArg) {
        this.result = resultArg;
        this.label |= Integer.MIN_VALUE;
        return DelayKt.delayImpl(null, this);
    }
}
