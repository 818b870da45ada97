package unnamed;

public abstract class SegmentSearch {

    public static final Token closedToken = new Token("CLOSED", (byte) 2);

    // Walks the chain until a live segment with an id of at least the index is found, appending new segments on the way.
    public static final Object findOrCreateSegment(ChainSegment segment, long index, BinaryFunction factory) {
        while (true) {
            Object next;
            // A removed segment is skipped even when its id is high enough.
            if (segment.id >= index && !segment.isRemoved()) {
                return segment;
            }
            next = segment.getNext();
            Token token = closedToken;
            if (next == token) {
                return token;
            }
            ChainSegment existing = (ChainSegment) ((Link) next);
            if (existing == null) {
                // The new segment gets the next id. If the CAS loses, the loop retries from the
                // same segment and follows the winner's segment.
                ChainSegment created = (ChainSegment) factory.invoke(Long.valueOf(segment.id + 1), segment);
                if (segment.casNext(created)) {
                    // If the segment was removed during the append, removal is repeated now that
                    // it has a successor.
                    if (segment.isRemoved()) {
                        segment.remove();
                    }
                    existing = created;
                } else {
                    continue;
                }
            }
            segment = existing;
        }
    }
}
