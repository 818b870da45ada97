/*
 * Waits on an observable future and returns its value. A future that has already finished is read
 * synchronously. Otherwise a cancellable waiter is registered as the future's listener on an
 * inline executor, and cancelling the waiter runs a handler built from the future and the given
 * handle. Any throwable is rethrown without being declared.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public abstract class FutureAwaits {
    public static final String TAG = LogTags.withPrefix("WorkerWrapper");

    public static final Object awaitFuture(ObservableFuture future, final FutureHandle chainToExecute, SuspendBlock completion) {
        try {
            try {
                if (future.isDone()) {
                    boolean interrupted = false;

                    // get is retried after each interrupt because the future is already done. The
                    // interrupt flag is restored once a value or an error comes back, so the
                    // interrupt is not lost.
                    while (true) {
                        Object value;
                        try {
                            value = future.get();
                        } catch (InterruptedException e) {
                            interrupted = true;
                            continue;
                        } catch (Throwable e) {
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                            throw e;
                        }

                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }

                        return value;
                    }
                }
            } catch (ExecutionException e) {
                // The ExecutionException wrapper is dropped, so callers see the failure the future
                // itself held.
                Throwable cause = e.getCause();
                throw cause;
            }

            CancellableWaiter cancellable = new CancellableWaiter(1, CoroutineSupport.intercepted(completion));
            // Cancellability is set up before the listener and the cancel handler are attached.
            cancellable.initCancellability();
            future.addListener(new FutureListener(future, cancellable, (byte) 0), InlineExecutor.INSTANCE);
            cancellable.invokeOnCancellation(new CancelHandler(chainToExecute, future, (byte) 15));
            return cancellable.getResult();
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw here only gives the catch block a terminating
            // statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
