/*
 * An immutable item tagged with a start and end position. The constructor rejects start greater
 * than end through Errors.requirementFailed, and the three-argument form passes an empty tag.
 * equals and hashCode both use item, start, end and tag.
 */
package unnamed;

public final class Range {
    public final Object item;
    public final int start;
    public final int end;
    public final String tag;

    public Range(int start, int end, Object item) {
        this(start, end, item, "");
    }

    public Range(int start, int end, Object item, String tag) {
        this.item = item;
        this.start = start;
        this.end = end;
        this.tag = tag;
        if (!(start <= end)) {
            Errors.requirementFailed("Reversed range is not supported");
        }
    }

    /**
     * Bit 1 keeps the old item and bit 4 keeps the old end; start and tag are always kept.
     * Example: copy(r, x, 9, 4) has item x and r's end. The constructor check still applies, so an
     * end below start fails.
     */
    public static Range copy(Range range, RangeItem newItem, int end, int mask) {
        Object item = (mask & 1) != 0 ? range.item : newItem;
        int start = range.start;
        if ((mask & 4) != 0) {
            end = range.end;
        }
        String tag = range.tag;
        return new Range(start, end, item, tag);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Range)) {
            return false;
        }
        Range range = (Range) obj;
        return ComposeObjects.areEqual(this.item, range.item) && this.start == range.start && this.end == range.end && ComposeObjects.areEqual(this.tag, range.tag);
    }

    @Override
    public final int hashCode() {
        Object item = this.item;
        return this.tag.hashCode() + ((((((item == null ? 0 : item.hashCode()) * 31) + this.start) * 31) + this.end) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Range(item=");
        sb.append(this.item);
        sb.append(", start=");
        sb.append(this.start);
        sb.append(", end=");
        sb.append(this.end);
        sb.append(", tag=");
        return MiscUtils.appendWithChar(sb, this.tag, ')');
    }
}
