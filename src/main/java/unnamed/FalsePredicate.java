/*
 * Implements bo with a predicate that always returns false.
 */
package unnamed;

public final class FalsePredicate implements bo {
    @Override
    public final boolean a() {
        return false;
    }
}
