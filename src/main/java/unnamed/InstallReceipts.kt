/*
 * Keeps one JSON object per package name in private SharedPreferences. The three-argument find
 * reads the installed build's version from the package manager, stores it with the current time
 * and returns it. The two-argument find reads a stored object back, and remove deletes it. A
 * receipt exists only after the three-argument find has run for that package.
 */
package unnamed

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import org.json.JSONObject

/** The install receipts the store keeps, one per package, in the "install_receipts" preferences. */
object InstallReceipts {
    @JvmStatic
    fun find(context: Context, packageName: String): InstallReceipt? {
        // A package with no stored entry gives null. Keys missing from a stored object read as "",
        // 0 or false, because the opt getters fall back to those defaults.
        val json = context.getSharedPreferences("install_receipts", Context.MODE_PRIVATE).getString(packageName, null) ?: return null
        val o = JSONObject(json)
        return InstallReceipt(packageName, o.optString("sourceId"), o.optString("sourceName"), o.optLong("versionCode"),
            o.optString("versionName"), o.optLong("installedAtMillis"), o.optBoolean("inferred"))
    }

    /** Records the installed build of [packageName] as installed by the store from [sourceId]; null when it is not installed. */
    @JvmStatic
    fun find(context: Context, packageName: String, sourceId: String?): InstallReceipt? {
        // When the package isn't installed, nothing is written and no earlier receipt is changed.
        val info = DetailsViewModel.getPackageInfoOrNull(context, packageName) ?: return null
        // A null sourceId is stored as "", and its display name is looked up for "".
        val receipt = InstallReceipt(packageName, sourceId ?: "", StoreSources.getDisplayName(sourceId ?: ""),
            PackageInfoCompat.getLongVersionCode(info), info.versionName ?: "", System.currentTimeMillis(), false)
        // This path always writes inferred as false.
        val json = JSONObject().put("sourceId", receipt.sourceId).put("sourceName", receipt.sourceName).put("versionCode", receipt.versionCode)
            .put("versionName", receipt.versionName).put("installedAtMillis", receipt.installedAtMillis).put("inferred", false)
        // apply updates the in-memory preferences at once and writes to disk later, so a find
        // right after this call already sees the new receipt.
        context.getSharedPreferences("install_receipts", Context.MODE_PRIVATE).edit().putString(packageName, json.toString()).apply()
        return receipt
    }

    @JvmStatic
    fun remove(context: Context, packageName: String) {
        context.getSharedPreferences("install_receipts", Context.MODE_PRIVATE).edit().remove(packageName).apply()
    }
}
