/*
 * Creates three Descriptor constants once, when the class loads. Each wraps a Provider around a
 * different reference object and takes 18 or 59 as its second argument, and all three share one
 * Codec instance and the trailing value 8.
 */
package unnamed;

public abstract class CodecRegistry {
    public static final Descriptor firstDescriptor;

    public static final Descriptor secondDescriptor;

    public static final Descriptor thirdDescriptor;

    static {
        Codec codec = new Codec();
        firstDescriptor = new Descriptor(
            new Provider(OffsetHoursReference.INSTANCE),
            18,
            codec,
            8
        );
        secondDescriptor = new Descriptor(
            new Provider(OffsetMinutesOfHourReference.INSTANCE),
            59,
            codec,
            8
        );
        thirdDescriptor = new Descriptor(
            new Provider(OffsetSecondsOfMinuteReference.INSTANCE),
            59,
            codec,
            8
        );
    }
}
