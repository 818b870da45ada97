/*
 * Suspension frame for FlowTimeouts.await: it stores the resumed result, sets the high bit of
 * label, and calls await again with itself as the continuation.
 */
package unnamed;

public final class ContinuationWrapper extends Continuation2 {
    public FlowHandle flow;
    public Function1 block;
    public Object result;
    public int label;

    public ContinuationWrapper(Continuation continuation) {
        super(continuation);
    }

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return FlowTimeouts.await(null, 0L, null, this);
    }
}
