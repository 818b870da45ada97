/*
 * Joins a list's elements into one string, with the separator, opening text, closing text and
 * element rendering each picked by bit flags in joinToString. It also has helpers that throw
 * NoSuchElementException or UnsupportedOperationException. joinToString writes the opening text,
 * then each element (separated), then the closing text into one StringBuilder. Any throwable
 * raised on the way leaves unchanged through rethrow.
 */
package unnamed;

import java.util.List;
import java.util.NoSuchElementException;

public abstract class CollectionJoinKt {
    public static String joinToString(List list, String prefix, Transform transform, int flags) {
        try {
            // Bit 1 discards the passed separator and uses ", " instead.
            if ((flags & 1) != 0) {
                prefix = ", ";
            }
            String str1 = "";
            // Bit 2 drops the opening "[\n\t" and bit 4 drops the closing "\n]". Example: flags 7
            // on [a, b] gives "a, b", and flags 1 gives "[\n\ta, b\n]".
            if ((flags & 2) != 0) {
                str1 = "";
            } else {
                str1 = "[\n\t";
            }
            String finalStr1 = str1;
            String str3 = "";
            if ((flags & 4) == 0) {
                str3 = "\n]";
            }
            String finalStr3 = str3;
            Transform finalTransform = null;
            // Bit 0x20 ignores the transform, so elements are rendered by their own text.
            if ((flags & 0x20) == 0) {
                finalTransform = transform;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(finalStr1);
            int count = 0;
            int checked;
            for (int i = 0, size = list.size(); i < size; i++) {
                Object obj = list.get(i);
                // The separator goes before every element but the first, so an empty list yields
                // only the opening and closing text.
                checked = ++count;
                if (checked > 1) {
                    sb.append(prefix);
                }
                if (finalTransform != null) {
                    // The transform's result must be a CharSequence; anything else throws
                    // ClassCastException, which the catch rethrows.
                    sb.append((CharSequence) finalTransform.apply(obj));
                } else {
                    // null is appended as text, like a CharSequence
                    boolean isText = true;
                    if (obj != null) {
                        isText = obj instanceof CharSequence;
                    }
                    if (isText) {
                        sb.append((CharSequence) obj);
                    } else if (obj instanceof Character) {
                        sb.append(((Character) obj).charValue());
                    } else {
                        // A Character is appended as its char; any other non-text object uses
                        // toString.
                        sb.append((CharSequence) obj.toString());
                    }
                }
            }

            sb.append(finalStr3);
            prefix = sb.toString();
            return prefix;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Never returns normally despite the Void return type.
     */
    public static final Void throwNoSuchElement(String str) {
        throw new NoSuchElementException(str);
    }

    public static final void throwUnsupported(String str) {
        throw new UnsupportedOperationException(str);
    }

    /**
     * The unchecked cast to T lets a checked exception leave without being declared. The
     * RuntimeException return type lets callers write "throw rethrow(t)", though the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
