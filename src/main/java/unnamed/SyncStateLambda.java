/*
 * Suspend lambda with two variants that sync the expanded and showing flags to the requested
 * visibility. invoke builds a fresh instance through create, with the same captured values and
 * variant, then runs invokeSuspend with ae3.a. Variant 0 sets showing only once expanded is true,
 * and clears both when hidden while showing. Variant 1 sets expanded when visible, and clears both
 * when hidden while expanded. Each run finishes in one step and returns ae3.a without suspending.
 */
package unnamed;

public final class SyncStateLambda extends c13 implements gv0 {
    public final byte variant;
    public final boolean visible;
    public final cr1 expanded;
    public final cr1 showing;

    public SyncStateLambda(boolean requested, cr1 expandedState, cr1 showingState, o50 completion, byte variant) {
        super(2, completion);

        this.variant = variant;
        this.visible = requested;
        this.expanded = expandedState;
        this.showing = showingState;
    }

    /**
     * The first argument is ignored; only the new continuation differs from this instance.
     */
    public o50 create(Object obj, o50 continuation) {
        switch (variant) {
            case 0: {
                cr1 showing = this.showing;
                return new SyncStateLambda(this.visible, this.expanded, showing, continuation, (byte) 0);
            }
            default: {
                cr1 showing = this.showing;
                return new SyncStateLambda(this.visible, this.expanded, showing, continuation, (byte) 1);
            }
        }
    }

    public Object invoke(Object p1, Object p2) {
        switch (variant) {
            case 0: {
                c70 scope = (c70) p1;
                o50 argument = (o50) p2;
                return ((SyncStateLambda) create(scope, argument)).invokeSuspend(ae3.a);
            }
            default: {
                c70 scope = (c70) p1;
                o50 argument = (o50) p2;
                return ((SyncStateLambda) create(scope, argument)).invokeSuspend(ae3.a);
            }
        }
    }

    public Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0: {
                bo1.A(obj);
                boolean value = this.visible;
                cr1 showing = this.showing;
                cr1 expanded = this.expanded;
                // Example: visible true with expanded false changes nothing; showing waits until a
                // run sees expanded true.
                if (value && ((Boolean) expanded.getValue()).booleanValue()) showing.setValue(Boolean.TRUE);
                else if (!value && ((Boolean) showing.getValue()).booleanValue()) {
                    Boolean bool = Boolean.FALSE;
                    showing.setValue(bool);
                    expanded.setValue(bool);
                }
                break;
            }
            default: {
                bo1.A(obj);
                boolean value = this.visible;
                cr1 showing = this.showing;
                cr1 expanded = this.expanded;
                // Example: visible false with expanded false changes nothing, and showing keeps
                // its value.
                if (value) {
                    expanded.setValue(Boolean.TRUE);
                } else if (((Boolean) expanded.getValue()).booleanValue()) {
                    Boolean bool = Boolean.FALSE;
                    expanded.setValue(bool);
                    showing.setValue(bool);
                }
                break;
            }
        }
        return ae3.a;
    }
}
