/*
 * Resumes a continuation either directly or through its dispatcher, and wraps dispatcher failures.
 * resumeCancellableWith passes plain continuations straight to resumeWith. For a
 * DispatchedContinuation it does one of three things: hands the work to the dispatcher, queues it
 * on the current thread's TaskLoop, or runs it inline inside that loop while swapping in and
 * restoring thread context.
 */
package unnamed;

public abstract class DispatchedTaskKt {
    public static final Marker UNDEFINED_MARKER = new Marker("UNDEFINED", (byte) 2);
    public static final Marker REUSABLE_CLAIMED_MARKER = new Marker("REUSABLE_CLAIMED", (byte) 2);

    public static final void resumeCancellableWith(Continuation continuation, Object obj) {
        if (!(continuation instanceof DispatchedContinuation)) {
            continuation.resumeWith(obj);
            return;
        }
        DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
        Dispatcher dispatcher = dispatched.dispatcher;
        Continuation delegate = dispatched.continuation;
        // A failed result becomes a FailedState, and that is what gets stored as pendingState when
        // the resume is deferred; the inline path still passes the original result.
        Throwable exception = Results.exceptionOrNull(obj);
        Object state;
        if (exception == null) {
            state = obj;
        } else {
            state = new FailedState(exception, false);
        }
        if (isDispatchNeededSafely(dispatcher, delegate.getContext())) {
            dispatched.pendingState = state;
            dispatched.resumeMode = 1;
            dispatchSafely(dispatcher, delegate.getContext(), dispatched);
            return;
        }
        TaskLoop loop = TaskLoops.current();
        // Once the loop's use count is at or above 4294967296 (2^32), the resume is queued on the
        // loop instead of being run here.
        if (loop.useCount >= 4294967296L) {
            dispatched.pendingState = state;
            dispatched.resumeMode = 1;
            loop.enqueue(dispatched);
            return;
        }
        loop.incrementUseCount(true);
        try {
            DownloadCall job = (DownloadCall) delegate.getContext().get(ServiceHelper.jobKey);
            // If the context holds a job that is no longer active, the continuation is resumed
            // with that job's cancellation exception instead of the given result.
            if (job != null && !job.isActive()) {
                dispatched.resumeWith(ResultKt.createFailure(job.cancellationException()));
            } else {
                Object countOrElement = dispatched.countOrElement;
                TaskContext context = delegate.getContext();
                Object oldValue = ThreadContexts.update(context, countOrElement);
                UndispatchedCoroutine undispatched = oldValue != ThreadContexts.NO_ELEMENTS ? Encoder.undispatchedCoroutineFor(delegate, context, oldValue) : null;
                try {
                    delegate.resumeWith(obj);
                } finally {
                    if (undispatched == null || undispatched.isUndispatched()) {
                        ThreadContexts.restore(context, oldValue);
                    }
                }
            }
            // After the resume, the loop runs its queued events until none are left, and only then
            // is the use count released.
            while (loop.processNextEvent()) {
            }
        } catch (Throwable e) {
            try {
                dispatched.handleFatalException(e);
            } catch (Throwable fatal) {
                // The use count is decremented before rethrowing, so a failing fatal-exception
                // handler still releases the loop; on the normal path it is decremented once after
                // the try.
                loop.decrementUseCount(true);
                throw fatal;
            }
        }
        loop.decrementUseCount(true);
    }

    public static final void dispatchSafely(Dispatcher dispatcher, TaskContext context, Runnable runnable) {
        try {
            dispatcher.dispatch(context, runnable);
        } catch (Throwable th) {
            // Any throwable from the dispatcher is wrapped in a DispatchException that carries the
            // dispatcher and context, and is rethrown unchecked.
            throw sneakyThrow(new DispatchException(th, dispatcher, context));
        }
    }

    public static final boolean isDispatchNeededSafely(Dispatcher dispatcher, TaskContext context) {
        try {
            return dispatcher.isDispatchNeeded(context);
        } catch (Throwable th) {
            throw sneakyThrow(new DispatchException(th, dispatcher, context));
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
