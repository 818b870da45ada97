/*
 * Shares one zero-length long array so callers need not allocate their own.
 */
package unnamed;

public abstract class EmptyArrays {
    public static final long[] emptyLongArray;

    static {
        new LongList(0);
        emptyLongArray = new long[0];
    }
}
