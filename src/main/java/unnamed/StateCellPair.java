/*
 * Creates two fresh StateCell instances at construction and exposes them through the timeSource
 * and scopeHolder fields.
 */
package unnamed;

/**
 * The mode-1 case of RateLimitTracker's first-commit constructor (two state cells, unrelated to
 * rate limits), moved here unchanged. Outside the build.
 */
public final class StateCellPair {
   public final Object timeSource;
   public final Object scopeHolder;

   public StateCellPair() {
         this.timeSource = new StateCell();
         this.scopeHolder = new StateCell();
   }
}
