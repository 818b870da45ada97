/*
 * Yields only elements of the wrapped iterator whose key from keySelector.d has not appeared
 * before. a() sets g to the next such element and f to 1, or sets f to 2 once the source runs out.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

public final class DistinctIterator extends f0 {
    public final Iterator iterator;
    public final cv0 keySelector;
    public final HashSet seenKeys;

    public DistinctIterator(Iterator it, cv0 selector) {
        this.iterator = it;
        this.keySelector = selector;
        this.seenKeys = new HashSet();
    }

    @Override
    public final void a() {
        Iterator it = this.iterator;
        while (it.hasNext()) {
            Object next = it.next();
            // HashSet.add returns false for a repeated key, so the first element per key wins.
            // Example: keys 1, 2, 1 yield the first two elements only.
            if (this.seenKeys.add(this.keySelector.d(next))) {
                this.g = next;
                this.f = 1;
                return;
            }
        }
        this.f = 2;
    }
}
