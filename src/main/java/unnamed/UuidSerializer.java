/*
 * Writes a UuidValue as its string form under a primitive string descriptor named
 * "kotlin.uuid.Uuid". A single shared instance is exposed.
 */
package unnamed;

public final class UuidSerializer implements ValueSerializer {
    public static final PrimitiveTypeDescriptor descriptor = new PrimitiveTypeDescriptor("kotlin.uuid.Uuid", PrimitiveTypeKind.STRING);
    public static final UuidSerializer instance = new UuidSerializer();
    
    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }
    
    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        UuidValue value = (UuidValue) obj;
        // The encoded text is exactly what UuidValue.toString produces.
        encoder.encodeString(value.toString());
    }
    
    @Override
    public final Object deserialize(ValueDecoder decoder) {
        throw null;
    }
}
