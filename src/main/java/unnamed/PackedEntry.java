/*
 * Immutable pairing of an lt2 key with a byte array.
 */
package unnamed;

public class PackedEntry {
    public final lt2 key;
    public final byte[] data;

    public PackedEntry(lt2 key, byte[] data) {
        this.key = key;
        this.data = data;
    }
}
