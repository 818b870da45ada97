package unnamed;

/** A failed state check, as Kotlin's check() reports it. */
public final class Check {
    private Check() {}

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** An install refused with a message for the user (SplitApkInstaller). */
    public static void fail(String message, Throwable cause) {
        throw new InstallException(message, cause);
    }
}
