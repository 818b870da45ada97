package unnamed

/** An APK without native libraries for any ABI of the device (ApkAbiChecker). */
class AbiCompatibilityException(message: String) : RuntimeException(message)
