/*
 * Serializer adapter for double arrays. collectionSize reports the array length, and writeContent
 * emits each element as an indexed element followed by its double value, using the descriptor from
 * the base adapter.
 */
package unnamed;

public final class DoubleArrayAdapter extends PrimitiveArrayAdapter {
    public static final DoubleArrayAdapter INSTANCE = new DoubleArrayAdapter(DoubleValueSerializer.INSTANCE);

    public DoubleArrayAdapter(ValueSerializer serializer) {
        super(serializer);
    }

    @Override // unnamed.PrimitiveArrayAdapter
    public final int collectionSize(Object obj) {
        double[] array = (double[]) obj;
        array.getClass();
        return array.length;
    }

    @Override // unnamed.PrimitiveArrayAdapter
    public final void writeContent(Encoder encoder, Object obj, int size) {
        double[] array = (double[]) obj;
        array.getClass();
        // Writes exactly size elements from index 0, so size must not exceed the array length.
        for (int i = 0; i < size; i++) {
            double value = array[i];
            encoder.encodeElement(this.descriptor, i);
            encoder.encodeDouble(value);
        }
    }
}
