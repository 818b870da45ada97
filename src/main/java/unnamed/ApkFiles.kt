/*
 * Reads an APK's package identity and split attributes from its binary manifest without installing
 * it. readMeta copies the manifest bytes out of the zip and walks the parsed elements. It gathers
 * the typed attribute values of the manifest, uses-sdk and application elements into one map keyed
 * by attribute name, and collects uses-split names separately. A Meta is then built from the two.
 */
package unnamed

import com.android.apksig.internal.apk.AndroidBinXmlParser
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.zip.ZipFile

/** What an APK's manifest says of it, read from its compiled AndroidManifest.xml with apksig. */
object ApkFiles {
    class Meta(
        @JvmField val packageName: String,
        @JvmField val versionCode: Long,
        @JvmField val minSdkVersion: Int,
        @JvmField val splitName: String?,
        @JvmField val isSplitRequired: Boolean,
        @JvmField val configForSplit: String?,
        @JvmField val isFeatureSplit: Boolean,
        @JvmField val splitTypes: Set<String>,
        @JvmField val requiredSplitTypes: Set<String>,
        @JvmField val usesSplits: Set<String>,
    )

    /**
     * The attributes of the manifest, uses-sdk and application elements, by name: versionCode with
     * versionCodeMajor as its high 32 bits; a missing minSdkVersion is 1; uses-split names.
     */
    @JvmStatic
    fun readMeta(apk: File): Meta {
        /**
         * The zip is closed before parsing begins. A missing manifest entry fails with
         * IOException.
         */
        val xml = ZipFile(apk).use { zip ->
            val entry = zip.getEntry("AndroidManifest.xml") ?: throw IOException("AndroidManifest.xml отсутствует: ${apk.name}")
            zip.getInputStream(entry).use { it.readBytes() }
        }
        val attrs = HashMap<String, Any>()
        val usesSplits = LinkedHashSet<String>()
        val parser = AndroidBinXmlParser(ByteBuffer.wrap(xml))
        while (parser.next() != AndroidBinXmlParser.EVENT_END_DOCUMENT) {
            if (parser.eventType != AndroidBinXmlParser.EVENT_START_ELEMENT) continue
            val element = parser.name
            for (i in 0 until parser.attributeCount) {
                // Only string, boolean and int values are kept. Any other value type skips just
                // that attribute, and the loop goes on.
                val value: Any = when (parser.getAttributeValueType(i)) {
                    AndroidBinXmlParser.VALUE_TYPE_STRING -> parser.getAttributeStringValue(i)
                    AndroidBinXmlParser.VALUE_TYPE_BOOLEAN -> parser.getAttributeBooleanValue(i)
                    AndroidBinXmlParser.VALUE_TYPE_INT -> parser.getAttributeIntValue(i)
                    else -> continue
                }
                val name = parser.getAttributeName(i)
                // Keys carry no element name, and putIfAbsent keeps the first value met. A name
                // set on the manifest element wins over the same name appearing later on
                // application. uses-split names keep their order and appear once each.
                if (element == "uses-split" && name == "name") usesSplits += value.toString()
                else if (element in setOf("manifest", "uses-sdk", "application")) attrs.putIfAbsent(name, value)
            }
        }
        /**
         * Masking treats the int as unsigned 32 bits, so a negative versionCode does not spill
         * into the major half. For example, versionCodeMajor 1 and versionCode 5 give (1 shl 32)
         * or 5 = 4294967301.
         */
        val code = (attrs["versionCode"] as? Int ?: 0).toLong() and 0xffffffffL
        val major = (attrs["versionCodeMajor"] as? Int ?: 0).toLong()
        /**
         * A comma-separated value becomes a set with blanks dropped: "a,,b" gives {a, b}. A
         * missing or non-string value gives an empty set.
         */
        fun names(key: String) = (attrs[key] as? String)?.split(',')?.filter { it.isNotBlank() }?.toSet().orEmpty()
        /**
         * Without a string package attribute the read fails with IOException. The flags are true
         * only when stored as boolean true, and an empty configForSplit becomes null.
         */
        return Meta(
            packageName = attrs["package"] as? String ?: throw IOException("В манифесте нет пакета: ${apk.name}"),
            versionCode = (major shl 32) or code,
            minSdkVersion = attrs["minSdkVersion"] as? Int ?: 1,
            splitName = attrs["split"] as? String,
            isSplitRequired = attrs["isSplitRequired"] == true,
            configForSplit = (attrs["configForSplit"] as? String)?.takeIf { it.isNotEmpty() },
            isFeatureSplit = attrs["isFeatureSplit"] == true,
            splitTypes = names("splitTypes"),
            requiredSplitTypes = names("requiredSplitTypes"),
            usesSplits = usesSplits,
        )
    }
}
