/*
 * Pairs the current and history signer sets with value semantics: two identities are equal only
 * when both sets are equal, and hashCode combines them as 31 × current + history, so equal
 * identities hash alike.
 */
package unnamed;

import java.util.Set;

public final class SigningIdentity {
    public final Set currentSigners;
    public final Set historySigners;

    /**
     * The sets are stored as passed, not copied, so later changes to them show in equals, hashCode
     * and toString; both must be non-null for equals and hashCode.
     */
    public SigningIdentity(Set currentSigners, Set historySigners) {
        this.currentSigners = currentSigners;
        this.historySigners = historySigners;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SigningIdentity)) {
            return false;
        }

        SigningIdentity other = (SigningIdentity)object;
        return currentSigners.equals(other.currentSigners) && historySigners.equals(other.historySigners);
    }

    @Override
    public final int hashCode() {
        return 31 * currentSigners.hashCode() + historySigners.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SigningIdentity(current=");
        b.append(currentSigners);
        b.append(", history=");
        b.append(historySigners);
        b.append(')');
        return b.toString();
    }
}
