/*
 * Resumption state for GitHubUpdateSource.getUpdateById: invokeSuspend stores the delivered
 * result, sets the sign bit of label, and calls getUpdateById again with 0 and this continuation,
 * returning what that call returns.
 */
package unnamed;

public final class SuspendContinuation extends Continuation2 {
    public Object result;
    public int label;

    public final GitHubUpdateSource owner;

    public SuspendContinuation(GitHubUpdateSource owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.getUpdateById(0, this);
    }
}
