/*
 * Adapts a two-argument call into one Dispatcher.dispatch call: invoke casts its first argument to
 * ComposeContext, gets a key from CompositionUtils.requireKey, and forwards the two flags and
 * target captured at construction together with that context and key, then returns
 * KotlinUnit.INSTANCE.
 */
package unnamed;

public final class ActionInvoker implements Handler2 {
    public final boolean flagA;
    public final ModifierChain target;
    public final boolean flagB;

    public ActionInvoker(final boolean flagA,
                 final ModifierChain target,
                 final boolean flagB,
                 int extra) {
        this.flagA = flagA;
        this.target = target;
        this.flagB = flagB;
    }

    @Override
    public final Object invoke(Object first, Object secondObj) {
        final ComposeContext c = (ComposeContext) first;
        final int key = CompositionUtils.requireKey(3073);

        Dispatcher.dispatch(
                flagA,
                target,
                flagB,
                c,
                key
        );

        return KotlinUnit.INSTANCE;
    }
}
