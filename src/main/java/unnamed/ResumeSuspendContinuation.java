/*
 * Continuation for getSearchItems. On resume, it stores the result, sets the sign bit of label,
 * and calls owner.getSearchItems again with itself, passing null and 0 as the other arguments.
 */
package unnamed;

public final class ResumeSuspendContinuation extends Continuation2 {
    
    public Object result;
    
    public int label;
    
    public final ApptekaSource owner;
    
    public ResumeSuspendContinuation(ApptekaSource source, Continuation2 completion) {
        super(completion);
        this.owner = source;
    }
    
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getSearchItems(null, 0, this);
    }
}
