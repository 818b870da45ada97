/*
 * Continuation for fetchApp. Resuming stores the result, ORs the sign bit into label, and calls
 * owner.fetchApp again with this object and a null first argument. savedText and savedRecord are
 * plain fields available to that call.
 */
package unnamed;

public final class ResumeSuspendContinuationB extends Continuation2 {
    
    public String savedText;
    public AppRecord savedRecord;
    
    public Object result;
    
    public int label;
    
    public final AppRepository owner;
    
    public ResumeSuspendContinuationB(AppRepository repository, Continuation2 completion) {
        super(completion);
        this.owner = repository;
    }
    
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchApp(null, this);
    }
}
