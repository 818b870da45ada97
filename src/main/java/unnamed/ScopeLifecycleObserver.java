/*
 * Ties a job to a lifecycle. startEvent launches content as a job in scope, built with the given
 * SyncLock. stopEvent cancels that job and clears it. ON_DESTROY resumes continuation with Unit.
 * jobHolder keeps the current job between events.
 */
package unnamed;

public final class ScopeLifecycleObserver implements LifecycleWatcher
{
    public final ResumeTarget continuation;

    public final ContentBlock content;

    public final LifecycleEvent startEvent;

    public final SyncLock dispatcher;

    public final FlowState jobHolder;

    public final LifecycleEvent stopEvent;

    public final TaskScope scope;

    public ScopeLifecycleObserver(LifecycleEvent startEvent, FlowState jobHolder, TaskScope scope, LifecycleEvent stopEvent, ResumeTarget continuation, SyncLock mutex, ContentBlock function2)
    {
        this.startEvent = startEvent;
        this.jobHolder = jobHolder;
        this.scope = scope;
        this.stopEvent = stopEvent;
        this.continuation = continuation;
        this.dispatcher = mutex;
        this.content = function2;
    }

    @Override
    public final void onStateChanged(LifecycleHost owner, LifecycleEvent event)
    {
        LifecycleEvent event2 = this.startEvent;
        FlowState jobHolder = this.jobHolder;
        if (event == event2)
        {
            ContentBlock content = this.content;
            SyncLock mutex = this.dispatcher;

            ScopedBlock scopeBlock = new ScopedBlock(mutex, content, null, (byte) 5);
            TaskScope scope = this.scope;

            // The job is stored so that the matching stopEvent can cancel it.
            jobHolder.job = TaskLaunchers.launch(scope, null, null,
                    scopeBlock, 3);
            return;
        }

        // These checks are separate ifs, so when stopEvent is ON_DESTROY one event both cancels
        // the job and resumes the continuation.
        if (event == this.stopEvent)
        {
            DownloadCall call1 = (DownloadCall)jobHolder.job;
            if (call1 != null)
                call1.cancel(null);
            // Cleared so that a second stop event finds no job to cancel.
            jobHolder.job = null;

        }

        if (event == LifecycleEvent.ON_DESTROY)
        {
            this.continuation.resumeWith(UnitValue.INSTANCE);
        }
    }
}
