package unnamed

/**
 * An F-Droid-style repository: [mirrors] are its base URLs, tried in order; [key] its source key;
 * [fingerprint] the SHA-256 of the certificate that signs its index, as the repository publishes it.
 */
data class RepoConfig(
    val id: String,
    val name: String,
    val mirrors: List<String>,
    val key: String,
    val fingerprint: String,
)
