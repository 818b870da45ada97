/*
 * A one-argument callback whose kind byte picks its behavior: kind 0 returns a new DisposeAction
 * over the owner, and any other kind calls the owner's onBack only while its back state is
 * enabled.
 */
package unnamed;

public final class ActionLambda extends LambdaBase implements ObjectFunction {
    public final byte kind;
    public final OwnerState owner;

    public ActionLambda(OwnerState owner, byte kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        OwnerState state = this.owner;
        switch (kind) {
            case 0:
                return new DisposeAction(state, (byte) 2);
            default:
                if (state.backState.enabled) {
                    state.onBack.invoke();
                }
                return VoidResult.INSTANCE;
        }
    }
}
