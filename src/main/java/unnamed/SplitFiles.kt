/*
 * Models the device, the scanned APKs and the files of a split-APK install, and chooses which
 * splits fit the device. filterSplits groups split descriptors by the split they configure. It
 * sorts each group into feature, ABI, density and language splits and keeps all feature splits, at
 * most one ABI split, at most one density split and every matching language split. PreparedSplits
 * carries the chosen files with the base first, and cleanup removes the extraction folder once the
 * files have been written.
 */
package unnamed

import java.io.File

/** What SplitApkInstaller reads of the device: its ABIs in preference order, density, locales, SDK. */
class DeviceConfig(
    @JvmField val supportedAbis: List<String>,
    @JvmField val densityDpi: Int,
    @JvmField val locales: List<String>,
    @JvmField val sdkVersion: Int,
)

/** One APK to look at: from an input file or extracted from a bundle's [entryName]. */
class ApkFile(@JvmField val id: String, @JvmField val file: File, @JvmField val entryName: String)

/** An APK with its manifest and the ABIs of its native libraries. */
class ScannedApk(@JvmField val source: ApkFile, @JvmField val metadata: ApkFiles.Meta, @JvmField val abis: LinkedHashSet<String>)

/** One file of a session, under the name it is written as (base.apk, split_<name>.apk). */
class SplitFile(@JvmField val file: File, @JvmField val installName: String)

/** The APKs chosen for one package, the base first; [tempDir] holds what was extracted. */
class PreparedSplits(
    @JvmField val packageName: String,
    @JvmField val splits: List<SplitFile>,
    @JvmField val tempDir: File?,
    @JvmField val splitCacheDir: File,
) {
    /** Removes the extracted files once they are written. */
    fun cleanup() {
        // Deletes tempDir only when its parent is splitCacheDir, compared by canonical path; a
        // null tempDir or one kept anywhere else is left in place.
        tempDir?.takeIf { it.parentFile?.canonicalFile == splitCacheDir.canonicalFile }?.deleteRecursively()
    }
}

/** Chooses the splits of a set that fit the device. */
object SplitFilter {
    /**
     * Names that mark a config split as an ABI split once its qualifier has gone through
     * normalizeAbi.
     */
    private val knownAbis = setOf("armeabi", "armeabi-v7a", "arm64-v8a", "x86", "x86_64", "mips", "mips64", "riscv64")
    /**
     * Density qualifiers with their dpi, looked up with getValue; only qualifiers listed here
     * reach the density branch, because the classification checks this map first.
     */
    private val densities = linkedMapOf(
        "ldpi" to 120, "mdpi" to 160, "tvdpi" to 213, "hdpi" to 240,
        "xhdpi" to 320, "xxhdpi" to 480, "xxxhdpi" to 640,
    )

    /**
     * Feature splits are kept; of the configuration splits (config.<qualifier>) of each split, the
     * ABI split of the first device ABI that has one, the density split nearest the device's (the
     * smallest not below it, else the largest), and the language splits of the device's locales.
     */
    @JvmStatic
    fun filterSplits(splits: List<SplitDescriptor>, device: DeviceConfig): Set<String> {
        // Insertion order keeps ids in group and kind order, and a duplicate id is stored once.
        val kept = LinkedHashSet<String>()
        // Device ABIs keep the device's preference order and are normalized the same way as the
        // split qualifiers, so both sides compare in one form.
        val abis = device.supportedAbis.map { SplitApkInstaller.normalizeAbi(it) }
        // Only the language part of each locale counts: "en-US" becomes "en".
        val languages = device.locales.map { it.substringBefore('-').lowercase() }.toSet()
        // Splits with the same configForSplit value are decided together, so each group can keep
        // its own ABI and density split.
        for ((_, group) in splits.groupBy { it.configForSplit }) {
            val byQualifier = group.groupBy { split ->
                val qualifier = split.splitName.substringAfter("config.", "")
                // The order of checks decides overlaps: feature first, then ABI by declared native
                // libraries or a known ABI name, then density; any other config. split counts as a
                // language split.
                when {
                    split.isFeatureSplit || !split.splitName.startsWith("config.") -> "feature"
                    split.nativeAbis.isNotEmpty() || SplitApkInstaller.normalizeAbi(qualifier) in knownAbis -> "abi"
                    qualifier in densities -> "density"
                    else -> "language"
                }
            }
            byQualifier["feature"]?.forEach { kept += it.id }
            // The device ABIs are tried in order, and the first that matches any split by name or
            // by native libraries wins; if none matches, the group keeps no ABI split.
            byQualifier["abi"]?.let { abiSplits ->
                abis.firstNotNullOfOrNull { abi ->
                    abiSplits.firstOrNull { SplitApkInstaller.normalizeAbi(it.splitName.removePrefix("config.")) == abi || abi in it.nativeAbis }
                }?.let { kept += it.id }
            }
            // Example: a 400 dpi device with hdpi (240), xhdpi (320) and xxhdpi (480) keeps
            // xxhdpi, the smallest not below 400; at 700 dpi none qualifies and the last, xxhdpi,
            // is kept.
            byQualifier["density"]?.let { densitySplits ->
                val sorted = densitySplits.sortedBy { densities.getValue(it.splitName.removePrefix("config.")) }
                val chosen = sorted.firstOrNull { densities.getValue(it.splitName.removePrefix("config.")) >= device.densityDpi } ?: sorted.last()
                kept += chosen.id
            }
            // Matching uses the part before '_', lowercased, so config.pt_br matches a pt-BR
            // locale; several language splits can be kept, and a group with no match keeps none.
            byQualifier["language"]?.filter { it.splitName.removePrefix("config.").substringBefore('_').lowercase() in languages }
                ?.forEach { kept += it.id }
        }
        return kept
    }
}
