/*
 * Wraps one value, delegating equality and hashing to that value, while FailedMarker instances
 * stand for a failure.
 */
package unnamed;

public final class ValueBox {
    public static final FailedMarker FAILED = new FailedMarker();
    public final Object value;

    public ValueBox(Object obj) {
        this.value = obj;
    }

    public static final Object valueOrNull(Object obj) {
        // Maps any FailedMarker to null and returns every other value unchanged, including null.
        if (obj instanceof FailedMarker) {
            return null;
        }
        return obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ValueBox) {
            return ComposeObjects.areEqual(this.value, ((ValueBox) obj).value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        Object obj = this.value;
        // A ClosedMarker value prints through its own toString rather than inside the Value(...)
        // wrapper.
        if (obj instanceof ClosedMarker) {
            return ((ClosedMarker) obj).toString();
        }
        return "Value(" + obj + ')';
    }
}
