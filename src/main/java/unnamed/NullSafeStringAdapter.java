/*
 * Reads a JSON value as a string: a null token becomes null and a boolean token becomes "true" or
 * "false". write casts the value to String and emits it.
 */
package unnamed;

public class NullSafeStringAdapter
    extends TypeAdapter {
  @Override
  public final Object read(JsonReader reader) {
    int nextPeek = reader.peek();
    // 9: null token, 8: boolean token
    if (nextPeek == 9) {
      reader.nextNull();
      return null;
    }
    if (nextPeek == 8) {
      return Boolean.toString(reader.nextBoolean());
    }
    return reader.nextString();
  }

  @Override
  public final void write(JsonWriter writer, Object value) {
    writer.value((String) value);
  }
}
