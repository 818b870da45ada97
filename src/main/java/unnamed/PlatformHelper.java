/*
 * Picks one shared PlatformSupport at class load: DefaultPlatformSupport when the SDK level is
 * unknown or at least 34, and LegacyPlatformSupport otherwise.
 */
package unnamed;

public abstract class PlatformHelper {
    public static final PlatformSupport instance;

    static {
        Integer sdkInt = BuildInfo.sdkInt;
        instance = (sdkInt == null || sdkInt.intValue() >= 34) ? new DefaultPlatformSupport() : new LegacyPlatformSupport();
    }

    public PlatformHelper() {
    }

    public PlatformHelper(int i) {
    }
}
