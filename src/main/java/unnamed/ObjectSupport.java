/*
 * Static helpers that each run one step of a generated hashCode or toString; the private
 * constructor keeps the class from being instantiated.
 */
package unnamed;

/** The steps of the hashCode and toString methods that the compiler generates for data classes. */
public final class ObjectSupport {
    private ObjectSupport() {}

    /** One step of a data class's hashCode: the hash so far plus the field's, times multiplier. */
    public static int mixHash(Object field, int hash, int multiplier) {
        // Example: hash 1, field hash 5 and multiplier 31 give (1 + 5) * 31 = 186; int overflow
        // wraps without error.
        return (hash + field.hashCode()) * multiplier;
    }

    /** Appends four parts of a data class's toString. */
    public static void appendAll(StringBuilder builder, Object a, Object b, Object c, Object d) {
        builder.append(a).append(b).append(c).append(d);
    }
}
