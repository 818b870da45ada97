package unnamed

/** An F-Droid-style repository: [mirrors] are its base URLs, tried in order; [key] its source key. */
data class RepoConfig(
    val id: String,
    val name: String,
    val mirrors: List<String>,
    val key: String,
)
