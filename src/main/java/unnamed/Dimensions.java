/*
 * Exposes the shared base size as a static default dimension.
 */
package unnamed;

public abstract class Dimensions {
    public static final float DEFAULT_DIMENSION = ComposeObjects.baseSize;
}
