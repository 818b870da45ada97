/*
 * Suspension frame for the owner source's filterUpdates: it keeps the resumed result, sets the
 * high bit of resumeState, and calls filterUpdates again with a null first argument and itself as
 * the continuation.
 */
package unnamed;

public final class FilterUpdatesContinuation extends Continuation2 {
    public Object result;
    public int resumeState;

    public final ApkPureSource owner;

    public FilterUpdatesContinuation(ApkPureSource apkPureSource, Continuation2 continuation) {
        super(continuation);
        this.owner = apkPureSource;
    }

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= 0x80000000;
        return this.owner.filterUpdates(null, this);
    }
}
