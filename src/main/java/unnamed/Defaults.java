/*
 * Holds the shared default Config, taken from ConfigFactory when this class is first initialised.
 */
package unnamed;

public abstract class Defaults
{
    public static final Config defaultConfig;

    static {
        TaskDispatcher dispatcher = DispatcherDefaults.DEFAULT;
        defaultConfig = ConfigFactory.defaultConfig;
    }
}
