/*
 * A one-shot continuation step that runs block with the receiver and itself on its first resume,
 * then hands back the next resume's result unchanged.
 */
package unnamed;

public final class CoroutineStarter extends RestrictedStep {
    public byte state;
    public final Completion receiver;
    public final PairFunction block;

    public CoroutineStarter(Completion completion, Completion receiver, PairFunction block) {
        super(completion);
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        byte current = this.state;
        if (current == 0) {
            this.state = (byte) 1;
            // A failed result is rethrown here, so block never starts after a failure.
            ResultChecks.throwIfFailure(result);
            return this.block.invoke(this.receiver, this);
        }
        // State 0 means not started, 1 means block is running and 2 means completed; any resume in
        // state 2 is reported as already completed.
        if (current != 1) {
            Failures.illegalState("This coroutine had already completed");
            return null;
        }
        this.state = (byte) 2;
        ResultChecks.throwIfFailure(result);
        return result;
    }
}
