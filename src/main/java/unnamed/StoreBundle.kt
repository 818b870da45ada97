package unnamed

import java.io.File

/** Downloaded APK files of one app, from [source], with the download entries they came from. */
class StoreBundle(@JvmField val files: List<File>, @JvmField val source: String?, @JvmField val entries: List<AppEntry>)
