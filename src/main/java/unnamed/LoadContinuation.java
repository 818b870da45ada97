/*
 * Resume object for a suspended load: it records the resumed value, sets the sign bit of
 * resumeState and re-enters LoadOperations.run with itself.
 */
package unnamed;

public final class LoadContinuation extends Continuation2 {
    public SourceState sourceState;
    public ProgressTracker targetState;

    public Object result;
    public int resumeState;

    public LoadContinuation(SuspendContinuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resumeState |= Integer.MIN_VALUE;
        return LoadOperations.run(null, 0L, this);
    }
}
