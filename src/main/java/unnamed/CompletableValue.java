/*
 * complete replaces a null argument with b1.l and returns false if b1.k.j(this, null, obj) fails;
 * otherwise it calls b1.c(this) and returns true.
 */
package unnamed;

public final class CompletableValue extends b1 {
    public final boolean complete(Object obj) {
        if (obj == null) {
            obj = b1.l;
        }
        if (!b1.k.j(this, null, obj)) {
            return false;
        }
        b1.c(this);
        return true;
    }

    @Override
    public final boolean i(Throwable th) {
        throw null;
    }
}
