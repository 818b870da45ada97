/*
 * PackedEntry subtype whose constructor passes a Key and a byte array straight to the superclass.
 */
package unnamed;

public final class PackedKeyEntry extends PackedEntry {
    public PackedKeyEntry(Key key, byte[] bArr) {
        super(key, bArr);
    }
}
