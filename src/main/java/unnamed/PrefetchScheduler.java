/*
 * Schedules prefetching of items by index through the current parentNode. When no parent is set,
 * it returns a no-op handle. Otherwise it builds one request that shares prefetchQueue and carries
 * onFetch. The request is queued with a priority on a ViewPrefetchScheduler, which is posted only
 * when its posted flag is clear, or it is handed to any other scheduler directly. The request
 * itself is returned as the caller's handle.
 */
package unnamed;

public final class PrefetchScheduler {
    /**
     * Until this is set, schedulePrefetch returns only NoOpPrefetchHandle.INSTANCE.
     */
    public PrefetchHandleSource parentNode;
    public int index;
    public final OneArgFunction callback;
    /**
     * One queue is passed to every request this scheduler creates.
     */
    public final FontCacheEntry prefetchQueue;
    public int startOffset;
    public int endOffset;

    public PrefetchScheduler(OneArgFunction callback) {
        this.callback = callback;
        this.prefetchQueue = new FontCacheEntry((byte) 6);
        this.startOffset = -1;
        this.endOffset = -1;
    }

    public final PrefetchRequestHandle schedulePrefetch(int itemIndex, long constraints, boolean forward, OneArgFunction onFetch) {
        PrefetchHandleSource handleSource = this.parentNode;
        if (handleSource != null) {
            PrefetchTaskScheduler scheduler = (PrefetchTaskScheduler) handleSource.scheduler;
            boolean isAttached = scheduler instanceof ViewPrefetchScheduler;
            FontCacheEntry queue = this.prefetchQueue;
            PrefetchStateHolder request = new PrefetchStateHolder(handleSource, itemIndex, queue, onFetch);
            // The packed long constraints are wrapped once per request.
            request.constraints = new MeasureConstraints(constraints);
            if (isAttached) {
                // Queue the request with a priority and post the scheduler once
                if (forward) {
                    ViewPrefetchScheduler viewScheduler = (ViewPrefetchScheduler) scheduler;
                    viewScheduler.pendingTasks.add(new PrioritizedTask(1, request));
                    // Setting posted before post means later requests join pendingTasks without
                    // posting the scheduler again while the flag stays set.
                    if (!viewScheduler.posted) {
                        viewScheduler.posted = true;
                        viewScheduler.target.post(viewScheduler);
                    }
                } else {
                    ViewPrefetchScheduler viewScheduler2 = (ViewPrefetchScheduler) scheduler;
                    viewScheduler2.pendingTasks.add(new PrioritizedTask(0, request));
                    if (!viewScheduler2.posted) {
                        viewScheduler2.posted = true;
                        viewScheduler2.target.post(viewScheduler2);
                    }
                }
            } else {
                scheduler.schedule(request);
            }
            // The trace records the index of each scheduled item, whichever branch queued it.
            TraceUtils.traceValue("compose:lazy:schedule_prefetch:index", itemIndex);
            return request;
        }
        return NoOpPrefetchHandle.INSTANCE;
    }
}
