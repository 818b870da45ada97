/*
 * Captures a fixed set of publishing dependencies and settings at construction, then replays them
 * on each invoke call. Each call passes them to PublishBuilders.publish along with the composer
 * state and a flags value derived from a constant. All fields are final, so every invocation
 * publishes with the same arguments, and only the composer differs between calls.
 */
package unnamed;

public final class PublishInvoker implements BinaryFunction {
    public final PublishScope scope;

    public final CatalogModifier catalog;

    public final FeatureStore store;

    public final PublishGate gate;

    public final CacheStore cache;

    public final ItemSink sink;

    public final TaskDispatcher dispatcher;

    public final boolean enabled;

    public final PublishPolicy policy;

    public final OptionsFunction options;

    public final short publishHandle;

    public PublishInvoker(PublishScope scope, CatalogModifier catalog, FeatureStore store, PublishGate gate,
                          CacheStore cache, ItemSink sink, TaskDispatcher dispatcher, boolean enabled,
                          PublishPolicy policy, OptionsFunction options, int changed,
                          int publishHandle) {
        this.scope = scope;
        this.catalog = catalog;
        this.store = store;
        this.gate = gate;
        this.cache = cache;
        this.sink = sink;
        this.dispatcher = dispatcher;
        this.enabled = enabled;
        this.policy = policy;
        this.options = options;
        // The cast keeps only the low 16 bits of the int, so 70000 is stored as 4464 and 40000
        // wraps to -25536.
        this.publishHandle = (short) publishHandle;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The composer argument must be a ComposerState, or the cast throws ClassCastException
        // before anything is published.
        ComposerState state = (ComposerState) composer;
        int flags = CompositionUtils.transform(1772545);
        PublishBuilders.publish(this.scope, this.catalog, this.store, this.gate, this.cache, this.sink, this.dispatcher, this.enabled, this.policy, this.options, state, flags, this.publishHandle);
        return UnitValue.INSTANCE;
    }
}
