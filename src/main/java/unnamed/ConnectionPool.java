/*
 * Holds keep-alive settings and cleanup plumbing for pooled connections, and finds leaked
 * allocations on a connection. The constructor sets keep-alive to five units of the given
 * TimeUnit, takes a queue from the TaskRunner, names a ConnectionCloser with the thread-name
 * prefix, and starts field c as an empty map. pruneAndGetAllocationCount walks a connection's
 * allocation references, logs and drops each cleared one, and returns how many remain.
 */
package unnamed;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ConnectionPool {
    // Looked up by name by the field updater below
    public volatile Map c;
    public final long keepAliveNanos;
    public final ConnectionCloser cleanupTask;
    public final TaskQueue taskRunner;
    public final ConcurrentLinkedQueue cleanupQueue;
    public final Alignments alignments;

    static {
        AtomicReferenceFieldUpdater.newUpdater(ConnectionPool.class, Map.class, "c");
    }

    public ConnectionPool(TaskRunner taskRunner, TimeUnit timeUnit, Alignments alignments, PoolListener listener) {
        this.alignments = alignments;
        // Five units of the given TimeUnit: TimeUnit.MINUTES gives 300,000,000,000 ns.
        this.keepAliveNanos = timeUnit.toNanos(5L);
        this.c = Emptys.map;
        this.taskRunner = taskRunner.newQueue();
        String str = ComposeNodeUpdater.concat(new StringBuilder(), GmtZone.threadNamePrefix, " ConnectionPool connection closer");
        this.cleanupTask = new ConnectionCloser(this, str);
        this.cleanupQueue = new ConcurrentLinkedQueue();
    }

    public final int pruneAndGetAllocationCount(RealConnection connection, long now) {
        TimeZone utc = GmtZone.utc;
        ArrayList references = connection.allocations;
        int i10 = 0;
        while (i10 < references.size()) {
            Reference reference = (Reference) references.get(i10);
            if (reference.get() != null) {
                i10++;
                continue;
            }
            StreamAllocationReference reference2 = (StreamAllocationReference) reference;
            String str = "A connection to " + connection.route.address.url + " was leaked. Did you forget to close a response body?";
            Platform platform = Platform.INSTANCE;
            Platform.INSTANCE.logCloseableLeak(str, reference2.callStackTrace);
            // The index is not advanced after a removal, because the next element shifts into slot
            // i10.
            references.remove(i10);
            if (references.isEmpty()) {
                // Backdating idleAtNanos by the whole keep-alive makes the now-empty connection
                // look idle for that full window at once. For example, now = 1,000 and
                // keepAliveNanos = 300 give 700.
                connection.idleAtNanos = now - this.keepAliveNanos;
                return 0;
            }
        }
        return references.size();
    }
}
