/*
 * Holds one observable boolean loading flag that starts as false.
 */
package unnamed;

public final class LoadingFlagHolder implements Stateful {
    public final ProgressState loadingFlag = StoreUiHelpers.createState(Boolean.FALSE);
}
