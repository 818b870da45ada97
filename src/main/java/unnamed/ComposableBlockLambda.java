/*
 * Captures every argument of one ChannelBuilder.render call so the call can be replayed later,
 * with the composer supplied at invoke time. The stored changed mask gets its lowest bit set and
 * goes through CompositionUtils.updateFlags, while the incoming flags argument is ignored.
 */
package unnamed;

public final class ComposableBlockLambda implements gv0 {
    public final oo1 modifier;
    public final ChannelState state;
    public final ChannelActions actions;
    public final ChannelCallbacks callbacks;
    public final Config config;
    public final int changed;
    public final byte defaults;

    public ComposableBlockLambda(oo1 modifier, ChannelState state, ChannelActions actions, ChannelCallbacks callbacks, Config config, int changed, int defaults) {
        this.modifier = modifier;
        this.state = state;
        this.actions = actions;
        this.callbacks = callbacks;
        this.config = config;
        this.changed = changed;
        // Narrowing to byte keeps only the low eight bits of defaults.
        this.defaults = (byte) defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        int updated = CompositionUtils.updateFlags(this.changed | 1);
        ChannelBuilder.render(this.modifier, this.state, this.actions, this.callbacks, this.config, (s10) composer, updated, this.defaults);
        return ae3.a;
    }
}
