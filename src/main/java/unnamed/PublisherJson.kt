/*
 * Helpers for reading a publisher's version JSON. One rejects any link that is not https; the
 * other reads a field as text, giving empty text when the value is missing.
 */
package unnamed

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.IOException

/** Reading a publisher's version JSON and the addresses it and the catalog give. */
object PublisherJson {
    /** Only an https URL is followed. */
    @JvmStatic
    fun checkUrl(url: String) {
        if (url.toHttpUrlOrNull()?.isHttps != true) throw IOException("Некорректная ссылка")
    }

    /** The field's text; "" when it is missing or null. */
    @JvmStatic
    fun stringField(root: JsonObject, name: String): String {
        val element = root.get(name)
        // A number comes back as its text, e.g. 12 as "12".
        return if (element == null || element is JsonNull) "" else element.asString
    }
}
