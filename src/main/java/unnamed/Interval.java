/*
 * Holds a start and end index with value equality. The constructor passes a message to
 * Preconditions.require when start is negative or end is below start.
 */
package unnamed;

public final class Interval {
    public final int start;
    public final int end;

    public Interval(int i, int i2) {
        this.start = i;
        this.end = i2;
        boolean z1 = false;
        boolean z2 = i >= 0;
        if (!z2) {
            Preconditions.require("negative start index");
        }
        // end equal to start passes, so Interval(3, 3) is a zero-length interval.
        if (i2 >= i) {
            z1 = true;
        }
        if (!z1) {
            Preconditions.require("end index greater than start");
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Interval)) {
            return false;
        }
        Interval interval = (Interval) obj;
        if (this.start != interval.start) {
            return false;
        }
        return this.end == interval.end;
    }

    /**
     * Example: Interval(2, 5) hashes to 2 * 31 + 5 = 67.
     */
    public final int hashCode() {
        return (this.start * 31) + this.end;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Interval(start=");
        stringBuilder.append(this.start);
        stringBuilder.append(", end=");
        return ComposeNodeUpdater.appendField(stringBuilder, this.end, ')');
    }
}
