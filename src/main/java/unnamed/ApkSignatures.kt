/*
 * Verifies an APK with apksig for platform versions from sdk onward and returns a digest of each
 * signer certificate, so signers can be compared by hash.
 */
package unnamed

import com.android.apksig.ApkVerifier
import unnamed.ApkInstaller.Companion.toHex
import java.io.File
import java.security.MessageDigest

/** An APK's signers, as the platform of the given SDK verifies them (apksig). */
object ApkSignatures {
    /** The digests (lowercase hex) of the signers' certificates; none when the APK doesn't verify. */
    @JvmStatic
    fun certificateDigests(apk: File, sdk: Int, algorithm: String): Set<String> {
        val result = ApkVerifier.Builder(apk).setMinCheckedPlatformVersion(sdk).build().verify()
        if (!result.isVerified) return emptySet()
        // Each certificate's encoded bytes are hashed with a fresh MessageDigest. The
        // LinkedHashSet keeps signer order and drops duplicate digests.
        return result.signerCertificates.mapTo(LinkedHashSet()) { MessageDigest.getInstance(algorithm).digest(it.encoded).toHex() }
    }
}
