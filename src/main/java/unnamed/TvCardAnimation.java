/*
 * Function1 over a CardSource with two modes chosen by kind. Kind 0 takes a TransitionKey, finds
 * the starting and target Timestamps, and returns an animation spec for that transition. Any other
 * kind takes a state key and returns its current Timestamp. For the current state that value is
 * focusOffset, or start when focusOffset equals the constant checked. For other keys it is the
 * key's animatable value, or 0 when none is stored.
 */
package unnamed;

public final class TvCardAnimation extends Lambda implements Function1 {
    public final byte kind;
    public final CardSource owner;
    public final long start;

    @Override
    public final Object invoke(Object obj) {
        long y;
        switch (kind) {
            case 0:
                TransitionKey transitionKey = (TransitionKey) obj;
                CardSource state = owner;
                if (ComposeObjects.objectsEqual(transitionKey.from(), state.state.getCurrent())) {
                    y = !Timestamp.isEqual(state.focusOffset, -9223372034707292160L) ? state.focusOffset : start;
                } else {
                    State animatable = (State) state.state.animatables.get(transitionKey.from());
                    y = animatable != null ? ((Timestamp) animatable.getValue()).value : 0L;
                }
                State animatable2 = (State) state.state.animatables.get(transitionKey.to());
                // The target never uses focusOffset: it is always the to key's animatable value,
                // or 0.
                long j = animatable2 != null ? ((Timestamp) animatable2.getValue()).value : 0L;
                LambdaHolder lambdaHolder = (LambdaHolder) state.transitionHolder.getValue();
                // The spec comes from the delegate in transitionHolder, called with both
                // Timestamps. A missing holder or a null result falls back to the spring spec
                // below.
                FiniteAnimationSpec finiteAnimationSpec = lambdaHolder != null ? (FiniteAnimationSpec) lambdaHolder.delegate.invoke(new Timestamp(y), new Timestamp(j)) : null;
                if (finiteAnimationSpec == null) {
                    finiteAnimationSpec = ChannelBuilder.springSpec(0.0F, 400.0F, null, 5);
                }
                return finiteAnimationSpec;
            default:
                CardSource state2 = owner;
                if (ComposeObjects.objectsEqual(obj, state2.state.getCurrent())) {
                    y = Timestamp.isEqual(state2.focusOffset, -9223372034707292160L) ? start : state2.focusOffset;
                } else {
                    State animatable3 = (State) state2.state.animatables.get(obj);
                    y = animatable3 != null ? ((Timestamp) animatable3.getValue()).value : 0L;
                }
                return new Timestamp(y);
        }
    }

    public TvCardAnimation(CardSource state, long start, byte kind) {
        super(1);
        this.kind = kind;
        this.owner = state;
        this.start = start;
    }
}
