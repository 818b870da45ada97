package unnamed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Tracks one key's files in a cache that stores two values per key. The constructor derives a
 * clean and a temporary file per value through cache.f.d. snapshot returns an xe0 only when the
 * entry is readable, has no current editor, is not a zombie and every clean file passes cache.u.n.
 */
public final class DiskCacheEntry {
    public final ze0 cache;
    public final String key;
    public final long[] lengths;
    public final ArrayList cleanFiles;
    public final ArrayList dirtyFiles;
    public boolean readable;
    public boolean zombie;
    public ve0 currentEditor;
    public int sequenceNumber;

    public DiskCacheEntry(ze0 diskLruCache, String str) {
        this.cache = diskLruCache;
        this.key = str;
        // Every per-value container is sized 2, one slot per value.
        this.lengths = new long[2];
        this.cleanFiles = new ArrayList(2);
        this.dirtyFiles = new ArrayList(2);
        StringBuilder stringBuilder = new StringBuilder(str);
        stringBuilder.append('.');
        // Example: key "abc" yields "abc.0", "abc.0.tmp", "abc.1" and "abc.1.tmp"; setLength
        // resets the builder to "abc." after each pass.
        int prefixLength = stringBuilder.length();
        // Each of the two values has a clean file "key.N" and a dirty file "key.N.tmp"
        for (int i = 0; i < 2; i++) {
            stringBuilder.append(i);
            this.cleanFiles.add(this.cache.f.d(stringBuilder.toString()));
            stringBuilder.append(".tmp");
            this.dirtyFiles.add(this.cache.f.d(stringBuilder.toString()));
            stringBuilder.setLength(prefixLength);
        }
    }

    public final xe0 snapshot() {
        ze0 diskLruCache = this.cache;
        if (!this.readable || this.currentEditor != null || this.zombie) {
            return null;
        }
        ArrayList arrayList = this.cleanFiles;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            // On the first clean file that fails the check, the entry goes to cache.t and null is
            // returned. An IOException from that call is swallowed, so the caller just sees null.
            if (!diskLruCache.u.n((t32) arrayList.get(i))) {
                try {
                    diskLruCache.t(this);
                } catch (IOException ignored) {
                }
                return null;
            }
        }
        // Counts successful snapshots; a null result leaves it unchanged.
        this.sequenceNumber++;
        return new xe0(diskLruCache, this);
    }
}
