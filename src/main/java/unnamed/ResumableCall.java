/*
 * Holds the suspended state of a call and, when resumed, stores the result and re-enters
 * ResumableCallRunner.run with itself.
 */
package unnamed;

public final class ResumableCall extends Continuation2 {

    public Object result;
    public int label;
    public SourceHandle source;
    public TargetHandle target;

    public ResumableCall(ContinuationHandle completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.label |= Integer.MIN_VALUE;
        // Run reads result and the flagged label from this object.
        return ResumableCallRunner.run(null, null, this);
    }
}
