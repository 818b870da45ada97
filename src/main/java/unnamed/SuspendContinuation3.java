/*
 * Holds the resume state of a suspended SuspendingWorker.execute call. On resumption it stores the
 * result and re-enters execute with zero arguments, passing itself as the continuation.
 */
package unnamed;

public final class SuspendContinuation3 extends Continuation2 {
    public long savedFirst;
    public long savedSecond;
    public Object result;
    public int label;
    public final SuspendingWorker owner;

    public SuspendContinuation3(SuspendingWorker owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(0L, 0L, this);
    }
}
