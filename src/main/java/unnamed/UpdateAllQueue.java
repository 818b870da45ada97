/*
 * Immutable snapshot of an update-all run. It holds a run id, the packages still pending, the one
 * active package with its token and phase, the next token to hand out, and completed and total
 * counts. The queue advances by building copies. advanceCompleted increments the completed count
 * only when the caller's run id, token and package match the active entry, so a stale or repeated
 * report returns the queue unchanged.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class UpdateAllQueue {
    public final long runId;
    public final List pendingPackages;
    public final String activePackage;
    public final Long activeToken;
    public final UpdatePhase activePhase;
    public final long nextToken;
    public final int completed;
    public final int total;

    /**
     * Each set bit of mask replaces an argument with a default: bit 1 zeroes runId, bit 2 uses an
     * empty pending list, and bit 0x80 zeroes total. The active fields start null, nextToken
     * starts at 1 and completed at 0.
     */
    public UpdateAllQueue(long runId, List list, int total, int mask) {
        this((mask & 1) != 0 ? 0L : runId, (mask & 2) != 0 ? CollectionsKt.emptyList() : list, null, null, null, 1L, 0, (mask & 0x80) != 0 ? 0 : total);
    }

    public UpdateAllQueue(long runId, List pendingPackages, String activePackage, Long activeToken, UpdatePhase activePhase, long nextToken, int completed, int total) {
        Objects.requireNonNull(pendingPackages);
        this.runId = runId;
        this.pendingPackages = pendingPackages;
        this.activePackage = activePackage;
        this.activeToken = activeToken;
        this.activePhase = activePhase;
        this.nextToken = nextToken;
        this.completed = completed;
        this.total = total;
    }

    public final UpdateAllQueue advanceCompleted(long runId, Long token, String packageName) {
        Objects.requireNonNull(packageName);
        if (!matchesToken(runId, token, packageName, null)) {
            return this;
        }
        // Mask 163 is 128+32+2+1. Bits 2 and 32 keep the pending list and nextToken. Bits 4, 8 and
        // 64 are clear, so activePackage and activeToken become null and completed takes the
        // incremented value. The phase is always taken from the argument, here null.
        return copy(this, null, null, null, null, 0L, this.completed + 1, 163);
    }

    public final boolean matchesToken(long runId, Long token, String packageName, UpdatePhase phase) {
        Objects.requireNonNull(packageName);
        // The run id, the token value and the package must all match, and a null token on either
        // side never matches; the phase is checked only when one is given.
        return runId == this.runId && token != null && this.activeToken != null && token.longValue() == this.activeToken.longValue() && packageName.equals(this.activePackage) && (phase == null || phase == this.activePhase);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateAllQueue)) {
            return false;
        }
        UpdateAllQueue other = (UpdateAllQueue) obj;
        if (this.runId != other.runId || !Objects.equals(this.pendingPackages, other.pendingPackages) || !Objects.equals(this.activePackage, other.activePackage) || !Objects.equals(this.activeToken, other.activeToken) || this.activePhase != other.activePhase || this.nextToken != other.nextToken || this.completed != other.completed || this.total != other.total) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        long runId = this.runId;
        int listHash = (((int) (runId ^ (runId >>> 32))) * 31 + this.pendingPackages.hashCode()) * 31;
        String activePackage = this.activePackage;
        int packageHash = (listHash + (activePackage == null ? 0 : activePackage.hashCode())) * 31;
        Long activeToken = this.activeToken;
        int tokenHash = (packageHash + (activeToken == null ? 0 : activeToken.hashCode())) * 31;
        UpdatePhase activePhase = this.activePhase;
        int phaseHash = (tokenHash + (activePhase != null ? activePhase.hashCode() : 0)) * 31;
        long nextToken = this.nextToken;
        return ((((phaseHash + ((int) (nextToken ^ (nextToken >>> 32)))) * 31) + this.completed) * 31) + this.total;
    }

    public final String toString() {
        return "UpdateAllQueue(runId=" + this.runId + ", pendingPackages=" + this.pendingPackages + ", activePackage=" + this.activePackage + ", activeToken=" + this.activeToken + ", activePhase=" + this.activePhase + ", nextToken=" + this.nextToken + ", completed=" + this.completed + ", total=" + this.total + ")";
    }

    /**
     * Each set mask bit keeps the queue's own value: 2 for the pending list, 4 for the active
     * package, 8 for the token, 32 for nextToken and 64 for completed. runId and total are always
     * kept, and the phase always comes from the argument.
     */
    public static UpdateAllQueue copy(UpdateAllQueue queue, List list, String packageName, Long token, UpdatePhase phase, long nextToken, int completed, int mask) {
        long runId = queue.runId;
        List pendingPackages = (mask & 2) != 0 ? queue.pendingPackages : list;
        String activePackage = (mask & 4) != 0 ? queue.activePackage : packageName;
        Long activeToken = (mask & 8) != 0 ? queue.activeToken : token;
        long newNextToken = (mask & 32) != 0 ? queue.nextToken : nextToken;
        int newCompleted = (mask & 64) != 0 ? queue.completed : completed;
        int total = queue.total;
        Objects.requireNonNull(pendingPackages);
        return new UpdateAllQueue(runId, pendingPackages, activePackage, activeToken, phase, newNextToken, newCompleted, total);
    }
}
