/*
 * Bundles a featured catalog app, a case attempt and an optional payload into a value compared,
 * hashed and printed over all three fields.
 */
package unnamed;

import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp;

public final class ResolvedCaseStorePayload {
    public final FeaturedCatalogApp descriptor;

    public final CaseAttempt attempt;

    public final Object payload;

    public ResolvedCaseStorePayload(FeaturedCatalogApp descriptor, CaseAttempt attempt, Object payload) {
        // Descriptor and attempt are rejected when null, with the field name as message, so
        // hashCode can call them directly; payload may be null.
        if (descriptor == null) {
            throw new NullPointerException("descriptor");
        }
        if (attempt == null) {
            throw new NullPointerException("attempt");
        }
        this.descriptor = descriptor;
        this.attempt = attempt;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ResolvedCaseStorePayload) {
            ResolvedCaseStorePayload other = (ResolvedCaseStorePayload) obj;
            if (java.util.Objects.equals(descriptor, other.descriptor)
                    && java.util.Objects.equals(attempt, other.attempt)
                    && java.util.Objects.equals(payload, other.payload)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = descriptor.hashCode();
        result = 31 * result + attempt.hashCode();
        // A null payload adds 0 here through Objects.hashCode.
        result = 31 * result + java.util.Objects.hashCode(payload);
        return result;
    }

    @Override
    public final String toString() {
        return "ResolvedCaseStorePayload(descriptor=" + descriptor + ", attempt=" + attempt
                + ", payload=" + payload + ")";
    }
}
