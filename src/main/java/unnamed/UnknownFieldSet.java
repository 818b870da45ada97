/*
 * Keeps the protobuf fields a message did not recognise, as parallel arrays of tags and values, so
 * they can be measured and written back. mergeFieldFrom reads one field per tag and appends it
 * through addField, recursing for groups. getSerializedSize and writeTo walk the same arrays,
 * switching on each tag's wire type. Sets built with mutable false, such as EMPTY, reject
 * additions.
 */
package unnamed;

import java.util.Arrays;

public final class UnknownFieldSet {
    public static final UnknownFieldSet EMPTY = new UnknownFieldSet(0, new int[0], new Object[0], false);
    public int count;
    public int[] tags;
    public Object[] values;
    public boolean mutable;
    /**
     * -1 means the size has not been computed yet; getSerializedSize fills it in on its first call
     * and returns the cached value afterwards.
     */
    public int memoizedSize = -1;

    public UnknownFieldSet() {
        this(0, new int[8], new Object[8], true);
    }

    public UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    /**
     * The result holds first's fields followed by second's, in new arrays sized exactly to the
     * total, and is mutable whatever the inputs were. For example, counts of 2 and 3 give a count
     * of 5, with second's entries at indices 2 to 4.
     */
    public static UnknownFieldSet concat(UnknownFieldSet first, UnknownFieldSet second) {
        int total = first.count + second.count;
        int[] tags = Arrays.copyOf(first.tags, total);
        System.arraycopy(second.tags, 0, tags, first.count, second.count);
        Object[] values = Arrays.copyOf(first.values, total);
        System.arraycopy(second.values, 0, values, first.count, second.count);
        return new UnknownFieldSet(total, tags, values, true);
    }

    public final void checkMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final void ensureCapacity(int capacity) {
        if (capacity > tags.length) {
            int size = count;
            // The arrays grow to 1.5 times the current count if that covers the request, otherwise
            // to exactly the request, and never below 8. For example, a count of 8 asking for 9
            // grows to 12.
            int grown = (size / 2) + size;
            if (grown >= capacity) {
                capacity = grown;
            }
            if (capacity < 8) {
                capacity = 8;
            }
            tags = Arrays.copyOf(tags, capacity);
            values = Arrays.copyOf(values, capacity);
        }
    }

    public final int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int index = 0; index < count; index++) {
            int tag = tags[index];
            // The low three bits of a tag hold the wire type and the rest hold the field number,
            // following the protobuf encoding.
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == 0) {
                long value = ((Long) values[index]).longValue();
                total += CodedWriter.computeTagSize(fieldNumber) + CodedWriter.computeInt64SizeNoTag(value);
            } else if (wireType == 1) {
                ((Long) values[index]).longValue();
                // Wire types 1 and 5 have fixed width, so they add 8 and 4 bytes respectively
                // after the tag.
                total += CodedWriter.computeTagSize(fieldNumber) + 8;
            } else if (wireType == 2) {
                total = CodedWriter.computeBytesSize(fieldNumber, (ByteString) values[index]) + total;
            } else if (wireType == 3) {
                // A group counts its field tag twice, for its start and end markers, plus the size
                // of its nested set.
                total = CodedWriter.computeTagSize(fieldNumber) * 2 + ((UnknownFieldSet) values[index]).getSerializedSize() + total;
            } else {
                if (wireType != 5) {
                    // Any other wire type is rejected, including 4, which mergeFieldFrom never
                    // stores.
                    throw new IllegalStateException(WireTypeErrors.invalidWireType());
                }
                ((Integer) values[index]).intValue();
                total += CodedWriter.computeTagSize(fieldNumber) + 4;
            }
        }
        memoizedSize = total;
        return total;
    }

    public final void writeTo(FieldWriter writer) {
        if (count == 0) {
            return;
        }
        writer.getClass();
        CodedWriter output = (CodedWriter) writer.output;
        for (int index = 0; index < count; index++) {
            int tag = tags[index];
            Object value = values[index];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == 0) {
                output.writeInt64(fieldNumber, (Long) value);
            } else if (wireType == 1) {
                output.writeFixed64(fieldNumber, (Long) value);
            } else if (wireType == 2) {
                output.writeBytes(fieldNumber, (ByteString) value);
            } else if (wireType == 3) {
                // A group is written as a start tag with wire type 3, then its nested fields
                // through the same writer, then an end tag with wire type 4.
                output.writeTag(fieldNumber, 3);
                ((UnknownFieldSet) value).writeTo(writer);
                output.writeTag(fieldNumber, 4);
            } else {
                if (wireType != 5) {
                    throw new RuntimeException(WireTypeErrors.invalidWireType());
                }
                output.writeFixed32(fieldNumber, (Integer) value);
            }
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof UnknownFieldSet)) {
            return false;
        }
        UnknownFieldSet other = (UnknownFieldSet) obj;
        int size = this.count;
        // Only the first count entries are compared, so spare array capacity has no effect; for
        // example, two sets holding the same single field are equal even if one has 8 slots and
        // the other 12. hashCode reads the same range.
        if (size == other.count) {
            int[] tags = this.tags;
            int[] otherTags = other.tags;
            for (int i = 0; i < size; i++) {
                if (tags[i] != otherTags[i]) {
                    return false;
                }
            }
            Object[] values = this.values;
            Object[] otherValues = other.values;
            int count = this.count;
            for (int i = 0; i < count; i++) {
                if (!values[i].equals(otherValues[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int hash = ((this.count + 527) * 31);
        int[] tags = this.tags;
        int valuesHash = 17;
        int tagsHash = 17;
        for (int i = 0; i < this.count; i++) {
            tagsHash = (tagsHash * 31) + tags[i];
        }
        int combined = (hash + tagsHash) * 31;
        Object[] values = this.values;
        int count = this.count;
        for (int i = 0; i < count; i++) {
            valuesHash = (valuesHash * 31) + values[i].hashCode();
        }
        return combined + valuesHash;
    }

    /**
     * Returns false only for an end-group tag, which tells the caller's loop to stop. Every other
     * known wire type is read and appended, and an unknown wire type throws.
     */
    public final boolean mergeFieldFrom(int tag, CodedReader input) throws InvalidProtocolException {
        checkMutable();
        int fieldNumber = tag >>> 3;
        int wireType = tag & 7;
        if (wireType == 0) {
            addField(tag, Long.valueOf(input.readInt64()));
            return true;
        }
        if (wireType == 1) {
            addField(tag, Long.valueOf(input.readFixed64()));
            return true;
        }
        if (wireType == 2) {
            addField(tag, input.readBytes());
            return true;
        }
        if (wireType == 3) {
            UnknownFieldSet group = new UnknownFieldSet();
            int nextTag;
            do {
                nextTag = input.readTag();
            } while (nextTag != 0 && group.mergeFieldFrom(nextTag, input));
            input.checkLastTagWas((fieldNumber << 3) | 4);
            addField(tag, group);
            return true;
        }
        if (wireType == 4) {
            input.getClass();
            input.checkLastTagWas((fieldNumber << 3) | 4);
            return false;
        }
        if (wireType != 5) {
            throw WireTypeErrors.invalidWireType();
        }
        addField(tag, Integer.valueOf(input.readFixed32()));
        return true;
    }

    public final void addField(int tag, Object value) {
        checkMutable();
        // The arrays are grown before writing, so index count is always in range.
        ensureCapacity(count + 1);
        int[] tags = this.tags;
        int size = count;
        tags[size] = tag;
        values[size] = value;
        count = size + 1;
    }
}
