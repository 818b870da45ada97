/*
 * Lazily splits input.source into the index ranges between separators found by input.nextMatch.
 * nextMatch takes the text and a start index and returns a (position, length) pair, or null when
 * no separator remains. Each range runs from the end of the previous match up to the next match.
 * After the last match, one final range covers the rest of the text. hasNext and next share the
 * cached state and current fields, so a range is computed once and handed out once.
 */
package unnamed;

import java.util.Iterator;

public final class MatchIterator implements Iterator, KMappedMarker {
    public final DelimitedRanges input;
    public int nextSearch;
    public int nextStart;
    /**
     * -1 means not yet computed, 0 means exhausted, and 1 means current holds the next range.
     */
    public int state;
    public IndexRange current;

    public MatchIterator(DelimitedRanges input) {
        this.input = input;
        this.state = -1;
        int length = ((CharSequence) input.source).length();
        this.nextSearch = this.nextStart = RangeUtils.coerceIn(0, 0, length);
    }

    public final void computeNext() {
        DelimitedRanges input = this.input;
        CharSequence text = (CharSequence) input.source;
        int searchIndex = this.nextSearch;
        // A negative nextSearch marks that the final range has already been produced.
        if (searchIndex < 0) {
            this.state = 0;
            this.current = null;
            return;
        }
        // Reached when an empty match at the end pushed the search past the text, so only the
        // remainder is left.
        if (searchIndex > text.length()) {
            Object companion = IndexRange.Companion;
            int start = this.nextStart;
            text.getClass();
            this.current = new IndexRange(start, text.length() - 1, 1);
            this.nextSearch = -1;
        } else {
            ValuePair match = (ValuePair) ((Function2) input.nextMatch).invoke(text, Integer.valueOf(this.nextSearch));
            if (match == null) {
                Object companion = IndexRange.Companion;
                int start = this.nextStart;
                text.getClass();
                this.current = new IndexRange(start, text.length() - 1, 1);
                this.nextSearch = -1;
            } else {
                int intValue = ((Number) match.first).intValue();
                int length = ((Number) match.second).intValue();
                // Example: for "a,b" with "," found at 1 and length 1, this yields 0 until 1, then
                // nextStart and nextSearch become 2. The next call finds no match and yields 2..2.
                this.current = RangeUtils.until(this.nextStart, intValue);
                int end = intValue + length;
                this.nextStart = end;
                // an empty match must still advance the search position
                this.nextSearch = end + (length == 0 ? 1 : 0);
            }
        }
        this.state = 1;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (this.state == -1) {
            computeNext();
        }
        return this.state == 1;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.state == -1) {
            computeNext();
        }
        // When exhausted it calls LogUtils.noSuchElement instead of returning a range.
        if (this.state == 0) {
            LogUtils.noSuchElement();
            return null;
        } else {
            IndexRange range = this.current;
            range.getClass();
            this.current = null;
            // Resetting to -1 makes the following hasNext or next compute a new range.
            this.state = -1;
            return range;
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
