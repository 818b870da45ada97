/*
 * Reads a stored API token and a source on/off flag from one private SharedPreferences file, PREFS
 * unless another name is given. Both reads go to that one file, so the flag comes from
 * FEATURE_PREFS only for an instance built with that name.
 */
package unnamed

import android.content.Context

/**
 * Aptoide's stored values: its API token in its own preferences, and, in [FEATURE_PREFS], whether
 * the user has the Aptoide source on (the source list's default when never set).
 */
class PreferenceStore(context: Context, name: String = PREFS) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun token(): String? = preferences.getString(KEY_TOKEN, null)

    fun isEnabled(): Boolean =
        preferences.getBoolean("source_aptoide_enabled", StoreSources.findById("aptoide")?.enabledByDefault ?: false)

    companion object {
        const val PREFS = "aptoide"
        const val FEATURE_PREFS = "store_sources"
        private const val KEY_TOKEN = "token"
    }
}
