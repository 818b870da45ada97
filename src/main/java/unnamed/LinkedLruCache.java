/*
 * LinkedHashMap calls removeEldestEntry after each insertion, so once the size passes maxSize one
 * entry goes. With accessOrder false, that entry is the oldest inserted. maxSize also serves as
 * the initial capacity.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map keeping at most maxSize entries: in access order, the least recently used leaves first. */
public final class LinkedLruCache extends LinkedHashMap<Object, Object> {
    private final int maxSize;

    public LinkedLruCache(int maxSize, float loadFactor, boolean accessOrder) {
        super(maxSize, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > maxSize;
    }
}
