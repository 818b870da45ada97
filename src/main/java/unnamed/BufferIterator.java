package unnamed;

import java.util.Iterator;

public abstract class BufferIterator
    implements Iterator, ReadOnlyIterator {
  /**
   * Sets the buffer from which the iterator produces elements.
   * After this call {@link #hasNext()} returns true while {@code position} is smaller than {@code limit}.
   */
  public final void setBuffer(Object[] buffer, int limit, int position) {
    this.buffer = buffer;
    this.limit = limit;
    this.position = position;
  }

  /**
   * Starts on the shared empty array with position and limit both 0, so hasNext is false until
   * setBuffer is called.
   */
  public Object[] buffer = EmptyArray.INSTANCE.empty;
  public int position;
  public int limit;

  @Override
  public final boolean hasNext() {
    return position < limit;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }
}
