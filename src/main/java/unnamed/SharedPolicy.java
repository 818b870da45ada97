/*
 * Exposes SharePolicy.instance as a provided local that composables can consume.
 */
package unnamed;

public abstract class SharedPolicy {

    public static final ProvidedLocal instance = new ProvidedLocal(SharePolicy.instance, (byte) 0);
}
