/*
 * Picks a reflection provider once, when the class loads: the full implementation if it can be
 * loaded and instantiated by name, otherwise a plain ReflectionProvider.
 */
package unnamed;

public abstract class ReflectionCompat {
    public static final ReflectionProvider factory;

    static {
        ReflectionProvider provider = null;
        try {
            provider = (ReflectionProvider) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Full reflection is unavailable; the default provider is used instead.
        }
        factory = provider == null ? new ReflectionProvider() : provider;
    }

    /**
     * Each call wraps the class in a new handle, with no caching.
     */
    public static ClassHandle createReflection(Class jClass) {
        return new ClassHandle(jClass);
    }
}
