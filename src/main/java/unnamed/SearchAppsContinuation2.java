/*
 * Holds the suspended state of AppstvRepository.searchApps between resumptions. invokeSuspend
 * stores the resumed value, sets the sign bit of label and calls searchApps again with this
 * object.
 */
package unnamed;

public final class SearchAppsContinuation2 extends q50 {
    public AppstvRepository owner;
    public Object result;
    public byte state;
    public String tag;
    public int label;
    public final AppstvRepository target;

    public SearchAppsContinuation2(AppstvRepository appstvRepository, q50 continuation) {
        super(continuation);
        this.target = appstvRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // searchApps gets null and 0 for its other parameters; what it needs is read from this
        // object.
        return this.target.searchApps(null, 0, this);
    }
}
