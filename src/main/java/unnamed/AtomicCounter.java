/*
 * Holds a single thread-safe integer count that starts at zero.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicCounter {
    public final AtomicInteger count;
    
    public AtomicCounter() {
        this.count = new AtomicInteger(0);
    }
}
