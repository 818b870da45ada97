/*
 * Captures the arguments of one of two composable calls so the call can be replayed later against
 * a composer. The constructor taking a list records mode 0 and replays through kp.a, while the one
 * taking a Releasable records mode 1 and replays through ChannelBuilder.g. Payload and extra are
 * held as Object and cast back to the types the recorded mode expects.
 */
package unnamed;

import java.util.List;

public final class DeferredInstallAction
implements gv0 {
    public final String name;
    public final oo1 scope;
    public final boolean standalone;
    public final Object payload;
    public final Object extra;
    public final int flags;
    /**
     * Narrowed to a byte by both constructors, so only the low 8 bits of the int argument survive;
     * for example 300 is stored as 44.
     */
    public final byte group;
    public final byte mode;

    public DeferredInstallAction(String name, oo1 scope, boolean standalone, ts2 payload, List extra, int flags, int group) {
        this.mode = 0;
        this.name = name;
        this.scope = scope;
        this.standalone = standalone;
        this.payload = payload;
        this.extra = extra;
        this.flags = flags;
        this.group = (byte)group;
    }

    public DeferredInstallAction(String name, Releasable payload, oo1 scope, boolean standalone, vy0 extra, int flags, int group) {
        this.mode = 1;
        this.name = name;
        this.scope = scope;
        this.standalone = standalone;
        this.payload = payload;
        this.extra = extra;
        this.flags = flags;
        this.group = (byte)group;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n = this.flags;
        byte by = this.mode;
        // Any mode other than 0 takes the default branch, which casts payload and extra to the
        // second constructor's types.
        switch (by) {
            default: {
                Releasable releasable = (Releasable)this.payload;
                vy0 callback = (vy0)this.extra;
                s10 composer = (s10)object;
                // Re-run with the changed flags forced on
                int changed = bn1.L(n | 1);
                ChannelBuilder.g(this.name, releasable, this.scope, this.standalone, callback, composer, changed, this.group);
                break;
            }
            case 0: {
                ts2 content = (ts2)this.payload;
                List list = (List)this.extra;
                s10 composer = (s10)object;
                int changed = bn1.L(n | 1);
                kp.a(this.name, this.scope, this.standalone, content, list, composer, changed, this.group);
            }
        }
        // The second argument is ignored, and ae3.a is returned whichever branch ran.
        return ae3.a;
    }
}
