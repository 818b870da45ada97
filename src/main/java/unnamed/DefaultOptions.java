/*
 * Holds one shared Config constant built from fixed values and ComposeNodeProperty.DEFAULT.
 */
package unnamed;

public abstract class DefaultOptions {

    public static final Config DEFAULT_OPTIONS = new Config(
            210148896,
            false,
            ComposeNodeProperty.DEFAULT
    );
}
