/*
 * Collects events in lists under a tag. queue and defer each wrap an event with its arguments in a
 * DeferredEvent and append it to queued or deferred respectively. hasQueued reports whether queued
 * holds at least one entry.
 */
package unnamed;

import java.util.ArrayList;

public final class DeferredEvents {
    public final String tag;
    public final ArrayList pending;
    public final ArrayList deferred;
    public final ArrayList queued;

    public DeferredEvents(String str, String str2, String str3) {
        this.pending = new ArrayList();
        this.deferred = new ArrayList();
        this.queued = new ArrayList();
        this.tag = str;
    }

    /**
     * Entries keep insertion order, and duplicates are kept.
     */
    public final void queue(Event event, Object... args) {
        DeferredEvent entry = new DeferredEvent(event, args);
        this.queued.add(entry);
    }

    public final void defer(Event event, Object... args) {
        DeferredEvent entry = new DeferredEvent(event, args);
        this.deferred.add(entry);
    }

    public final boolean hasQueued() {
        return !this.queued.isEmpty();
    }
}
