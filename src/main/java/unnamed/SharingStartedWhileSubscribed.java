/*
 * Stateless value class: every instance equals every other and all share one hash code. toString
 * wraps a joined list in the class name and a closing parenthesis.
 */
package unnamed;

public final class SharingStartedWhileSubscribed {
    @Override
    public final boolean equals(Object object) {
        return object instanceof SharingStartedWhileSubscribed;
    }

    @Override
    public final int hashCode() {
        // A constant hash stays consistent with equals, since all instances are equal.
        return Integer.MIN_VALUE;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SharingStarted.WhileSubscribed(");
        ListAccumulator parts = ListUtils.listOf(new ListAccumulator(2));
        return MiscUtils.appendWithChar(sb, CollectionOps.joinToString(parts, null, null, null, null, 63), ')');
    }
}
