package unnamed

/** The details screen's question whether to remove [packageName] before installing over it. */
class PackageReplacementPrompt(@JvmField val packageName: String, @JvmField val appName: String)
