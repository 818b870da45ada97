/*
 * BaseSupplier whose compute step returns whatever the wrapped ValueSource gives; the config is
 * handed to the base class.
 */
package unnamed;

public final class ValueSupplier extends BaseSupplier {
    public final ValueSource source;

    public ValueSupplier(ValueSource valueSource, Config config) {
        super(config);
        this.source = valueSource;
    }

    @Override // unnamed.BaseSupplier
    public final Object compute() {
        return this.source.get();
    }
}
