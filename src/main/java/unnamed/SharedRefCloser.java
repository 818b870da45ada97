package unnamed;

import java.io.Closeable;

/**
 * Closes one reference to a shared entry. The closed flag makes a repeated close return early, so
 * each closer lowers the entry's count at most once.
 */
public final class SharedRefCloser implements Closeable {
    public boolean closed;
    public final ze0 lock;
    public final we0 ref;

    public SharedRefCloser(ze0 lock, we0 ref) {
        this.lock = lock;
        this.ref = ref;
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        ze0 cache = this.lock;
        synchronized (cache) {
            we0 entry = this.ref;
            int i = entry.h - 1;
            entry.h = i;
            // Drop the entry once its last open reference is released and it is flagged for removal
            if (i == 0 && entry.f) {
                cache.t(entry);
            }
        }
    }
}
