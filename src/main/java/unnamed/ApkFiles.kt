package unnamed

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile

/** What an APK's manifest says of it, read from its compiled AndroidManifest.xml. */
object ApkFiles {
    class Meta(
        @JvmField val packageName: String,
        @JvmField val versionCode: Long,
        @JvmField val minSdkVersion: Int,
        @JvmField val splitName: String?,
        @JvmField val isSplitRequired: Boolean,
    )

    /**
     * The attributes of the manifest, uses-sdk and application elements, by name: versionCode with
     * versionCodeMajor as its high 32 bits; a missing minSdkVersion is 1.
     */
    @JvmStatic
    fun readMeta(apk: File): Meta {
        val xml = ZipFile(apk).use { zip ->
            val entry = zip.getEntry("AndroidManifest.xml") ?: throw IOException("AndroidManifest.xml отсутствует: ${apk.name}")
            zip.getInputStream(entry).use { it.readBytes() }
        }
        val attrs = readAttributes(ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN), setOf("manifest", "uses-sdk", "application"))
        val code = (attrs["versionCode"] as? Int ?: 0).toLong() and 0xffffffffL
        val major = (attrs["versionCodeMajor"] as? Int ?: 0).toLong()
        return Meta(
            packageName = attrs["package"] as? String ?: throw IOException("В манифесте нет пакета: ${apk.name}"),
            versionCode = (major shl 32) or code,
            minSdkVersion = attrs["minSdkVersion"] as? Int ?: 1,
            splitName = attrs["split"] as? String,
            isSplitRequired = attrs["isSplitRequired"] == true,
        )
    }

    /** Binary XML: string pool chunks (0x0001) and start-element chunks (0x0102), little-endian. */
    private fun readAttributes(buf: ByteBuffer, elements: Set<String>): Map<String, Any> {
        val attrs = HashMap<String, Any>()
        var strings = emptyList<String>()
        var pos = buf.getShort(2).toInt()
        while (pos + 8 <= buf.limit()) {
            val type = buf.getShort(pos).toInt() and 0xffff
            val size = buf.getInt(pos + 4)
            if (size <= 0) break
            if (type == 0x0001) strings = readStrings(buf, pos)
            if (type == 0x0102 && strings.getOrNull(buf.getInt(pos + 20)) in elements) {
                val start = pos + 16 + (buf.getShort(pos + 24).toInt() and 0xffff)
                val attrSize = buf.getShort(pos + 26).toInt() and 0xffff
                for (i in 0 until (buf.getShort(pos + 28).toInt() and 0xffff)) {
                    val at = start + i * attrSize
                    val name = strings.getOrNull(buf.getInt(at + 4)) ?: continue
                    val data = buf.getInt(at + 16)
                    val value: Any = when (buf.get(at + 15).toInt() and 0xff) {
                        0x03 -> strings.getOrNull(data) ?: continue
                        0x12 -> data != 0
                        else -> data
                    }
                    attrs.putIfAbsent(name, value)
                }
            }
            pos += size
        }
        return attrs
    }

    private fun readStrings(buf: ByteBuffer, pos: Int): List<String> {
        val count = buf.getInt(pos + 8)
        val utf8 = buf.getInt(pos + 16) and 0x100 != 0
        val data = pos + buf.getInt(pos + 20)
        val offsets = pos + (buf.getShort(pos + 2).toInt() and 0xffff)
        return List(count) { i ->
            var at = data + buf.getInt(offsets + i * 4)
            if (utf8) {
                // The length in characters, then in bytes, each one byte or two (high bit set).
                at += if (buf.get(at).toInt() and 0x80 != 0) 2 else 1
                var length = buf.get(at).toInt() and 0xff
                if (length and 0x80 != 0) length = (length and 0x7f shl 8) or (buf.get(at + 1).toInt() and 0xff).also { at++ }
                String(buf.array(), at + 1, length, Charsets.UTF_8)
            } else {
                var length = buf.getShort(at).toInt() and 0xffff
                if (length and 0x8000 != 0) length = (length and 0x7fff shl 16) or (buf.getShort(at + 2).toInt() and 0xffff).also { at += 2 }
                String(buf.array(), at + 2, length * 2, Charsets.UTF_16LE)
            }
        }
    }
}
