/*
 * Serializes an unsigned long by writing its raw 64-bit value through an inline encoder tied to
 * the kotlin.ULong primitive descriptor.
 */
package unnamed;

public final class ULongSerializer implements ValueSerializer {
    public static final ULongSerializer INSTANCE = new ULongSerializer();

    public static final PrimitiveTypeDescriptor descriptor = Descriptors
            .primitive("kotlin.ULong", LongKind.INSTANCE);

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        throw null;
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        // The value must be a Long, and its bits are written unchanged, so unsigned values above
        // Long.MAX_VALUE appear as negative longs.
        encoder.encodeInline(descriptor).encodeLong(((Long) value).longValue());
    }
}
