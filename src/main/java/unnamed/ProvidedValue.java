/*
 * Value bound to a composition-local provider, with its strategy and dynamic flag; active starts
 * true. getValue returns null when explicitNull is set, and otherwise the stored value. A null
 * stored value without that flag logs an error and calls Checks.fail.
 */
package unnamed;

public final class ProvidedValue {
    public final Provider compositionLocal;
    public final boolean explicitNull;
    public final Strategy strategy;
    public final boolean dynamic;
    public final Object value;
    public boolean active;

    public ProvidedValue(Provider compositionLocal, Object value, boolean explicitNull, Strategy strategy, boolean dynamic) {
        this.compositionLocal = compositionLocal;
        this.explicitNull = explicitNull;
        this.strategy = strategy;
        this.dynamic = dynamic;
        this.value = value;
        this.active = true;
    }

    public final Object getValue() {
        if (this.explicitNull) {
            return null;
        }
        Object value = this.value;
        if (value != null) {
            return value;
        }
        Log.error("Unexpected form of a provided value");
        Checks.fail();
        return null;
    }
}
