/*
 * Immutable record of one store source's settings entry, with every field fixed at construction.
 */
package unnamed;

/** One store source: its place in the list, key, label and whether it is on by default. */
public final class SourceSetting {
    public final int priority;
    public final String id;
    public final String displayName;
    public final boolean enabledByDefault;

    public SourceSetting(int priority, String id, String displayName, boolean enabledByDefault) {
        this.priority = priority;
        this.id = id;
        this.displayName = displayName;
        this.enabledByDefault = enabledByDefault;
    }
}
