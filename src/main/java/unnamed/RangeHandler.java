/*
 * A SizedCache that weighs each entry by its CacheEntry.size. It reports handled entries to
 * owner.target as an EntryListener, passing the path, both entry parts and the size, and ignores
 * the previous entry.
 */
package unnamed;

public final class RangeHandler extends SizedCache {
    public final CacheOwner owner;

    public RangeHandler(int maxSize, CacheOwner owner) {
        super(maxSize);
        this.owner = owner;
    }

    @Override // unnamed.SizedCache
    public final void handle(Object key, Object value, Object previous) {
        PathKey path = (PathKey) key;
        CacheEntry entry = (CacheEntry) value;
        CacheEntry previousEntry = (CacheEntry) previous;
        ((EntryListener) this.owner.target).onEntry(path, entry.first, entry.second, entry.size);
    }

    @Override // unnamed.SizedCache
    public final int sizeOf(Object key, Object value) {
        // Casting the key means a key that is not a PathKey throws ClassCastException.
        PathKey path = (PathKey) key;
        return ((CacheEntry) value).size;
    }
}
