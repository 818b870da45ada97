/*
 * Byte-level helpers over a chain of BufferSegment objects linked by next, each holding readable
 * bytes from pos to limit in data. rangeEquals compares bytes across segment boundaries, readLine
 * consumes one line up to a known newline index, and select matches the buffer's leading bytes
 * against a set of options encoded as a trie in an int array.
 */
package unnamed;

public abstract class BufferUtil {
    public static final byte[] HEX_DIGITS = "0123456789abcdef".getBytes(TextCharsets.UTF_8);
    /**
     * Index n holds the largest value with n decimal digits, so index 3 holds 999; index 0 holds
     * -1 and index 19 holds Long.MAX_VALUE.
     */
    public static final long[] MAX_VALUES_BY_LENGTH = new long[]{
            -1L,
            9L,
            99L,
            999L,
            9999L,
            99999L,
            999999L,
            9999999L,
            99999999L,
            999999999L,
            9999999999L,
            99999999999L,
            999999999999L,
            9999999999999L,
            99999999999999L,
            999999999999999L,
            9999999999999999L,
            99999999999999999L,
            999999999999999999L,
            Long.MAX_VALUE
    };

    /**
     * Compares bytes from bytesOffset up to bytesLimit against the chain from segmentPos, moving
     * to segment.next at each segment's limit. The caller must ensure the chain holds at least
     * bytesLimit - bytesOffset bytes from that point.
     */
    public static final boolean rangeEquals(BufferSegment segment, int segmentPos, byte[] bytes, int bytesOffset, int bytesLimit) {
        int segmentLimit = segment.limit;
        byte[] data = segment.data;

        int nextSegmentPos = segmentPos;

        for (int i = bytesOffset; i < bytesLimit; ++i) {
            if (nextSegmentPos == segmentLimit) {
                segment = segment.next;
                data = segment.data;
                nextSegmentPos = segment.pos;
                segmentLimit = segment.limit;
            }

            if (data[nextSegmentPos] != bytes[i]) {
                return false;
            }

            ++nextSegmentPos;
        }

        return true;
    }

    /**
     * newline is the index of the line-feed byte, and a carriage return just before it is dropped
     * too. For bytes a b CR LF with newline 3, two bytes are read as "ab" and two are skipped; for
     * a b LF with newline 2, "ab" is read and one is skipped.
     */
    public static final String readLine(Source2 buffer, long newline) {
        String result;
        // newline > 0 keeps getByte from being asked for index -1.
        if (newline > 0L && buffer.getByte(newline - 1L) == (byte) 13) {
            result = buffer.readString(newline - 1L, TextCharsets.UTF_8);
            buffer.skip(2L);
            return result;
        }

        result = buffer.readString(newline, TextCharsets.UTF_8);
        buffer.skip(1L);
        return result;
    }

    /**
     * Returns the option index the trie walk reaches, or the last prefix index passed when
     * matching stops early, or -1 if there is none. When selectTruncated is set and the data runs
     * out before a decision, it returns -2.
     */
    public static final int select(Source2 buffer, Trie options, boolean selectTruncated) {
        BufferSegment head = buffer.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;

        // Each node starts with a count and a prefix index. A count of -n is a scan: n bytes that
        // must all match, then one next step. A count of n is a select: n candidate bytes followed
        // by n next steps. A next step of 0 or more is a result; a negative one is minus the trie
        // position of the next node.
        int[] trie = options.nodes;
        BufferSegment segment = head;
        int triePos = 0;
        int prefixIndex = -1;

        navigate:
        while (true) {
            int scanOrSelect = trie[triePos];
            int possiblePrefixIndex = trie[triePos + 1];
            triePos += 2;
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }

            if (segment == null) {
                break;
            }

            int nextPos;
            int nextStep;
            if (scanOrSelect < 0) {
                // Scan: a run of bytes that must all match.
                int trieLimit = scanOrSelect * -1 + triePos;

                while (true) {
                    nextPos = pos + 1;
                    int b = data[pos] & 255;
                    int nextTriePos = triePos + 1;
                    if (b != trie[triePos]) {
                        return prefixIndex;
                    }

                    boolean scanComplete = nextTriePos == trieLimit;
                    if (nextPos == limit) {
                        segment = segment.next;
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        // Segments form a ring, so coming back to head means the data is used up.
                        // Mid-scan this ends the walk; at the end of a scan the walk stops when it
                        // reaches the next node.
                        if (segment == head) {
                            if (!scanComplete) {
                                break navigate;
                            }
                            segment = null;
                        }
                    }

                    if (scanComplete) {
                        nextStep = trie[nextTriePos];
                        break;
                    }

                    pos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                // Select: one byte chooses among several branches.
                nextPos = pos + 1;
                int b = data[pos] & 255;
                int selectLimit = triePos + scanOrSelect;

                while (true) {
                    if (triePos == selectLimit) {
                        return prefixIndex;
                    }

                    if (b == trie[triePos]) {
                        nextStep = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }

                    ++triePos;
                }
            }

            if (nextStep >= 0) {
                return nextStep;
            }

            triePos = -nextStep;
            pos = nextPos;
        }

        // Reached only when the data ran out before a decision.
        return selectTruncated ? -2 : prefixIndex;
    }
}
