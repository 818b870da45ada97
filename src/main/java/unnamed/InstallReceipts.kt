package unnamed

import android.content.Context
import org.json.JSONObject

/** The install receipts the store keeps, one per package, in the "install_receipts" preferences. */
object InstallReceipts {
    @JvmStatic
    fun find(context: Context, packageName: String): InstallReceipt? {
        val json = context.getSharedPreferences("install_receipts", 0).getString(packageName, null) ?: return null
        val o = JSONObject(json)
        return InstallReceipt(packageName, o.optString("sourceId"), o.optString("sourceName"), o.optLong("versionCode"),
            o.optString("versionName"), o.optLong("installedAtMillis"), o.optBoolean("inferred"))
    }

    @JvmStatic
    fun remove(context: Context, packageName: String) {
        context.getSharedPreferences("install_receipts", 0).edit().remove(packageName).apply()
    }
}
