package unnamed;

/**
 * Holds one shared DefaultValueProvider instance, created once at class load.
 */
public abstract class SharedSerializers {
    public static final DefaultValueProvider sharedSerializer = new DefaultValueProvider(new FallbackPolicy((byte) 5), (byte) 1);
}
