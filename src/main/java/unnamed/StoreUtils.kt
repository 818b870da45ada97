package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.material3.MinimumInteractiveModifier
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.semantics.ClearAndSetSemanticsElement
import androidx.work.impl.WorkDatabase
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.greenline.store.R

import dev.prinevan.openstore.data.catalog.FeaturedCatalog

import java.io.IOException
import java.lang.reflect.Method
import java.nio.ByteOrder
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDateTime
import java.util.Arrays
import java.util.Locale
import java.util.RandomAccess
import java.util.regex.Pattern

object StoreUtils {
    @JvmField
    var cachedEntry: bn3? = null

    @JvmField
    var setLayoutDirectionMethod: Method? = null

    @JvmField
    var setLayoutDirectionMethodFetched: Boolean = false

    @JvmField
    var getLayoutDirectionMethod: Method? = null

    @JvmField
    var getLayoutDirectionMethodFetched: Boolean = false

    @JvmField
    var cachedInstance: w7? = null

    @JvmField
    var cachedValue: v4? = null

    @JvmField
    var cachedHolder: bu? = null

    /**
     * Indexed by nibble value 0–15; lowercase only.
     */
    @JvmField
    val HEX_DIGITS: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    // XYZ to CAM16 cone response matrix.
    @JvmField
    val XYZ_TO_CAM16_RGB: Array<FloatArray> = arrayOf(
        floatArrayOf(0.401288f, 0.650173f, -0.051461f),
        floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
        floatArrayOf(-0.002079f, 0.048952f, 0.953127f),
    )

    /**
     * Inverse of XYZ_TO_CAM16_RGB.
     */
    @JvmField
    val CAM16_RGB_TO_XYZ: Array<FloatArray> = arrayOf(
        floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
        floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
        floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f),
    )

    /**
     * Scaled so that Y is 100, matching the 0–100 range of linearized and argbFromLstar.
     */
    @JvmField
    val WHITE_POINT_D65: FloatArray = floatArrayOf(95.047f, 100.0f, 108.883f)

    /**
     * Rows give X, Y and Z from linear sRGB; the middle row holds the luminance weights 0.2126,
     * 0.7152 and 0.0722.
     */
    @JvmField
    val SRGB_TO_XYZ: Array<FloatArray> = arrayOf(
        floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
        floatArrayOf(0.2126f, 0.7152f, 0.0722f),
        floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f),
    )

    @JvmField
    val EMPTY_INTS: IntArray = IntArray(0)

    @JvmField
    val EMPTY_LONGS: LongArray = LongArray(0)

    @JvmField
    val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

    @JvmField
    val CONTAINER_SHAPE: vs2 = vs2.CornerSmall

    @JvmField
    val ON_SURFACE: ay = ay.OnSurface

    @JvmField
    val DISABLED_OPACITY: Float = 0.38f

    @JvmField
    val ITEM_SPACING: Float = 8.0f

    @JvmField
    val DISABLED_CONTAINER_COLOR: ay = ON_SURFACE

    @JvmField
    val DISABLED_CONTAINER_OPACITY: Float = 0.12f

    @JvmField
    val DISABLED_OUTLINE_COLOR: ay = DISABLED_CONTAINER_COLOR

    @JvmField
    val DISABLED_OUTLINE_OPACITY: Float = 0.12f

    @JvmField
    val SECONDARY_CONTAINER: ay = ay.SecondaryContainer

    @JvmField
    val OUTLINE_WIDTH: Float = 1.0f

    @JvmField
    val OUTLINE_VARIANT: ay = ay.OutlineVariant

    @JvmField
    val SELECTED_OUTLINE_WIDTH: Float = 1.0f

    @JvmField
    val LABEL_TEXT_STYLE: gc3 = gc3.LabelLarge

    @JvmField
    val ON_SECONDARY_CONTAINER: ay = ay.OnSecondaryContainer

    @JvmField
    val ON_SURFACE_VARIANT: ay = ay.OnSurfaceVariant

    @JvmField
    val DISABLED_LABEL_COLOR: ay = DISABLED_OUTLINE_COLOR

    @JvmField
    val DISABLED_LABEL_OPACITY: Float = 0.38f

    @JvmField
    val SELECTED_LABEL_COLOR: ay = ON_SECONDARY_CONTAINER

    @JvmField
    val PRIMARY: ay = ay.Primary

    @JvmField
    val DISABLED_ICON_COLOR: ay = DISABLED_LABEL_COLOR

    @JvmField
    val DISABLED_ICON_OPACITY: Float = 0.38f

    @JvmField
    val SELECTED_ICON_COLOR: ay = SELECTED_LABEL_COLOR

    @JvmField
    val ICON_COLOR: ay = ON_SURFACE_VARIANT

    @JvmField
    val EMPTY_ENTRY: bn3 = bn3(null, null, null, 4.toByte())

    @JvmField
    val FOCUS_COLOR: ay = PRIMARY

    @JvmField
    val SELECTED_CONTAINER_COLOR: ay = SECONDARY_CONTAINER

    // Marks removed slots in sparse arrays until they are compacted.
    @JvmField
    val DELETED: Any = Any()

    /**
     * Edges are inclusive: a point exactly on any side counts as inside.
     */
    @JvmStatic
    fun containsPoint(rect: ld2, x: Float, y: Float): Boolean {
        val left = rect.a
        if (x <= rect.c && left <= x) {
            val top = rect.b
            if (y <= rect.d && top <= y) {
                return true
            }
        }
        return false
    }

    /**
     * The same instance yields e30 with 1; two spaces that both pass the model test yield f30; any
     * other pair gets g30 with 0.
     */
    @JvmStatic
    fun connect(source: dy, destination: dy): g30 {
        if (source === destination) {
            return e30(source, source, 1)
        }
        if (oo3.o(source.b, 12884901888L) && oo3.o(destination.b, 12884901888L)) {
            return f30(source as gi2, destination as gi2)
        }
        return g30(source, destination, 0)
    }

    /**
     * ':' and 'g' are the characters just past '9' and 'f', so the accepted ranges are 0-9, a-f
     * and A-F. 87 and 55 are 'a' - 10 and 'A' - 10: 'c' gives 99 - 87 = 12. Any other character
     * throws.
     */
    @JvmStatic
    fun hexDigitValue(digit: Char): Int {
        if ('0' <= digit && digit < ':') {
            return digit.code - 48
        }
        if ('a' <= digit && digit < 'g') {
            return digit.code - 87
        }
        if ('A' > digit || digit >= 'G') {
            throw IllegalArgumentException("Unexpected hex digit: $digit")
        }
        return digit.code - 55
    }

    /**
     * Row row of lhs times column column of rhs, with both 4x4 matrices stored at index row * 4 +
     * column.
     */
    @JvmStatic
    fun dot4x4(lhs: FloatArray, row: Int, rhs: FloatArray, column: Int): Float {
        val index = row * 4
        val first = lhs[index] * rhs[column]
        val second = lhs[index + 1] * rhs[4 + column] + first
        val third = lhs[index + 2] * rhs[8 + column] + second
        return lhs[index + 3] * rhs[12 + column] + third
    }

    @JvmStatic
    fun paintParagraphs(paragraphs: sp1, canvas: zt, brush: uq, alpha: Float, shadow: rs2?, decoration: f43?, drawStyle: vh0?) {
        val infos = paragraphs.h
        val size = infos.size
        for (index in 0 until size) {
            val info = infos[index] as p22
            info.a.g(canvas, brush, alpha, shadow, decoration, drawStyle)
            canvas.o(0.0f, info.a.b())
        }
    }

    /**
     * With ignoreCase, the upper-case forms are compared first and then their lower-case forms,
     * catching characters whose upper-case mappings differ but whose lower-case forms agree.
     */
    @JvmStatic
    fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        val firstUpper = Character.toUpperCase(first)
        val secondUpper = Character.toUpperCase(second)
        return firstUpper == secondUpper || Character.toLowerCase(firstUpper) == Character.toLowerCase(secondUpper)
    }

    @JvmStatic
    @Throws(IOException::class, kf::class)
    fun findApkSigningBlock(source: lo0, zipSections: yf): zf {
        val centralDirOffset = zipSections.a
        val centralDirEnd = zipSections.b + centralDirOffset
        val eocdOffset = zipSections.d
        // The signing block is located relative to the central directory, so the directory must
        // end exactly where the End of Central Directory record starts.
        if (centralDirEnd != eocdOffset) {
            throw kf(zv2.i(centralDirEnd,
                    "ZIP Central Directory is not immediately followed by End of Central Directory. CD end: ",
                    ", EoCD start: ").append(eocdOffset).toString())
        }
        // A signing block needs at least 32 bytes before the central directory: its 8-byte leading
        // size plus the 24-byte footer read next.
        if (centralDirOffset < 32L) {
            throw kf(to0.z("APK too small for APK Signing Block. ZIP Central Directory offset: ", centralDirOffset))
        }
        // The footer is the 24 bytes ending exactly at the central directory: the size at offset 0
        // and two 8-byte magic words at 8 and 16.
        val footer = source.a(24, centralDirOffset - 24L)
        // All signing-block fields are little-endian; both the footer and the header buffer need
        // this order before getLong.
        val order = ByteOrder.LITTLE_ENDIAN
        footer.order(order)
        // Footer magic "APK Sig Block 42".
        if (footer.getLong(8) != 2334950737559900225L || footer.getLong(16) != 3617552046287187010L) {
            throw kf("No APK Signing Block before ZIP Central Directory")
        }
        val sizeInFooter = footer.getLong(0)
        // The stored size excludes the leading 8-byte size field, so it can never be smaller than
        // the 24-byte footer. The upper bound 2147483639 keeps 8 + size within Int.MAX_VALUE
        // (2147483647), so the toInt below cannot wrap.
        if (sizeInFooter < footer.capacity() || sizeInFooter > 2147483639L) {
            throw kf(to0.z("APK Signing Block size out of range: ", sizeInFooter))
        }
        // Example: a footer size of 4096 gives totalSize 4104, and the block starts 4104 bytes
        // before the central directory.
        val totalSize = (8L + sizeInFooter).toInt().toLong()
        val blockOffset = centralDirOffset - totalSize
        // A negative offset means the claimed size reaches past the start of the file.
        if (blockOffset < 0L) {
            throw kf(to0.z("APK Signing Block offset out of range: ", blockOffset))
        }
        // The same size is stored again in the block's first 8 bytes; both copies must agree.
        val header = source.a(8, blockOffset)
        header.order(order)
        val sizeInHeader = header.getLong(0)
        if (sizeInHeader != sizeInFooter) {
            throw kf(zv2.i(sizeInHeader, "APK Signing Block sizes in header and footer do not match: ", " vs ")
                    .append(sizeInFooter).toString())
        }
        // The returned section spans the whole block, from the leading size field through the
        // footer.
        return zf(blockOffset, source.e(blockOffset, totalSize))
    }

    /**
     * Renders text as a local date and time in the zone from ym1.y(). Any failure in parsing,
     * conversion or formatting returns the input unchanged, so the caller always gets displayable
     * text.
     */
    @JvmStatic
    fun formatDateTime(text: String): String {
        try {
            val parsed = kp.v(text)
            val zone = ym1.y()
            val time = try {
                // parsed.f is passed as epoch seconds and parsed.g as the nanosecond adjustment of
                // Instant.ofEpochSecond.
                val instant = Instant.ofEpochSecond(parsed.f, parsed.g.toLong())
                val local = LocalDateTime.ofInstant(instant, zone.a)
                pj1(local)
                local
            } catch (e: DateTimeException) {
                throw lz(e)
            }
            val formatBlock = dd0(1.toByte())
            val formatBuilder = qj1(gg(1.toByte()))
            formatBlock.d(formatBuilder)
            val format = rz1.d(formatBuilder)
            val builder = StringBuilder()
            val formatter = format.b
            val components = h51()
            components.a.a(mj1(time.toLocalDate()))
            components.b.d(zj1(time.toLocalTime()))
            formatter.a(components, builder, false)
            return builder.toString()
        } catch (e: Exception) {
            return text
        }
    }

    /**
     * Slides live entries down over DELETED markers, keeping their order, so g stays sorted for
     * binarySearch in sparseGet. Example: values [A, DELETED, B] become [A, B, null] with i = 2.
     */
    @JvmStatic
    fun compact(array: tw2) {
        val size = array.i
        val keys = array.g
        val values = array.h
        var newSize = 0
        for (index in 0 until size) {
            val value = values[index]
            if (value !== DELETED) {
                if (index != newSize) {
                    keys[newSize] = keys[index]
                    values[newSize] = value
                    // The vacated value slot is cleared so it holds no reference; keys past the
                    // new size keep their old contents and must not be read.
                    values[index] = null
                }
                newSize++
            }
        }
        // Everything at or past newSize lies outside the array from here on, including any DELETED
        // marker left there.
        array.f = false
        array.i = newSize
    }

    /**
     * Levels outside 1..37 fall back to a text built from the level. Example: 32 gives "12L". The
     * table is rebuilt on every call.
     */
    @JvmStatic
    fun androidVersionName(apiLevel: Int): String {
        val name = pm1.K(
            m22(1, "1.0"), m22(2, "1.1"), m22(3, "1.5"), m22(4, "1.6"), m22(5, "2.0"), m22(6, "2.0.1"),
            m22(7, "2.1"), m22(8, "2.2"), m22(9, "2.3"), m22(10, "2.3.3"), m22(11, "3.0"), m22(12, "3.1"),
            m22(13, "3.2"), m22(14, "4.0"), m22(15, "4.0.3"), m22(16, "4.1"), m22(17, "4.2"), m22(18, "4.3"),
            m22(19, "4.4"), m22(20, "4.4W"), m22(21, "5.0"), m22(22, "5.1"), m22(23, "6.0"), m22(24, "7.0"),
            m22(25, "7.1"), m22(26, "8.0"), m22(27, "8.1"), m22(28, "9.0"), m22(29, "10"), m22(30, "11"),
            m22(31, "12"), m22(32, "12L"), m22(33, "13"), m22(34, "14"), m22(35, "15"), m22(36, "16"),
            m22(37, "17"),
        ).get(apiLevel) as String?
        return name ?: to0.y("? (API ", apiLevel, ")")
    }

    /**
     * Primitive classes map to their boxed wrappers, with void mapping to Void; reference classes
     * are returned unchanged.
     */
    @JvmStatic
    fun boxedJavaClass(type: nw): Class<*> {
        val javaClass = type.a
        if (javaClass.isPrimitive) {
            when (javaClass.name) {
                "double" -> return Double::class.javaObjectType
                "int" -> return Int::class.javaObjectType
                "byte" -> return Byte::class.javaObjectType
                "char" -> return Char::class.javaObjectType
                "long" -> return Long::class.javaObjectType
                "void" -> return Void::class.java
                "boolean" -> return Boolean::class.javaObjectType
                "float" -> return Float::class.javaObjectType
                "short" -> return Short::class.javaObjectType
                else -> {}
            }
        }
        return javaClass
    }

    /**
     * From API 23 the platform call is used. Below it the method is looked up once by reflection,
     * and the fetched flag is set even when the lookup fails, so it is never retried.
     */
    @JvmStatic
    fun getLayoutDirection(drawable: Drawable): Int {
        if (Build.VERSION.SDK_INT >= 23) {
            return r92.d(drawable)
        }
        if (!getLayoutDirectionMethodFetched) {
            try {
                val found = Drawable::class.java.getDeclaredMethod("getLayoutDirection")
                getLayoutDirectionMethod = found
                found.isAccessible = true
            } catch (e: NoSuchMethodException) {
                Log.i("DrawableCompat", "Failed to retrieve getLayoutDirection() method", e)
            }
            getLayoutDirectionMethodFetched = true
        }
        val method = getLayoutDirectionMethod
        if (method != null) {
            try {
                return method.invoke(drawable) as Int
            } catch (e: Exception) {
                Log.i("DrawableCompat", "Failed to invoke getLayoutDirection() via reflection", e)
                // A failed invoke drops the method, so every later call returns 0 without trying
                // again.
                getLayoutDirectionMethod = null
                return 0
            }
        }
        return 0
    }

    /**
     * Returns null unless the parent data is an oc1.
     */
    @JvmStatic
    fun parentValue(measurable: dn1): Any? {
        val data = measurable.u()
        val holder: oc1?
        if (data is oc1) {
            holder = data
        } else {
            holder = null
        }
        if (holder != null) {
            return holder.t
        }
        return null
    }

    /**
     * Key that decides whether two sources offer the same version. Locale.ROOT keeps lowercasing
     * independent of the device locale, and all whitespace is removed, so "1. 2" and "1.2" give
     * the same key.
     */
    @JvmStatic
    fun normalizedVersionKey(version: cz2): String {
        val lower = iz2.A0(version.g).toString().lowercase(Locale.ROOT)
        val withoutPrefix = iz2.p0(lower, "v")
        val pattern = Pattern.compile("\\s+")
        var key: String? = pattern.matcher(withoutPrefix).replaceAll("")
        // When iz2.j0 holds for the cleaned text, the key becomes "code:" plus f, so such entries
        // match only on that value.
        if (iz2.j0(key)) {
            key = null
        }
        if (key == null) {
            return to0.z("code:", version.f)
        }
        return key
    }

    /**
     * Converts an L* lightness to an opaque grey ARGB under D65. Below 1 it returns opaque black
     * (0xFF000000) and above 99 white (0xFFFFFFFF), skipping the conversion at both ends.
     */
    @JvmStatic
    fun argbFromLstar(lstar: Float): Int {
        if (lstar < 1.0f) {
            return -16777216
        }
        if (lstar > 99.0f) {
            return -1
        }
        val fy = (lstar + 16.0f) / 116.0f
        // Up to L* 8 the linear segment L* / 903.2963 replaces the cube. Example: L* 50 gives fy =
        // 66/116 = 0.569 and a Y ratio of 0.1842.
        val yNormalized = if (lstar > 8.0f) fy * fy * fy else lstar / 903.2963f
        val cube = fy * fy * fy
        // X and Z use the same fy, comparing its cube with 0.008856452; at L* 8 both branches give
        // about 0.008856, so the curve is continuous.
        val cubeAboveEpsilon = cube > 0.008856452f
        val xNormalized = if (cubeAboveEpsilon) cube else (fy * 116.0f - 16.0f) / 903.2963f
        val zNormalized = if (!cubeAboveEpsilon) (fy * 116.0f - 16.0f) / 903.2963f else cube
        val whitePoint = WHITE_POINT_D65
        // The white point scales each ratio: for L* 50, X = 17.51, Y = 18.42, Z = 20.06.
        return iy.a(xNormalized * whitePoint[0], yNormalized * whitePoint[1], zNormalized * whitePoint[2])
    }

    /**
     * Inverts by cofactors over the determinant. The output keeps the input's index order, so a
     * column-major input yields a column-major inverse. A zero determinant produces infinite or
     * NaN entries.
     */
    @JvmStatic
    fun inverse3x3(matrix: FloatArray): FloatArray {
        val m0 = matrix[0]
        val m3 = matrix[3]
        val m6 = matrix[6]
        val m1 = matrix[1]
        val m4 = matrix[4]
        val m7 = matrix[7]
        val m2 = matrix[2]
        val m5 = matrix[5]
        val m8 = matrix[8]
        // cofactor0..2 serve twice: as the first three output entries and to expand the
        // determinant along m0, m3 and m6.
        val cofactor0 = m4 * m8 - m7 * m5
        val cofactor1 = m7 * m2 - m1 * m8
        val cofactor2 = m1 * m5 - m4 * m2
        val determinant = m6 * cofactor2 + (m3 * cofactor1 + m0 * cofactor0)
        val inverted = FloatArray(matrix.size)
        inverted[0] = cofactor0 / determinant
        inverted[1] = cofactor1 / determinant
        inverted[2] = cofactor2 / determinant
        inverted[3] = (m6 * m5 - m3 * m8) / determinant
        inverted[4] = (m8 * m0 - m6 * m2) / determinant
        inverted[5] = (m2 * m3 - m5 * m0) / determinant
        inverted[6] = (m3 * m7 - m6 * m4) / determinant
        inverted[7] = (m6 * m1 - m7 * m0) / determinant
        inverted[8] = (m0 * m4 - m3 * m1) / determinant
        return inverted
    }

    // Runs the completion action with the flow's cause and suppresses the cause into any new failure.
    @JvmStatic
    fun invokeWithCause(collector: q73, action: px1, cause: Throwable?, continuation: q50): Any? {
        var currentCause = cause
        val frame: nq0
        // An nq0 frame whose h has the sign bit set is reused after clearing that bit; any other
        // continuation gets a fresh frame wrapping it. The remaining label then selects the first
        // run (0) or the resume (1).
        if (continuation is nq0 && (continuation.h and Int.MIN_VALUE) != 0) {
            continuation.h -= Int.MIN_VALUE
            frame = continuation
        } else {
            frame = nq0(continuation)
        }
        val result = frame.g
        val label = frame.h
        val unit = ae3.a
        val error: Throwable
        if (label == 0) {
            bo1.A(result)
            error = try {
                // The cause is saved in the frame before the label moves to 1, so a resumed run
                // can still reach it after this call returns.
                frame.f = currentCause
                frame.h = 1
                action.c(collector, currentCause, frame)
                return unit
            } catch (e: Throwable) {
                e
            }
        } else if (label != 1) {
            x7.l("call to 'resume' before 'invoke' with coroutine")
            return null
        } else {
            // On resume the cause comes from the frame, not from the argument.
            currentCause = frame.f
            error = try {
                bo1.A(result)
                return unit
            } catch (e: Throwable) {
                e
            }
        }
        // A throwable is never attached to itself.
        if (currentCause != null && currentCause !== error) {
            lr.o(error, currentCause)
        }
        throw error
    }

    /**
     * Case-insensitive test against the eight hop-by-hop header names; any other name counts as
     * end-to-end.
     */
    @JvmStatic
    fun isEndToEnd(name: String): Boolean {
        return !"Connection".equals(name, ignoreCase = true) && !"Keep-Alive".equals(name, ignoreCase = true)
                && !"Proxy-Authenticate".equals(name, ignoreCase = true) && !"Proxy-Authorization".equals(name, ignoreCase = true)
                && !"TE".equals(name, ignoreCase = true) && !"Trailers".equals(name, ignoreCase = true)
                && !"Transfer-Encoding".equals(name, ignoreCase = true) && !"Upgrade".equals(name, ignoreCase = true)
    }

    /**
     * True when the trimmed, lowercased text is only one of three fixed phrases followed by the
     * version; AppDetailsContent uses it to hide changelogs that just restate the version. The
     * third phrase also needs a trailing period, and any extra text makes the result false.
     */
    @JvmStatic
    fun isVersionOnlyText(text: String, version: String): Boolean {
        val trimmed = iz2.A0(text).toString()
        val locale = Locale.ROOT
        val normalizedText = trimmed.lowercase(locale)
        val normalizedVersion = iz2.A0(version).toString().lowercase(locale)
        return normalizedText == "\u0432\u0435\u0440\u0441\u0438\u044f " + normalizedVersion || normalizedText == "version " + normalizedVersion
                || normalizedText == "\u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u044b\u0439 \u0440\u0435\u043b\u0438\u0437 " +
                normalizedVersion + "."
    }

    /**
     * Character.isWhitespace excludes non-breaking spaces and isSpaceChar excludes controls such
     * as tab and newline, so both are checked.
     */
    @JvmStatic
    fun isWhitespaceChar(value: Char): Boolean {
        return Character.isWhitespace(value) || Character.isSpaceChar(value)
    }

    /**
     * Undoes the sRGB transfer curve for an 8-bit component and scales to 0–100. Example: 128
     * gives about 21.59; 10 falls in the 0.04045 linear segment and gives about 0.30.
     */
    @JvmStatic
    fun linearized(component: Int): Float {
        val normalized = component / 255.0f
        return (if (normalized <= 0.04045f) normalized / 12.92f
        else Math.pow(((normalized + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()) * 100.0f
    }

    @JvmStatic
    fun lookupAndInterpolate(sourceValue: Float, fromValues: FloatArray, toValues: FloatArray): Float {
        // fromValues must be sorted ascending and non-empty, and toValues at least as long. The
        // lookup runs on the magnitude and the sign is reapplied, so the mapping is odd: f(-x) ==
        // -f(x).
        val absValue = Math.abs(sourceValue)
        val sign = Math.signum(sourceValue)
        var index = Arrays.binarySearch(fromValues, absValue)
        if (index >= 0) {
            return sign * toValues[index]
        }
        // A miss returns -(insertion point) - 1; after the increment, upper is the insertion point
        // and lower the entry just below it. Example: fromValues [1, 2] with 1.5 gives upper 1 and
        // lower 0.
        index++
        val upper = -index
        val lower = upper - 1
        // Past the last key the result is extrapolated along the line from the origin through the
        // last pair. Example: a last pair 10 -> 20 maps 15 to 30. An empty fromValues reaches
        // index -1 here and throws.
        if (lower >= fromValues.size - 1) {
            val lastFrom = fromValues[fromValues.size - 1]
            val lastTo = toValues[fromValues.size - 1]
            // Guards the division when the last key is 0.
            if (lastFrom == 0.0f) {
                return 0.0f
            }
            return lastTo / lastFrom * sourceValue
        }
        val endTo: Float
        val endFrom: Float
        val startFrom: Float
        val startTo: Float
        // Below the first key, interpolation starts from (0, 0).
        if (lower == -1) {
            endFrom = fromValues[0]
            endTo = toValues[0]
            startFrom = 0.0f
            startTo = 0.0f
        } else {
            startFrom = fromValues[lower]
            endFrom = fromValues[upper]
            startTo = toValues[lower]
            endTo = toValues[upper]
        }
        // The fraction is clamped to [0, 1] and equal keys use 0, so there is no division by zero.
        // Example: fromValues [1, 2], toValues [10, 30] and source -1.5 give fraction 0.5, value
        // 20, result -20.
        return ((endTo - startTo) * Math.max(0.0f, Math.min(1.0f,
                if (startFrom == endFrom) 0.0f else (absValue - startFrom) / (endFrom - startFrom))) + startTo) * sign
    }

    /**
     * Column-major product: result[i + 3j] is the sum over k of lhs[i + 3k] * rhs[k + 3j]. Arrays
     * shorter than 9 give an all-zero matrix instead of throwing.
     */
    @JvmStatic
    fun multiply3x3(lhs: FloatArray, rhs: FloatArray): FloatArray {
        val result = FloatArray(9)
        if (lhs.size < 9 || rhs.size < 9) {
            return result
        }
        val product00 = lhs[0] * rhs[0]
        val l3 = lhs[3]
        val r1 = rhs[1]
        val l6 = lhs[6]
        val r2 = rhs[2]
        result[0] = l6 * r2 + (l3 * r1 + product00)
        val l1 = lhs[1]
        val r0 = rhs[0]
        val l4 = lhs[4]
        val l7 = lhs[7]
        result[1] = l7 * r2 + (r1 * l4 + l1 * r0)
        val product20 = lhs[2] * r0
        val l5 = lhs[5]
        val partial2 = rhs[1] * l5 + product20
        val l8 = lhs[8]
        result[2] = r2 * l8 + partial2
        val l0 = lhs[0]
        val product03 = rhs[3] * l0
        val r4 = rhs[4]
        val r5 = rhs[5]
        result[3] = l6 * r5 + (l3 * r4 + product03)
        val l1Again = lhs[1]
        val r3 = rhs[3]
        result[4] = l7 * r5 + (l4 * r4 + l1Again * r3)
        val l2 = lhs[2]
        result[5] = r5 * l8 + (l5 * rhs[4] + r3 * l2)
        val product06 = l0 * rhs[6]
        val l3Again = lhs[3]
        val r7 = rhs[7]
        val r8 = rhs[8]
        result[6] = l6 * r8 + (l3Again * r7 + product06)
        val r6 = rhs[6]
        result[7] = l7 * r8 + (lhs[4] * r7 + l1Again * r6)
        result[8] = l8 * r8 + (lhs[5] * rhs[7] + l2 * r6)
        return result
    }

    /**
     * Multiplies a column-major 3x3 by a 3-vector in place and returns the same array. Short
     * inputs return the vector untouched.
     */
    @JvmStatic
    fun multiply3x3Float3(matrix: FloatArray, vector: FloatArray): FloatArray {
        if (matrix.size < 9 || vector.size < 3) {
            return vector
        }
        // All three components are read before any is written, since every output needs the old
        // values.
        val v0 = vector[0]
        val v1 = vector[1]
        val v2 = vector[2]
        val x0 = matrix[0] * v0
        val x1 = matrix[3] * v1 + x0
        vector[0] = matrix[6] * v2 + x1
        val y0 = matrix[1] * v0
        val y1 = matrix[4] * v1 + y0
        vector[1] = matrix[7] * v2 + y1
        val z0 = matrix[2] * v0
        val z1 = matrix[5] * v1 + z0
        vector[2] = matrix[8] * v2 + z1
        return vector
    }

    /**
     * Replaces target with other times target. All sixteen products are computed before any write,
     * because each one still reads the old target.
     */
    @JvmStatic
    fun timesAssign4x4(target: FloatArray, other: FloatArray) {
        val m00 = dot4x4(other, 0, target, 0)
        val m01 = dot4x4(other, 0, target, 1)
        val m02 = dot4x4(other, 0, target, 2)
        val m03 = dot4x4(other, 0, target, 3)
        val m10 = dot4x4(other, 1, target, 0)
        val m11 = dot4x4(other, 1, target, 1)
        val m12 = dot4x4(other, 1, target, 2)
        val m13 = dot4x4(other, 1, target, 3)
        val m20 = dot4x4(other, 2, target, 0)
        val m21 = dot4x4(other, 2, target, 1)
        val m22Value = dot4x4(other, 2, target, 2)
        val m23 = dot4x4(other, 2, target, 3)
        val m30 = dot4x4(other, 3, target, 0)
        val m31 = dot4x4(other, 3, target, 1)
        val m32 = dot4x4(other, 3, target, 2)
        val m33 = dot4x4(other, 3, target, 3)
        target[0] = m00
        target[1] = m01
        target[2] = m02
        target[3] = m03
        target[4] = m10
        target[5] = m11
        target[6] = m12
        target[7] = m13
        target[8] = m20
        target[9] = m21
        target[10] = m22Value
        target[11] = m23
        target[12] = m30
        target[13] = m31
        target[14] = m32
        target[15] = m33
    }

    /**
     * Same one-time reflective lookup as getLayoutDirection. Returns true only when the direction
     * was applied through a method call.
     */
    @JvmStatic
    fun setLayoutDirection(drawable: Drawable, layoutDirection: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            return r92.n(drawable, layoutDirection)
        }
        if (!setLayoutDirectionMethodFetched) {
            try {
                val found = Drawable::class.java.getDeclaredMethod("setLayoutDirection", Int::class.javaPrimitiveType)
                setLayoutDirectionMethod = found
                found.isAccessible = true
            } catch (e: NoSuchMethodException) {
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e)
            }
            setLayoutDirectionMethodFetched = true
        }
        val method = setLayoutDirectionMethod
        if (method != null) {
            try {
                method.invoke(drawable, layoutDirection)
                return true
            } catch (e: Exception) {
                Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e)
                // A failed invoke drops the method, so later calls return false without retrying.
                setLayoutDirectionMethod = null
                return false
            }
        }
        return false
    }

    @JvmStatic
    fun borderStroke(width: Float, color: Long): hp {
        return hp(width, hw2(color))
    }

    /**
     * A null source maps to the same default source string that AppDetailsContent uses for the
     * versions grid.
     */
    @JvmStatic
    fun sourceDisplayName(source: String?): String {
        return bz2.b(source ?: "rustore")
    }

    /**
     * Dirty bits: each check fills a three-bit field, 4 or 2 for text, 32 or 16 for onClick, 256
     * or 128 for modifier, 2048 or 1024 for enabled, and 16384 or 8192 for style. A defaulted
     * parameter gets both bits of its field instead (0xc00, 0x6000).
     */
    @JvmStatic
    fun ActionButton(text: String, onClick: ru0, modifier: oo1, enabled: Boolean, style: i2?, composer: s10, changed: Int, defaults: Int) {
        var isEnabled = enabled
        composer.d0(-944762690)
        val baseDirty = (if (composer.f(text)) 4 else 2) or changed or (if (composer.h(onClick)) 32 else 16) or
                (if (composer.f(modifier)) 256 else 128)
        // Defaults bit 8 makes enabled true; bit 0x10 makes the style i2.Green.
        val enabledDefault = defaults and 8
        var dirty: Int
        if (enabledDefault != 0) {
            dirty = baseDirty or 0xc00
        } else {
            dirty = baseDirty or (if (composer.g(enabled)) 2048 else 1024)
        }
        val styleDefault = defaults and 0x10
        if (styleDefault != 0) {
            dirty = dirty or 0x6000
        } else if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.d(style?.ordinal ?: -1)) 16384 else 8192)
        }
        val resolvedStyle: i2?
        if (composer.S(dirty and 1, (dirty and 0x2493) != 9362)) {
            if (enabledDefault != 0) {
                isEnabled = true
            }
            if (styleDefault != 0) {
                resolvedStyle = i2.Green
            } else {
                resolvedStyle = style
            }
            val variant: vy0
            // A null style passed without its default bit reaches !! and throws; ordinals 0 to 3
            // map to the four variants.
            when (resolvedStyle!!.ordinal) {
                0 -> variant = vy0.Primary
                1 -> variant = vy0.Install
                2 -> variant = vy0.Update
                3 -> variant = vy0.Danger
                else -> {
                    d.c()
                    return
                }
            }
            // 0x1ffe forwards the fields for text, onClick, modifier and enabled; style is not
            // forwarded because it has become variant.
            zm1.g(text, onClick, modifier, isEnabled, variant, composer, dirty and 0x1ffe, 0)
        } else {
            composer.V()
            resolvedStyle = style
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = yc0(text, onClick, modifier, isEnabled, resolvedStyle, changed, defaults)
        }
    }

    /**
     * Int.MAX_VALUE is treated as unbounded and returned as is; other results clamp at 0. Example:
     * 10 minus 15 gives 0.
     */
    @JvmStatic
    fun subtractConstraint(value: Int, amount: Int): Int {
        if (value == Int.MAX_VALUE) {
            return value
        }
        val result = value - amount
        return if (result < 0) 0 else result
    }

    /**
     * Objects kept in the composer here survive recomposition and are rebuilt only when the inputs
     * they are checked against change.
     */
    @JvmStatic
    fun AppDetailsScreen(packageName: String, source: String?, autoInstall: Boolean, navigator: dt1, composer: s10, changed: Int) {
        composer.d0(-253823333)
        val dirty = changed or (if (composer.f(packageName)) 4 else 2) or (if (composer.f(source)) 256 else 128) or
                (if (composer.g(autoInstall)) 2048 else 1024) or (if (composer.h(navigator)) 16384 else 8192)
        if (composer.S(dirty and 1, (dirty and 0x2493) != 9362)) {
            composer.X()
            if ((changed and 1) != 0 && !composer.B()) {
                composer.V()
            }
            composer.q()
            val context = composer.j(AndroidCompositionLocals_androidKt.b) as Context
            val backInvalid = composer.h(navigator) or composer.h(context)
            var backSlot = composer.P()
            val empty = l10.a
            if (backInvalid || backSlot === empty) {
                backSlot = ca(navigator, context, 13.toByte())
                composer.l0(backSlot)
            }
            val onBack = backSlot as ru0
            kp.b(false, onBack, composer, 0, 1)
            val storeClient = ye(context)
            // One view model per package and source pair; a null source gives an empty suffix
            // after the colon.
            val viewModelKey = rz1.D(packageName, ":", source ?: "")
            val factory = wd0(source, storeClient)
            val owner = bk1.a(composer)
            if (owner == null) {
                x7.l("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                return
            }
            val extras = if (owner is g01) owner.c() else k70.b
            val viewModel = bj1.K(vd2.a(vd0::class.java), owner, viewModelKey, factory, extras, composer) as vd0
            val stateFlow = viewModel.e
            val state = bn1.i(stateFlow, stateFlow.value, composer, 0, 0)
            var scopeSlot = composer.P()
            if (scopeSlot === empty) {
                scopeSlot = zm1.w(composer)
                composer.l0(scopeSlot)
            }
            val coroutineScope = scopeSlot as c70
            val scrollState = wm1.D(composer)
            var dialogSlot = composer.P()
            if (dialogSlot === empty) {
                dialogSlot = nn1.u(false)
                composer.l0(dialogSlot)
            }
            val dialogState = dialogSlot as cr1
            val packageBits = dirty and 0xe
            val sourceBits = dirty and 0x380
            val autoInstallBits = dirty and 0x1c00
            // packageBits == 4, sourceBits == 256 and autoInstallBits == 2048 each mean that
            // parameter's check came out true. Any of them recreates the handled flag as false, so
            // a new package, source or autoInstall value gets its own auto-install attempt.
            val autoInstallKeyChanged = (packageBits == 4) or (sourceBits == 256) or (autoInstallBits == 2048)
            var handledSlot = composer.P()
            if (autoInstallKeyChanged || handledSlot === empty) {
                handledSlot = nn1.u(false)
                composer.l0(handledSlot)
            }
            val autoInstallHandled = handledSlot as cr1
            var focusRequesterSlot = composer.P()
            if (focusRequesterSlot === empty) {
                focusRequesterSlot = xr0()
                composer.l0(focusRequesterSlot)
            }
            val focusRequester = focusRequesterSlot as xr0
            var focusedSlot = composer.P()
            if (focusedSlot === empty) {
                focusedSlot = nn1.u(false)
                composer.l0(focusedSlot)
            }
            val actionFocused = focusedSlot as cr1
            // The last focus state resets for a new package or source, but not for a new
            // autoInstall value.
            val focusKeyChanged = (sourceBits == 256) or (packageBits == 4)
            var lastFocusSlot = composer.P()
            if (focusKeyChanged || lastFocusSlot === empty) {
                lastFocusSlot = nn1.u(null)
                composer.l0(lastFocusSlot)
            }
            val lastFocusState = lastFocusSlot as cr1
            val actionsDisabled = !(state.value as od0).p || (state.value as od0).l
            val contentReady: Boolean
            if ((state.value as od0).b != null && !(state.value as od0).a && (state.value as od0).d == null) {
                contentReady = true
            } else {
                contentReady = false
            }
            val contract = lx(27.toByte())
            val launcherInvalid = composer.h(viewModel) or composer.h(context)
            var launcherSlot = composer.P()
            if (launcherInvalid || launcherSlot === empty) {
                launcherSlot = gd0(viewModel, context, 0.toByte())
                composer.l0(launcherSlot)
            }
            val resultLauncher = lr.E(contract, launcherSlot as cv0, composer)
            val loadInvalid = composer.h(viewModel) or composer.h(context) or (packageBits == 4)
            var loadSlot = composer.P()
            if (loadInvalid || loadSlot === empty) {
                loadSlot = jd0(viewModel, context, packageName, null, 0.toByte())
                composer.l0(loadSlot)
            }
            zm1.j(packageName, source, loadSlot as gv0, composer)
            val resumeInvalid = composer.h(viewModel) or composer.h(context)
            var resumeSlot = composer.P()
            if (resumeInvalid || resumeSlot === empty) {
                resumeSlot = oc0(viewModel, context, 4.toByte())
                composer.l0(resumeSlot)
            }
            bo1.a(resumeSlot as ru0, composer, 0)
            val autoInstallKeys = arrayOf<Any?>(autoInstall, (state.value as od0).e, (state.value as od0).p,
                    (state.value as od0).x, (state.value as od0).a, (state.value as od0).f, (state.value as od0).h)
            val autoInstallChanged = autoInstallBits == 2048
            val autoInstallInvalid = composer.f(autoInstallHandled) or autoInstallChanged or composer.f(state) or
                    composer.h(context) or (packageBits == 4) or composer.h(viewModel)
            var autoInstallSlot = composer.P()
            if (autoInstallInvalid || autoInstallSlot === empty) {
                autoInstallSlot = d8(autoInstall, context, packageName, viewModel, autoInstallHandled, state, null)
                composer.l0(autoInstallSlot)
            }
            zm1.k(autoInstallKeys, autoInstallSlot as gv0, composer)
            val focusKeys = arrayOf<Any?>(contentReady, actionsDisabled, (state.value as od0).x, (state.value as od0).G)
            val focusInvalid = composer.g(contentReady) or composer.f(state) or composer.f(lastFocusState) or
                    composer.g(actionsDisabled)
            var focusSlot = composer.P()
            if (focusInvalid || focusSlot === empty) {
                focusSlot = kd0(contentReady, actionsDisabled, state, lastFocusState, actionFocused, focusRequester, null)
                composer.l0(focusSlot)
            }
            zm1.k(focusKeys, focusSlot as gv0, composer)
            val effectInvalid = composer.h(viewModel) or composer.h(context)
            var effectSlot = composer.P()
            if (effectInvalid || effectSlot === empty) {
                effectSlot = m(viewModel, context, null, 11.toByte())
                composer.l0(effectSlot)
            }
            zm1.h(composer, effectSlot as gv0, ae3.a)
            ro1.h(null, lr.D(-825808289, hd0(onBack, coroutineScope, viewModel, context, state, resultLauncher, source), composer),
                    null, null, null, 0, 0L, 0L, null,
                    lr.D(-602570134, id0(viewModel, scrollState, state, context, dialogState, coroutineScope, source, navigator,
                            focusRequester, actionFocused), composer), composer, 805306416, 509)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = kc0(packageName, source, autoInstall, navigator, changed)
        }
    }

    /**
     * Swaps the worker class for ConstraintTrackingWorker and records the original class name in
     * its argument, keeping the existing input data. Skipped when the spec already runs
     * ConstraintTrackingWorker, so it is never wrapped twice, or when neither constraints.e nor
     * constraints.f is set.
     */
    @JvmStatic
    fun delegateToConstraintTracking(workSpec: xm3): xm3 {
        val constraints = workSpec.j
        val workerClassName = workSpec.c
        if (!d91.l(workerClassName, ConstraintTrackingWorker::class.java.name) && (constraints.e || constraints.f)) {
            val builder = w70(0.toByte())
            val input = workSpec.e
            builder.g(input.a)
            // Put after the input is copied, so this argument overrides a same-named entry in the
            // input.
            builder.a.put("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", workerClassName)
            val data = builder.d()
            return xm3.b(workSpec, null, 0, ConstraintTrackingWorker::class.java.name, data, 0, 0L, 0, 0, 0L, 0, 16777195)
        }
        return workSpec
    }

    @JvmStatic
    fun detailsState(state: cr1): od0 {
        return state.value as od0
    }

    /**
     * Two independent rewrites. A spec carrying the remote package and class arguments but no
     * delegate name is routed through RemoteListenableDelegatingWorker, with its old worker class
     * saved in that argument. Depending on API level, the result may then also be wrapped for
     * constraint tracking.
     */
    @JvmStatic
    fun wrapWorkSpecIfNeeded(schedulers: List<*>, workSpec: xm3): xm3 {
        val hasDelegateName = workSpec.e.b("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME")
        val hasPackageName = workSpec.e.b("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME")
        val hasClassName = workSpec.e.b("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME")
        var updated: xm3
        if (!hasDelegateName && hasPackageName && hasClassName) {
            val workerClassName = workSpec.c
            val builder = w70(0.toByte())
            val input = workSpec.e
            builder.g(input.a)
            builder.a.put("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME",
                    workerClassName)
            updated = xm3.b(workSpec, null, 0, "androidx.work.multiprocess.RemoteListenableDelegatingWorker", builder.d(), 0, 0L,
                    0, 0, 0L, 0, 16777195)
        } else {
            updated = workSpec
        }
        val sdk = Build.VERSION.SDK_INT
        // API 23 to 25 always go through delegateToConstraintTracking, which still leaves specs
        // without constraints.e or constraints.f unchanged.
        if (23 <= sdk && sdk < 26) {
            return delegateToConstraintTracking(updated)
        }
        // On API 22 and below, wrapping happens only when the GcmScheduler class exists and one of
        // the schedulers is an instance of it. An empty list, a missing class or no match returns
        // the spec as is. API 26 and above take neither branch.
        if (sdk <= 22) {
            try {
                val gcmScheduler = Class.forName("androidx.work.impl.background.gcm.GcmScheduler")
                if (schedulers.isEmpty()) {
                    return updated
                }
                val iterator = schedulers.iterator()
                // The loop ends without returning only after a match, which falls through to the
                // wrap below.
                do {
                    if (!iterator.hasNext()) {
                        return updated
                    }
                } while (!gcmScheduler.isAssignableFrom((iterator.next() as ol2).javaClass))
            } catch (e: ClassNotFoundException) {
                return updated
            }
            updated = delegateToConstraintTracking(updated)
        }
        return updated
    }

    @JvmStatic
    fun AppDetailsContent(viewModel: vd0, scrollState: hm2, state: cr1, context: Context, dialogState: cr1, coroutineScope: c70,
            source: String?, navigator: dt1, focusRequester: xr0, actionFocused: cr1, contentPadding: i12, composer: s10,
            changed: Int) {
        val centerVertically = lx.s
        var dirty = changed
        // Only contentPadding is checked against the composer; the other arguments are read
        // directly every time the body runs.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.f(contentPadding)) 4 else 2)
        }
        if (composer.S(dirty and 1, (dirty and 0x13) != 18)) {
            val modifier = lo1.a
            val rootModifier = androidx.compose.foundation.layout.a.g(androidx.compose.foundation.layout.c.b(modifier), contentPadding)
            val start = lx.u
            val rootPolicy = jy.a(qj.c, start, composer, 0)
            val rootKey = to0.u(r80.y(composer))
            val rootLocalMap = composer.z()
            val rootMaterialized = ob1.M(composer, rootModifier)
            val constructor = h10.b
            if (!rz1.L(composer.y())) {
                r80.H()
                throw NullPointerException()
            }
            composer.f0()
            if (composer.D()) {
                composer.k(constructor)
            } else {
                composer.o0()
            }
            val setMeasurePolicy = h10.e
            c4.z(composer, setMeasurePolicy, rootPolicy)
            val setLocalMap = h10.d
            c4.z(composer, setLocalMap, rootLocalMap)
            val setCompositeKey = h10.f
            if (composer.D() || !d91.l(composer.P(), rootKey)) {
                rz1.I(rootKey, composer, rootKey, setCompositeKey)
            }
            val setModifier = h10.c
            c4.z(composer, setModifier, rootMaterialized)
            val confirmation = detailsState(state).H
            val empty = l10.a
            if (confirmation == null) {
                composer.b0(-1373711294)
                composer.s()
            } else {
                composer.b0(-1373711293)
                val dismissInvalid = composer.h(viewModel)
                var dismissSlot = composer.P()
                if (dismissInvalid || dismissSlot === empty) {
                    dismissSlot = lc0(viewModel, 0.toByte())
                    composer.l0(dismissSlot)
                }
                c91.a(dismissSlot as ru0, lr.D(1303870315, pc0(viewModel, context, 0.toByte()), composer), null,
                        lr.D(-526834391, n8(viewModel, 3.toByte()), composer), c91.l,
                        lr.D(-1125407802, n8(confirmation, 4.toByte()), composer),
                        null, 0L, 0L, 0L, 0L, null, composer, 1772592, 16276)
                composer.s()
            }
            if (detailsState(state).z != null) {
                composer.b0(-1371840319)
                val dismissInvalid = composer.h(viewModel)
                var dismissSlot = composer.P()
                if (dismissInvalid || dismissSlot === empty) {
                    dismissSlot = lc0(viewModel, 1.toByte())
                    composer.l0(dismissSlot)
                }
                c91.a(dismissSlot as ru0, lr.D(-1263332351, pc0(viewModel, context, 1.toByte()), composer), null,
                        lr.D(2009610627, pc0(viewModel, context, 2.toByte()), composer), c91.o,
                        lr.D(476574150, tc0(dialogState, state, 0.toByte()), composer), null, 0L, 0L, 0L, 0L, null, composer,
                        1772592, 16276)
                composer.s()
            } else {
                composer.b0(-1370290226)
                composer.s()
            }
            // Loading (a) wins over an error (d), which wins over content (b); with a false, d
            // null and b null nothing is drawn.
            if (detailsState(state).a) {
                composer.b0(-1370251538)
                sa2.d(androidx.compose.foundation.layout.c.d(androidx.compose.foundation.layout.a.j(modifier, 4.0f, 0.0f, 2)),
                        0L, 0L, 0, 0.0f, composer, 6)
                composer.s()
            } else if (detailsState(state).d != null) {
                composer.b0(-1370063089)
                val errorMessage = detailsState(state).d
                k63.b(vi1.F(R.string.error_message, arrayOf<Any?>(errorMessage), composer),
                        androidx.compose.foundation.layout.a.h(modifier, 16.0f), 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null,
                        composer, 48, 0, 262140)
                composer.s()
            } else {
                composer.b0(-1368523908)
                val app = detailsState(state).b
                if (app != null) {
                    composer.b0(-1368453228)
                    val columnModifier = androidx.compose.foundation.layout.a.j(wm1.N(modifier, scrollState), 16.0f, 0.0f, 2)
                    val columnPolicy = jy.a(qj.c(16.0f), start, composer, 6)
                    val columnKey = to0.u(r80.y(composer))
                    val columnLocalMap = composer.z()
                    val columnMaterialized = ob1.M(composer, columnModifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, columnPolicy)
                    c4.z(composer, setLocalMap, columnLocalMap)
                    if (composer.D() || !d91.l(composer.P(), columnKey)) {
                        rz1.I(columnKey, composer, columnKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, columnMaterialized)
                    val providerText: String
                    if (app.c() != null) {
                        composer.b0(-584897516)
                        providerText = vi1.F(R.string.provided_by_third_party, arrayOf<Any?>(app.c()!!.b()), composer)
                        composer.s()
                    } else {
                        composer.b0(-584894026)
                        providerText = vi1.E(R.string.provided_by_developer, composer)
                        composer.s()
                    }
                    k63.b(providerText, null, wm1.q(composer).s, 0L, null, 0L, 0L, 0, false, 0, 0, wm1.u(composer).k, composer,
                            0, 0, 131066)
                    val headerArrangement = qj.c(16.0f)
                    val alignTop = lx.r
                    val headerPolicy = jj2.a(headerArrangement, alignTop, composer, 6)
                    val headerKey = to0.u(r80.y(composer))
                    val headerLocalMap = composer.z()
                    val headerMaterialized = ob1.M(composer, modifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, headerPolicy)
                    c4.z(composer, setLocalMap, headerLocalMap)
                    if (composer.D() || !d91.l(composer.P(), headerKey)) {
                        rz1.I(headerKey, composer, headerKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, headerMaterialized)
                    val iconBoxModifier = androidx.compose.foundation.layout.c.j(modifier, 92.0f)
                    val iconBoxPolicy = qp.c(lx.m, false)
                    val iconBoxKey = to0.u(r80.y(composer))
                    val iconBoxLocalMap = composer.z()
                    val iconBoxMaterialized = ob1.M(composer, iconBoxModifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, iconBoxPolicy)
                    c4.z(composer, setLocalMap, iconBoxLocalMap)
                    if (composer.D() || !d91.l(composer.P(), iconBoxKey)) {
                        rz1.I(iconBoxKey, composer, iconBoxKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, iconBoxMaterialized)
                    // While l is set, the icon shrinks from 92 to 80, its corners round from 14 to
                    // 40, and the ring below goes from alpha 0 to full.
                    val sizeAnimation = sb.a(if (detailsState(state).l) 80.0f else 92.0f, zm1.x0(500, 2, pi0.a), "sizeAnimation",
                            composer, 384, 8)
                    val cornerRadius: Float
                    if (detailsState(state).l) {
                        cornerRadius = 40.0f
                    } else {
                        cornerRadius = 14.0f
                    }
                    val cornerAnimation = sb.a(cornerRadius, zm1.s0(0.6f, 0.0f, null, 6), "cornerAnimation", composer, 432, 8)
                    val installing = detailsState(state).k is i71
                    val fullAlpha = 1.0f
                    // The determinate ring is used only when not installing and the total o is
                    // non-zero; otherwise the indeterminate form is shown.
                    if (!installing && detailsState(state).o.toInt() != 0) {
                        composer.b0(796819164)
                        val progressInvalid = composer.f(state)
                        var progressSlot = composer.P()
                        if (progressInvalid || progressSlot === empty) {
                            progressSlot = ka(state, 4.toByte())
                            composer.l0(progressSlot)
                        }
                        sa2.b(progressSlot as ru0, r80.h(androidx.compose.foundation.layout.c.j(modifier, 128.0f),
                                if (!detailsState(state).l) 0.0f else fullAlpha), 0L, 3.0f, 0L, 0, 0.0f, composer, 3072)
                        composer.s()
                    } else {
                        composer.b0(796411762)
                        sa2.a(r80.h(androidx.compose.foundation.layout.c.j(modifier, 128.0f),
                                if (!detailsState(state).l) 0.0f else fullAlpha), 0L, 3.0f, 0L, 0, 0.0f, composer, 384, 58)
                        composer.s()
                    }
                    val iconUrl = app.k()
                    val packageNames = qb3.x()
                    // The icon lookup receives the app's package, the installed package q when
                    // present, and the related catalog packages.
                    packageNames.add(app.m())
                    val installedPackage = detailsState(state).q
                    if (installedPackage != null) {
                        packageNames.add(installedPackage)
                    }
                    packageNames.addAll(FeaturedCatalog.relatedPackageNames(context, app.m()))
                    val iconPackages = qx.n0(qb3.n(packageNames))
                    kp.a(iconUrl, d91.n(androidx.compose.foundation.layout.c.j(modifier, animatedSize(sizeAnimation)),
                            bj2.a(animatedCorner(cornerAnimation))), false, null, iconPackages, composer, 0, 12)
                    composer.r()
                    val titlePolicy = jy.a(qj.c(4.0f), start, composer, 6)
                    val titleKey = to0.u(r80.y(composer))
                    val titleLocalMap = composer.z()
                    val titleMaterialized = ob1.M(composer, modifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, titlePolicy)
                    c4.z(composer, setLocalMap, titleLocalMap)
                    if (composer.D() || !d91.l(composer.P(), titleKey)) {
                        rz1.I(titleKey, composer, titleKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, titleMaterialized)
                    k63.b(app.e(), null, 0L, dl1.s(24), bt0.k, 0L, 0L, 2, false, 2, 0, null, composer, 1597440, 24960, 241582)
                    val developerName = app.c()?.a() ?: app.g()
                    val semanticsInvalid = composer.h(app)
                    var semanticsSlot = composer.P()
                    if (semanticsInvalid || semanticsSlot === empty) {
                        semanticsSlot = v(app, 9.toByte())
                        composer.l0(semanticsSlot)
                    }
                    val developerSemantics = semanticsSlot as cv0
                    k63.b(developerName, ClearAndSetSemanticsElement(developerSemantics), 0L, 0L, null, 0L, 0L, 2, false, 2, 0,
                            null, composer, 0, 24960, 241660)
                    val packageLabel = app.m()
                    val packageFontSize = dl1.s(13)
                    k63.b(packageLabel, null, wm1.q(composer).s, packageFontSize, null, 0L, 0L, 2, false, 1, 0, null, composer,
                            24576, 24960, 241642)
                    composer.r()
                    composer.r()
                    if (!detailsState(state).x) {
                        composer.b0(-947180864)
                        val warningPolicy = jj2.a(qj.c(12.0f), centerVertically, composer, 54)
                        val warningKey = to0.u(r80.y(composer))
                        val warningLocalMap = composer.z()
                        val warningMaterialized = ob1.M(composer, modifier)
                        if (!rz1.L(composer.y())) {
                            r80.H()
                            throw NullPointerException()
                        }
                        composer.f0()
                        if (composer.D()) {
                            composer.k(constructor)
                        } else {
                            composer.o0()
                        }
                        c4.z(composer, setMeasurePolicy, warningPolicy)
                        c4.z(composer, setLocalMap, warningLocalMap)
                        if (composer.D() || !d91.l(composer.P(), warningKey)) {
                            rz1.I(warningKey, composer, warningKey, setCompositeKey)
                        }
                        c4.z(composer, setModifier, warningMaterialized)
                        val warningIcon = bj1.B(R.drawable.ic_warning_24px, composer)
                        val warningColor = wm1.q(composer).w
                        b41.a(warningIcon, null, androidx.compose.foundation.layout.c.j(modifier, 22.0f), warningColor, composer,
                                432, 0)
                        k63.b(vi1.E(R.string.device_unsupported, composer), null, wm1.q(composer).w, 0L, null, 0L, 0L, 0, false,
                                0, 0, null, composer, 0, 0, 262138)
                        composer.r()
                        composer.s()
                    } else {
                        composer.b0(-946633094)
                        composer.s()
                    }
                    val linkError = detailsState(state).g
                    if (linkError == null) {
                        composer.b0(-946533151)
                        composer.s()
                    } else {
                        composer.b0(-946533150)
                        // Error ordinals 0–6 map to the seven messages; the retryable split
                        // further down uses the same ordinals.
                        val messageRes = when (linkError.ordinal) {
                            0 -> R.string.download_links_rate_limited
                            1 -> R.string.download_links_unavailable
                            2 -> R.string.download_links_incompatible
                            3 -> R.string.download_links_force_install_failed
                            4 -> R.string.download_links_network
                            5 -> R.string.download_links_authentication
                            6 -> R.string.download_links_purchase_required
                            else -> {
                                d.c()
                                return
                            }
                        }
                        var errorSemanticsSlot = composer.P()
                        if (errorSemanticsSlot === empty) {
                            errorSemanticsSlot = z1(28.toByte())
                            composer.l0(errorSemanticsSlot)
                        }
                        val errorModifier = vq2.b(modifier, errorSemanticsSlot as cv0)
                        val errorPolicy = jj2.a(qj.c(12.0f), centerVertically, composer, 54)
                        val errorKey = to0.u(r80.y(composer))
                        val errorLocalMap = composer.z()
                        val errorMaterialized = ob1.M(composer, errorModifier)
                        if (!rz1.L(composer.y())) {
                            r80.H()
                            throw NullPointerException()
                        }
                        composer.f0()
                        if (composer.D()) {
                            composer.k(constructor)
                        } else {
                            composer.o0()
                        }
                        c4.z(composer, setMeasurePolicy, errorPolicy)
                        c4.z(composer, setLocalMap, errorLocalMap)
                        if (composer.D() || !d91.l(composer.P(), errorKey)) {
                            rz1.I(errorKey, composer, errorKey, setCompositeKey)
                        }
                        c4.z(composer, setModifier, errorMaterialized)
                        val warningIcon = bj1.B(R.drawable.ic_warning_24px, composer)
                        val warningColor = wm1.q(composer).w
                        b41.a(warningIcon, null, androidx.compose.foundation.layout.c.j(modifier, 22.0f), warningColor, composer,
                                432, 0)
                        k63.b(vi1.E(messageRes, composer), null, wm1.q(composer).w, 0L, null, 0L, 0L, 0, false, 0, 0, null,
                                composer, 0, 0, 262138)
                        composer.r()
                        composer.s()
                    }
                    // The banner needs both p and w, and y must match neither this app's own
                    // package nor the other fixed package name.
                    if (detailsState(state).p && detailsState(state).w && !d91.l(detailsState(state).y, context.packageName)
                            && !d91.l(detailsState(state).y, "ru.vk.store")) {
                        composer.b0(-944559380)
                        val bannerColors = ob1.i(wm1.q(composer).c, composer)
                        zm1.a(androidx.compose.foundation.layout.c.d(modifier), null, bannerColors, null, c91.q, composer, 196614, 26)
                        composer.s()
                    } else {
                        composer.b0(-943505318)
                        composer.s()
                    }
                    val actionsPolicy = jy.a(qj.c(12.0f), start, composer, 6)
                    val actionsKey = to0.u(r80.y(composer))
                    val actionsLocalMap = composer.z()
                    val actionsMaterialized = ob1.M(composer, modifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, actionsPolicy)
                    c4.z(composer, setLocalMap, actionsLocalMap)
                    if (composer.D() || !d91.l(composer.P(), actionsKey)) {
                        rz1.I(actionsKey, composer, actionsKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, actionsMaterialized)
                    val buttonsModifier = androidx.compose.foundation.layout.a.i(androidx.compose.foundation.layout.c.d(modifier),
                            8.0f, 4.0f)
                    val buttonsPolicy = jj2.a(qj.c(10.0f), centerVertically, composer, 54)
                    val buttonsKey = to0.u(r80.y(composer))
                    val buttonsLocalMap = composer.z()
                    val buttonsMaterialized = ob1.M(composer, buttonsModifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, buttonsPolicy)
                    c4.z(composer, setLocalMap, buttonsLocalMap)
                    if (composer.D() || !d91.l(composer.P(), buttonsKey)) {
                        rz1.I(buttonsKey, composer, buttonsKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, buttonsMaterialized)
                    if (detailsState(state).p && !detailsState(state).l) {
                        composer.b0(1977506366)
                        val uninstallText = vi1.E(R.string.uninstall, composer)
                        val uninstallInvalid = composer.h(viewModel) or composer.h(context) or composer.h(app)
                        var uninstallSlot = composer.P()
                        if (uninstallInvalid || uninstallSlot === empty) {
                            uninstallSlot = nc0(viewModel, context, app, 0.toByte())
                            composer.l0(uninstallSlot)
                        }
                        ActionButton(uninstallText, uninstallSlot as ru0, to0.L(), false, i2.Danger, composer, 24576, 8)
                        val isDowngrade: Boolean
                        // isDowngrade needs a positive app.q() below s; with s null or app.q() not
                        // positive it stays false.
                        if (detailsState(state).s != null && app.q() > 0L) {
                            val installedCode = app.q()
                            val availableCode = detailsState(state).s
                            isDowngrade = installedCode < availableCode!!
                        } else {
                            isDowngrade = false
                        }
                        val primaryText: String
                        // Label precedence: a running check first, then retry when the file list
                        // is missing or empty, then update for w, then downgrade, else reinstall.
                        if (detailsState(state).f) {
                            composer.b0(202374750)
                            primaryText = vi1.E(R.string.download_links_checking, composer)
                            composer.s()
                        } else {
                            val files = detailsState(state).e
                            if (files != null && !files.isEmpty()) {
                                if (detailsState(state).w) {
                                    composer.b0(202385485)
                                    primaryText = vi1.E(R.string.update, composer)
                                    composer.s()
                                } else if (isDowngrade) {
                                    composer.b0(202389936)
                                    primaryText = vi1.E(R.string.downgrade, composer)
                                    composer.s()
                                } else {
                                    composer.b0(202394256)
                                    primaryText = vi1.E(R.string.reinstall, composer)
                                    composer.s()
                                }
                            } else {
                                composer.b0(202380347)
                                primaryText = vi1.E(R.string.download_links_retry, composer)
                                composer.s()
                            }
                        }
                        val primaryInvalid = composer.h(viewModel) or composer.h(context)
                        var primarySlot = composer.P()
                        if (primaryInvalid || primarySlot === empty) {
                            primarySlot = oc0(viewModel, context, 0.toByte())
                            composer.l0(primarySlot)
                        }
                        // Green is used only when neither w nor isDowngrade holds.
                        ActionButton(primaryText, primarySlot as ru0, to0.L(), detailsState(state).x,
                                if (!detailsState(state).w && !isDowngrade) i2.Green else i2.Update, composer, 0, 0)
                        val openText = vi1.E(R.string.open, composer)
                        val openInvalid = composer.h(viewModel) or composer.h(context) or composer.h(app)
                        var openSlot = composer.P()
                        if (openInvalid || openSlot === empty) {
                            openSlot = nc0(viewModel, context, app, 1.toByte())
                            composer.l0(openSlot)
                        }
                        val onOpen = openSlot as ru0
                        val openFocusModifier = androidx.compose.ui.focus.a.b(to0.L(), focusRequester)
                        var openFocusSlot = composer.P()
                        if (openFocusSlot === empty) {
                            openFocusSlot = la(actionFocused, 6.toByte())
                            composer.l0(openFocusSlot)
                        }
                        ActionButton(openText, onOpen, androidx.compose.ui.focus.a.c(openFocusModifier, openFocusSlot as cv0), false,
                                null, composer, 0, 24)
                        composer.s()
                    } else {
                        composer.b0(1973104955)
                        val forceError = detailsState(state).g
                        val canForceInstall: Boolean
                        if (forceError != null && om3.h(forceError)) {
                            canForceInstall = true
                        } else {
                            canForceInstall = false
                        }
                        val blockingErrorKind = detailsState(state).g
                        val blockingError: Boolean
                        if (blockingErrorKind != null) {
                            val retryable: Boolean
                            when (blockingErrorKind.ordinal) {
                                // Ordinals 0, 1, 4 and 5 count as retryable; 2, 3 and 6 block
                                // installing unless a force install is possible.
                                0, 1, 4, 5 -> retryable = true
                                2, 3, 6 -> retryable = false
                                else -> {
                                    d.c()
                                    return
                                }
                            }
                            blockingError = !retryable
                        } else {
                            blockingError = false
                        }
                        // Label precedence: installing, then G, then l (downloading), then a
                        // running check, then force install, then a blocking error, then install
                        // or retry depending on whether files exist.
                        val installText: String
                        if (detailsState(state).k is i71) {
                            composer.b0(1973858937)
                            installText = vi1.E(R.string.installing, composer)
                            composer.s()
                        } else if (detailsState(state).G) {
                            composer.b0(1974015487)
                            installText = vi1.E(R.string.download_links_force_install_running, composer)
                            composer.s()
                        } else if (detailsState(state).l) {
                            composer.b0(1974209609)
                            if (detailsState(state).o.toInt() != 0) {
                                composer.b0(1974289434)
                                // Integer division truncates to whole megabytes: 5,767,168 of
                                // 20,971,520 bytes shows 5 and 20.
                                val downloadedMb = detailsState(state).n / 1024L / 1024L
                                val totalMb = detailsState(state).o / 1024L / 1024L
                                installText = vi1.F(R.string.downloading,
                                        arrayOf<Any?>(zv2.i(downloadedMb, " ", "/").append(totalMb).append("\u041c\u0411").toString()),
                                        composer)
                                composer.s()
                            } else {
                                composer.b0(1974662860)
                                installText = vi1.F(R.string.downloading, arrayOf<Any?>(""), composer)
                                composer.s()
                            }
                            composer.s()
                        } else if (detailsState(state).f) {
                            composer.b0(1974876140)
                            installText = vi1.E(R.string.download_links_checking, composer)
                            composer.s()
                        } else if (canForceInstall) {
                            composer.b0(1975036007)
                            installText = vi1.E(R.string.download_links_force_install, composer)
                            composer.s()
                        } else if (blockingError) {
                            composer.b0(1975199253)
                            installText = vi1.E(R.string.install_button, composer)
                            composer.s()
                        } else {
                            val files = detailsState(state).e
                            if (files != null && !files.isEmpty()) {
                                composer.b0(1975504789)
                                installText = vi1.E(R.string.install_button, composer)
                                composer.s()
                            } else {
                                composer.b0(1975367087)
                                installText = vi1.E(R.string.download_links_retry, composer)
                                composer.s()
                            }
                        }
                        val installFocusModifier = androidx.compose.ui.focus.a.b(to0.L(), focusRequester)
                        var installFocusSlot = composer.P()
                        if (installFocusSlot === empty) {
                            installFocusSlot = la(actionFocused, 4.toByte())
                            composer.l0(installFocusSlot)
                        }
                        val installModifier = androidx.compose.ui.focus.a.c(installFocusModifier, installFocusSlot as cv0)
                        // The install button needs x, no G, and either a possible force install or
                        // no blocking error.
                        val installEnabled = detailsState(state).x && (canForceInstall || !blockingError) && !detailsState(state).G
                        val installInvalid = composer.g(canForceInstall) or composer.h(viewModel) or composer.h(context)
                        var installSlot = composer.P()
                        if (installInvalid || installSlot === empty) {
                            installSlot = mc0(canForceInstall, viewModel, context)
                            composer.l0(installSlot)
                        }
                        ActionButton(installText, installSlot as ru0, installModifier, installEnabled, i2.Install, composer, 24576, 0)
                        composer.s()
                    }
                    composer.r()
                    // The versions grid appears only when there is more than one version to choose
                    // from.
                    if (detailsState(state).D.size > 1) {
                        composer.b0(1022473922)
                        val versions = detailsState(state).D
                        val selectedSource = source ?: "rustore"
                        val selectedPackage = app.m()
                        val selectInvalid = composer.f(source) or composer.h(app) or composer.h(navigator)
                        var selectSlot = composer.P()
                        if (selectInvalid || selectSlot === empty) {
                            selectSlot = nb(source, app, navigator, 8.toByte())
                            composer.l0(selectSlot)
                        }
                        SourceVersionsGrid(versions, selectedSource, selectedPackage, selectSlot as cv0, composer, 0)
                        composer.s()
                    } else {
                        composer.b0(1023840464)
                        composer.s()
                    }
                    val infoModifier = androidx.compose.foundation.layout.a.k(wm1.v(androidx.compose.foundation.layout.c.d(modifier),
                            wm1.D(composer)), 0.0f, 2.0f, 0.0f, 4.0f, 5)
                    val infoPolicy = jj2.a(qj.c(8.0f), alignTop, composer, 6)
                    val infoKey = to0.u(r80.y(composer))
                    val infoLocalMap = composer.z()
                    val infoMaterialized = ob1.M(composer, infoModifier)
                    if (!rz1.L(composer.y())) {
                        r80.H()
                        throw NullPointerException()
                    }
                    composer.f0()
                    if (composer.D()) {
                        composer.k(constructor)
                    } else {
                        composer.o0()
                    }
                    c4.z(composer, setMeasurePolicy, infoPolicy)
                    c4.z(composer, setLocalMap, infoLocalMap)
                    if (composer.D() || !d91.l(composer.P(), infoKey)) {
                        rz1.I(infoKey, composer, infoKey, setCompositeKey)
                    }
                    c4.z(composer, setModifier, infoMaterialized)
                    val sourceName = app.c()?.b() ?: sourceDisplayName(source)
                    InfoRow(sourceName, vi1.E(R.string.source_label, composer), null, null, composer, 0, 12)
                    if (detailsState(state).p) {
                        composer.b0(-845299487)
                        val installSource = detailsState(state).u
                        var installerLabel: String? = installSource?.c
                        if (installerLabel == null) {
                            if (detailsState(state).v) {
                                composer.b0(-845119811)
                                installerLabel = vi1.E(R.string.firmware_source, composer)
                                composer.s()
                            } else {
                                composer.b0(-844882041)
                                composer.s()
                                installerLabel = null
                            }
                        }
                        if (installerLabel == null) {
                            composer.b0(-844715293)
                            composer.s()
                        } else {
                            composer.b0(-844715292)
                            InfoRow(installerLabel, vi1.E(R.string.installed_from_source, composer), null, null, composer, 0, 12)
                            composer.s()
                        }
                        composer.s()
                    } else {
                        composer.b0(-844275061)
                        composer.s()
                    }
                    val downloadFiles = detailsState(state).e
                    val totalSize: Long
                    // The size is the sum of the file sizes; an absent list or a sum of 0 or less
                    // falls back to app.h().
                    if (downloadFiles != null) {
                        var sum = 0L
                        for (file in downloadFiles as Iterable<hg0>) {
                            sum += file.e()
                        }
                        var positiveSum: Long? = sum
                        if (sum <= 0L) {
                            positiveSum = null
                        }
                        if (positiveSum != null) {
                            totalSize = positiveSum
                        } else {
                            totalSize = app.h().toLong()
                        }
                    } else {
                        totalSize = app.h().toLong()
                    }
                    if (totalSize > 0L) {
                        composer.b0(-843970610)
                        // Example: 1,572,864 bytes prints "1.5 MB". String.format uses the default
                        // locale, so the decimal separator follows the device.
                        InfoRow(String.format("%.1f MB", totalSize / 1024.0 / 1024.0), null,
                                R.drawable.ic_upload_file_24px, vi1.E(R.string.app_size_desc, composer), composer, 0, 2)
                        composer.s()
                    } else {
                        composer.b0(-843419957)
                        composer.s()
                    }
                    if (!iz2.j0(app.r()) && !d91.l(app.r(), "\u2014")) {
                        composer.b0(-843204693)
                        InfoRow(app.r(), null, R.drawable.ic_arrow_circle_up_24px, vi1.E(R.string.latest_version_desc, composer),
                                composer, 0, 2)
                        composer.s()
                    } else {
                        composer.b0(-842712661)
                        composer.s()
                    }
                    if (!iz2.j0(app.f()) && !pz2.W(app.f(), "1970-")) {
                        composer.b0(-842473930)
                        InfoRow(formatDateTime(app.f()), null, R.drawable.ic_update_24px, vi1.E(R.string.last_update_desc, composer),
                                composer, 0, 2)
                        composer.s()
                    } else {
                        composer.b0(-841930965)
                        composer.s()
                    }
                    if (app.l() > 0) {
                        composer.b0(-841847637)
                        InfoRow(rz1.D("Android ", androidVersionName(app.l()), " +"), null, R.drawable.ic_android_24px,
                                vi1.E(R.string.min_api_desc, composer), composer, 0, 2)
                        composer.s()
                    } else {
                        composer.b0(-841140341)
                        composer.s()
                    }
                    var apkFiles: List<*>? = detailsState(state).e
                    // An empty file list is treated like a missing one, so no installer row is
                    // shown.
                    if (apkFiles == null || apkFiles.isEmpty()) {
                        apkFiles = null
                    }
                    if (apkFiles == null) {
                        composer.b0(-840963797)
                        composer.s()
                    } else {
                        composer.b0(-840963796)
                        // Example: three files show "3 Split APKs"; a single file shows "APK".
                        InfoRow(if (apkFiles.size > 1) apkFiles.size.toString() + " Split APKs" else "APK", null,
                                R.drawable.ic_adb_24px, vi1.E(R.string.installer_type_desc, composer), composer, 0, 2)
                        composer.s()
                    }
                    // Skipped for a blank value, "0+", or text that pz2.P matches against the
                    // source name ignoring case.
                    if (!iz2.j0(app.o()) && !d91.l(app.o(), "0+") && !pz2.P(app.o(), sourceName, true)) {
                        composer.b0(-839680582)
                        InfoRow(app.o(), null, R.drawable.ic_download_24px, vi1.E(R.string.downloads_desc, composer), composer, 0, 2)
                        composer.s()
                    } else {
                        composer.b0(-839233717)
                        composer.s()
                    }
                    if (!iz2.j0(app.b())) {
                        composer.b0(-839153396)
                        InfoRow(app.b(), null, R.drawable.ic_supervised_user_circle_24px, vi1.E(R.string.age_legal_desc, composer),
                                composer, 0, 2)
                        composer.s()
                    } else {
                        composer.b0(-838662325)
                        composer.s()
                    }
                    composer.r()
                    val developerPackage = detailsState(state).F
                    oo3.c(developerPackage ?: app.m(), app.i(), navigator, composer, 0)
                    composer.r()
                    val changelogInvalid = composer.f(app.s())
                    var changelogSlot = composer.P()
                    if (changelogInvalid || changelogSlot === empty) {
                        changelogSlot = uj2.a(app.s())
                        composer.l0(changelogSlot)
                    }
                    val changelog = changelogSlot as String
                    // A changelog that only restates the version is hidden.
                    if (!iz2.j0(changelog) && !isVersionOnlyText(changelog, app.r())) {
                        composer.b0(-924404110)
                        var changelogExpandedSlot = composer.P()
                        if (changelogExpandedSlot === empty) {
                            changelogExpandedSlot = nn1.u(false)
                            composer.l0(changelogExpandedSlot)
                        }
                        val changelogExpanded = changelogExpandedSlot as cr1
                        val changelogCardModifier = d91.n(da3.e(androidx.compose.foundation.layout.c.d(modifier), 14.0f, 1.01f, 0L,
                                composer, 438, 28), zy0.a)
                        val changelogCopyInvalid = composer.h(viewModel) or composer.h(context) or composer.f(changelog)
                        var changelogCopySlot = composer.P()
                        if (changelogCopyInvalid || changelogCopySlot === empty) {
                            changelogCopySlot = ca(viewModel, context, changelog, 9.toByte())
                            composer.l0(changelogCopySlot)
                        }
                        val changelogCopy = changelogCopySlot as ru0
                        var changelogToggleSlot = composer.P()
                        if (changelogToggleSlot === empty) {
                            changelogToggleSlot = ka(changelogExpanded, 5.toByte())
                            composer.l0(changelogToggleSlot)
                        }
                        zm1.a(androidx.compose.foundation.a.g(changelogCardModifier, changelogCopy, changelogToggleSlot as ru0), null,
                                null, null, lr.D(1998172515, qc0(changelog, changelogExpanded, 0.toByte()), composer), composer,
                                196608, 30)
                        composer.s()
                    } else {
                        composer.b0(-921690246)
                        composer.s()
                    }
                    val shortDescriptionInvalid = composer.f(app.p())
                    var shortDescriptionSlot = composer.P()
                    if (shortDescriptionInvalid || shortDescriptionSlot === empty) {
                        shortDescriptionSlot = uj2.a(app.p())
                        composer.l0(shortDescriptionSlot)
                    }
                    val shortDescription = shortDescriptionSlot as String
                    val fullDescriptionInvalid = composer.f(app.j())
                    var fullDescriptionSlot = composer.P()
                    if (fullDescriptionInvalid || fullDescriptionSlot === empty) {
                        fullDescriptionSlot = uj2.b(app.j())
                        composer.l0(fullDescriptionSlot)
                    }
                    val fullDescription = fullDescriptionSlot as pd
                    val descriptionExpandedInvalid = composer.f(app.m())
                    var descriptionExpandedSlot = composer.P()
                    // The expanded flag resets when the package changes.
                    if (descriptionExpandedInvalid || descriptionExpandedSlot === empty) {
                        descriptionExpandedSlot = nn1.u(false)
                        composer.l0(descriptionExpandedSlot)
                    }
                    val descriptionExpanded = descriptionExpandedSlot as cr1
                    val descriptionScroll = wm1.D(composer)
                    val collapsedHeightPx = (composer.j(i20.h) as rb0).b0(220.0f)
                    val shownDescription: pd
                    // The short description is preferred and the full one stands in when it is
                    // blank. The card is hidden only when both are blank.
                    if (!iz2.j0(shortDescription)) {
                        shownDescription = pd(shortDescription)
                    } else {
                        shownDescription = fullDescription
                    }
                    if (iz2.j0(shownDescription.g) && iz2.j0(fullDescription.g)) {
                        composer.b0(-908401414)
                        composer.s()
                    } else {
                        composer.b0(-919964166)
                        val descriptionCardModifier = androidx.compose.foundation.layout.c.d(modifier)
                        val keyInvalid = composer.f(descriptionExpanded) or composer.f(descriptionScroll) or
                                composer.h(coroutineScope) or composer.d(collapsedHeightPx) or composer.f(scrollState)
                        var keySlot = composer.P()
                        if (keyInvalid || keySlot === empty) {
                            keySlot = nd0(descriptionScroll, coroutineScope, scrollState, descriptionExpanded, collapsedHeightPx)
                            composer.l0(keySlot)
                        }
                        val descriptionModifier = d91.n(da3.e(androidx.compose.ui.input.key.a.b(descriptionCardModifier,
                                keySlot as cv0), 14.0f, 1.01f, 0L, composer, 432, 28), zy0.a)
                        val descriptionCopyInvalid = composer.h(viewModel) or composer.h(context) or composer.f(fullDescription)
                        var descriptionCopySlot = composer.P()
                        if (descriptionCopyInvalid || descriptionCopySlot === empty) {
                            descriptionCopySlot = ca(viewModel, context, fullDescription, 10.toByte())
                            composer.l0(descriptionCopySlot)
                        }
                        val descriptionCopy = descriptionCopySlot as ru0
                        val descriptionToggleInvalid = composer.f(descriptionExpanded) or composer.h(coroutineScope) or
                                composer.f(descriptionScroll)
                        var descriptionToggleSlot = composer.P()
                        if (descriptionToggleInvalid || descriptionToggleSlot === empty) {
                            descriptionToggleSlot = gq(coroutineScope, descriptionExpanded, descriptionScroll, 6.toByte())
                            composer.l0(descriptionToggleSlot)
                        }
                        zm1.a(androidx.compose.foundation.a.g(descriptionModifier, descriptionCopy, descriptionToggleSlot as ru0), null,
                                null, null, lr.D(-1883888574, rc0(fullDescription, shownDescription, descriptionScroll,
                                descriptionExpanded), composer), composer, 196608, 30)
                        composer.s()
                    }
                    var rating: dh? = detailsState(state).c
                    if (rating != null) {
                        val average = rating.f()
                        // Written with negation so that NaN is rejected as well as averages
                        // outside 0.1 to 5.0.
                        if (!(0.1f <= average) || !(average <= 5.0f)) {
                            rating = null
                        }
                    } else {
                        rating = null
                    }
                    if (rating == null) {
                        composer.b0(-908236526)
                        composer.s()
                    } else {
                        composer.b0(-908236525)
                        val onRatingClick: ru0?
                        if (rating.g()) {
                            composer.b0(1255537143)
                            val ratingInvalid = composer.h(navigator) or composer.h(app)
                            var ratingSlot = composer.P()
                            if (ratingInvalid || ratingSlot === empty) {
                                ratingSlot = ca(navigator, app, 11.toByte())
                                composer.l0(ratingSlot)
                            }
                            onRatingClick = ratingSlot as ru0
                            composer.s()
                        } else {
                            composer.b0(1255994734)
                            composer.s()
                            onRatingClick = null
                        }
                        RatingSummary(rating, onRatingClick, composer, 0)
                        composer.s()
                    }
                    composer.r()
                    composer.s()
                } else {
                    composer.b0(-1324791154)
                    composer.s()
                }
                composer.s()
            }
            composer.r()
        } else {
            composer.V()
        }
    }

    // Relative luminance for an L* of 50.
    @JvmStatic
    fun midToneLuminance(): Float {
        // 0.5689655 is 66/116, the fy of L* 50; cubed and scaled it gives about 18.42, the same Y
        // that argbFromLstar(50f) uses.
        return Math.pow(0.5689655172413793, 3.0).toFloat() * 100.0f
    }

    @JvmStatic
    fun animatedSize(animation: cy2): Float {
        return (animation.value as lg0).f
    }

    @JvmStatic
    fun animatedCorner(animation: cy2): Float {
        return (animation.value as lg0).f
    }

    @JvmStatic
    fun IconButton(onClick: ru0, modifier: oo1, enabled: Boolean, colors: y31?, shape: ts2?, content: gv0, composer: s10,
            changed: Int, defaults: Int) {
        var isEnabled = enabled
        composer.d0(1413012038)
        val baseDirty = changed or (if (composer.h(onClick)) 4 else 2) or (if (composer.f(modifier)) 32 else 16)
        val enabledDefault = defaults and 4
        val enabledDirty: Int
        if (enabledDefault != 0) {
            enabledDirty = baseDirty or 0x180
        } else {
            enabledDirty = baseDirty or (if (composer.g(enabled)) 256 else 128)
        }
        val dirty = enabledDirty or 0x16400
        var resolvedEnabled = true
        val resolvedShape: ts2?
        val resolvedColors: y31?
        if (composer.S(dirty and 1, (0x92493 and dirty) != 599186)) {
            composer.X()
            val passedDirty: Int
            if ((changed and 1) != 0 && !composer.B()) {
                composer.V()
                passedDirty = dirty and 0x71c00.inv()
                resolvedShape = shape
                resolvedColors = colors
            } else {
                if (enabledDefault == 0) {
                    resolvedEnabled = enabled
                }
                val contentColor = (composer.j(r40.a) as vx).a
                val colorScheme = composer.j(cy.a) as zx
                var buttonColors = colorScheme.c0
                // Default colors are built once and stored back on the color scheme, then rebuilt
                // locally whenever the current content color differs from the cached one. Disabled
                // content uses the content color at 0.38 alpha.
                if (buttonColors == null) {
                    val transparent = vx.f
                    buttonColors = y31(transparent, contentColor, transparent, vx.b(0.38f, contentColor))
                    colorScheme.c0 = buttonColors
                }
                val currentContent = buttonColors.b
                if (!sc3.a(currentContent, contentColor)) {
                    val disabledContent = vx.b(0.38f, contentColor)
                    val container = buttonColors.a
                    val disabledContainer = buttonColors.c
                    val content = if (contentColor != 16L) contentColor else currentContent
                    val disabledContentColor = if (disabledContent == 16L) buttonColors.d else disabledContent
                    buttonColors = y31(container, content, disabledContainer, disabledContentColor)
                }
                resolvedColors = buttonColors
                resolvedShape = ys2.a(qb2.i, composer)
                passedDirty = dirty and 0x71c00.inv()
                isEnabled = resolvedEnabled
            }
            composer.q()
            // IconButtonLayout takes modifier first and onClick second, so their fields swap: shr
            // 3 with 0xe moves modifier into the first field, and shl 3 with 0x70 moves onClick
            // into the second. The enabled field at 0x380 stays in place.
            IconButtonLayout(modifier, onClick, isEnabled, resolvedShape, resolvedColors, content, composer,
                    (passedDirty and 0x380) or ((passedDirty shr 3) and 0xe) or ((passedDirty shl 3) and 0x70) or 0x1b0000)
        } else {
            composer.V()
            resolvedColors = colors
            resolvedShape = shape
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = z31(onClick, modifier, isEnabled, resolvedColors, resolvedShape, content, changed, defaults)
        }
    }

    /**
     * colors must be non-null, since it is read with !!. Enabled uses colors.a and colors.b;
     * disabled uses colors.c and colors.d.
     */
    @JvmStatic
    fun IconButtonLayout(modifier: oo1, onClick: ru0, enabled: Boolean, shape: ts2?, colors: y31?, content: gv0, composer: s10,
            changed: Int) {
        composer.d0(-1134296466)
        var dirty: Int
        if ((changed and 6) == 0) {
            dirty = (if (composer.f(modifier)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.h(onClick)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.g(enabled)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.f(shape)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.f(colors)) 16384 else 8192)
        }
        if ((0x30000 and changed) == 0) {
            dirty = dirty or (if (composer.f(null)) 131072 else 65536)
        }
        val fullDirty = if ((0x180000 and changed) == 0) dirty or (if (composer.h(content)) 1048576 else 524288) else dirty
        if (composer.S(fullDirty and 1, (0x92493 and fullDirty) != 599186)) {
            composer.b0(977045485)
            var interactionSlot = composer.P()
            if (interactionSlot === l10.a) {
                interactionSlot = eq1()
                composer.l0(interactionSlot)
            }
            val interactionSource = interactionSlot as eq1
            composer.p(false)
            val minimumModifier = modifier.f(MinimumInteractiveModifier.a)
            val stateLayerPadding = qb2.j
            val size = qb2.s(qb2.k + (stateLayerPadding + stateLayerPadding), 40.0f)
            val buttonModifier = r80.r(androidx.compose.foundation.a.d(androidx.compose.foundation.a.b(d91.n(
                    androidx.compose.foundation.layout.c.k(minimumModifier, og0.b(size), og0.a(size)), shape),
                    if (enabled) colors!!.a else colors!!.c, shape), interactionSource, oi2.a(7, 0.0f), enabled, ri2(0),
                    onClick, 8))
            val boxPolicy = qp.c(lx.m, false)
            val compositeKey = r80.x(composer)
            val localMap = composer.l()
            val materialized = ob1.M(composer, buttonModifier)
            val constructor = h10.b
            composer.f0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.o0()
            }
            c4.z(composer, h10.e, boxPolicy)
            c4.z(composer, h10.d, localMap)
            val setCompositeKey = h10.f
            if (composer.S || !d91.l(composer.P(), compositeKey)) {
                rz1.I(compositeKey, composer, compositeKey, setCompositeKey)
            }
            c4.z(composer, h10.c, materialized)
            val contentColor = if (enabled) colors.b else colors.d
            qb2.p(r40.a.a(vx(contentColor)), content, composer, ((fullDirty shr 15) and 0x70) or 8)
            composer.p(true)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = sv(modifier, onClick, enabled, shape, colors, content, changed)
        }
    }

    @JvmStatic
    fun LazyLayout(itemProvider: ru0, modifier: oo1, state: uf1, prefetchState: if1, composer: s10, changed: Int) {
        composer.d0(1055276397)
        val dirty = (if (composer.h(itemProvider)) 4 else 2) or changed or (if (composer.f(modifier)) 32 else 16) or
                (if (composer.f(state)) 256 else 128) or (if (composer.f(prefetchState)) 2048 else 1024)
        if (composer.S(dirty and 1, (dirty and 0x493) != 1170)) {
            val currentProvider = nn1.x(itemProvider, composer)
            d91.d(lr.D(-933153643, androidx.compose.foundation.lazy.layout.c(state, modifier, prefetchState, currentProvider),
                    composer), composer, 6)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = ad0(itemProvider, modifier, state, prefetchState, changed, 1.toByte())
        }
    }

    /**
     * Defaults bits 2, 4 and 8 replace label, icon and description with null once the body runs.
     */
    @JvmStatic
    fun InfoRow(value: String, label: String?, iconRes: Int?, iconDescription: String?, composer: s10, changed: Int,
            defaults: Int) {
        composer.d0(-383805277)
        val baseDirty = changed or (if (composer.f(value)) 4 else 2)
        val labelDefault = defaults and 2
        val labelDirty: Int
        var resolvedLabel: String?
        if (labelDefault != 0) {
            labelDirty = baseDirty or 0x30
            resolvedLabel = label
        } else {
            resolvedLabel = label
            labelDirty = baseDirty or (if (composer.f(label)) 32 else 16)
        }
        val iconDefault = defaults and 4
        val iconDirty: Int
        var resolvedIcon: Int?
        if (iconDefault != 0) {
            iconDirty = labelDirty or 0x180
            resolvedIcon = iconRes
        } else {
            resolvedIcon = iconRes
            iconDirty = labelDirty or (if (composer.f(iconRes)) 256 else 128)
        }
        val descriptionDefault = defaults and 8
        val dirty: Int
        var resolvedDescription: String?
        if (descriptionDefault != 0) {
            dirty = iconDirty or 0xc00
            resolvedDescription = iconDescription
        } else {
            resolvedDescription = iconDescription
            dirty = iconDirty or (if (composer.f(iconDescription)) 2048 else 1024)
        }
        if (composer.S(dirty and 1, (dirty and 0x493) != 1170)) {
            if (labelDefault != 0) {
                resolvedLabel = null
            }
            if (iconDefault != 0) {
                resolvedIcon = null
            }
            if (descriptionDefault != 0) {
                resolvedDescription = null
            }
            val modifier = lo1.a
            val rowModifier = androidx.compose.foundation.layout.a.i(modifier, 3.0f, 7.0f)
            val rowPolicy = jj2.a(oj(6.0f, true, kj(0.toByte())), lx.s, composer, 54)
            val keyHash = composer.T
            // The Long keyHash is folded into an Int by XOR of its high and low halves.
            val compositeKey = (keyHash xor (keyHash ushr 32)).toInt()
            val localMap = composer.l()
            val materialized = ob1.M(composer, rowModifier)
            val constructor = h10.b
            composer.f0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.o0()
            }
            c4.z(composer, h10.e, rowPolicy)
            c4.z(composer, h10.d, localMap)
            val setCompositeKey = h10.f
            if (composer.S || !d91.l(composer.P(), compositeKey)) {
                rz1.I(compositeKey, composer, compositeKey, setCompositeKey)
            }
            c4.z(composer, h10.c, materialized)
            if (resolvedIcon == null) {
                composer.b0(1659796083)
                composer.p(false)
            } else {
                composer.b0(1659796084)
                b41.a(bj1.B(resolvedIcon, composer), resolvedDescription, androidx.compose.foundation.layout.c.j(modifier, 19.0f),
                        da3.c(composer), composer, ((dirty shr 6) and 0x70) or 0x180, 0)
                composer.p(false)
            }
            if (resolvedLabel == null) {
                composer.b0(1660054654)
                composer.p(false)
            } else {
                composer.b0(1660054655)
                val labelFontSize = dl1.s(14)
                k63.b(resolvedLabel, null, da3.c(composer), labelFontSize, null, 0L, 0L, 2, false, 1, 0, null, composer, 24576,
                        24960, 241642)
                composer.p(false)
            }
            val valueFontSize = dl1.s(14)
            k63.b(value, null, vx.c, valueFontSize, null, 0L, 0L, 2, false, 1, 0, null, composer, (dirty and 0xe) or 0x6180,
                    24960, 241642)
            composer.p(true)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = cd0(value, resolvedLabel, resolvedIcon, resolvedDescription, changed, defaults)
        }
    }

    @JvmStatic
    fun RatingBar(stars: Int, count: Long, total: Long, composer: s10, changed: Int) {
        composer.d0(-594700335)
        val dirty = changed or (if (composer.d(stars)) 4 else 2) or (if (composer.e(count)) 32 else 16) or
                (if (composer.e(total)) 256 else 128)
        if (composer.S(dirty and 1, (dirty and 0x93) != 146)) {
            val centerVertically = lx.s
            val rowPolicy = jj2.a(oj(8.0f, true, kj(0.toByte())), centerVertically, composer, 54)
            val keyHash = composer.T
            val compositeKey = (keyHash xor (keyHash ushr 32)).toInt()
            val localMap = composer.l()
            val materialized = ob1.M(composer, lo1.a)
            val constructor = h10.b
            composer.f0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.o0()
            }
            c4.z(composer, h10.e, rowPolicy)
            c4.z(composer, h10.d, localMap)
            val setCompositeKey = h10.f
            if (composer.S || !d91.l(composer.P(), compositeKey)) {
                rz1.I(compositeKey, composer, compositeKey, setCompositeKey)
            }
            c4.z(composer, h10.c, materialized)
            val starsText = stars.toString()
            val weight = bt0.j
            k63.b(starsText, null, 0L, dl1.s(12), weight, 0L, 0L, 0, false, 0, 0, null, composer, 1597440, 0, 262062)
            // The progress lambda is rebuilt when the check for total (0x380 == 256) or for count
            // (0x70 == 32) came out true.
            val progressInvalid = ((dirty and 0x380) == 256) or ((dirty and 0x70) == 32)
            var progressSlot = composer.P()
            if (progressInvalid || progressSlot === l10.a) {
                progressSlot = xc0(total, count)
                composer.l0(progressSlot)
            }
            sa2.c(progressSlot as ru0, androidx.compose.foundation.layout.c.e(LayoutWeightElement(1.0f, true), 6.0f), 0L, 0L, 0,
                    0.0f, null, composer, 0)
            composer.p(true)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = bd0(stars, changed, count, total)
        }
    }

    @JvmStatic
    fun RatingSummary(rating: dh, onClick: ru0?, composer: s10, changed: Int) {
        composer.d0(-944739726)
        val dirty = (if (composer.f(rating)) 4 else 2) or changed or (if (composer.h(onClick)) 32 else 16)
        if (composer.S(dirty and 1, (dirty and 0x13) != 18)) {
            val fiveStars = m22(5, rating.a())
            val fourStars = m22(4, rating.b())
            val threeStars = m22(3, rating.d())
            val twoStars = m22(2, rating.e())
            val counts = qb3.S(arrayOf(fiveStars, fourStars, threeStars, twoStars, m22(1, rating.c())))
            // Pairs run from 5 stars down to 1, and absent counts add 0 to the total.
            var totalVotes = 0L
            for (entry in counts) {
                val votes = (entry as m22).g as Long?
                totalVotes += votes ?: 0L
            }
            val cardModifier = androidx.compose.foundation.layout.c.c(lo1.a, 1.0f)
            val summaryModifier: oo1
            if (onClick != null) {
                composer.b0(179945285)
                summaryModifier = androidx.compose.foundation.a.e(d91.n(da3.e(cardModifier, 14.0f, 1.01f, 0L, composer, 432, 28),
                        zy0.a), false, null, null, onClick, 15)
                composer.p(false)
            } else {
                composer.b0(180178808)
                composer.p(false)
                summaryModifier = d91.n(cardModifier, zy0.a)
            }
            zm1.a(summaryModifier, null, null, null, lr.D(-633689500, wc0(rating, totalVotes, counts), composer), composer, 196608,
                    30)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = vp(7.toByte(), changed, rating, onClick)
        }
    }

    @JvmStatic
    fun SourceButton(version: cz2, selected: Boolean, exclusive: Boolean, onClick: ru0, modifier: oo1, composer: s10,
            changed: Int) {
        composer.d0(-1566002039)
        val dirty = changed or (if (composer.f(version)) 4 else 2) or (if (composer.g(selected)) 32 else 16) or
                (if (composer.g(exclusive)) 256 else 128) or (if (composer.h(onClick)) 2048 else 1024) or
                (if (composer.f(modifier)) 16384 else 8192)
        if (composer.S(dirty and 1, (dirty and 0x2493) != 9362)) {
            var focusedSlot = composer.P()
            if (focusedSlot === l10.a) {
                focusedSlot = nn1.u(false)
                composer.l0(focusedSlot)
            }
            val focused = focusedSlot as cr1
            var containerColor: Long
            if (selected) {
                composer.b0(-1689396550)
                composer.p(false)
                containerColor = om3.c(4280494128L)
            } else {
                composer.b0(-1689394723)
                containerColor = (composer.j(cy.a) as zx).G
                composer.p(false)
            }
            // Focus overrides both the selected and the default container colors.
            if (focused.value as Boolean) {
                composer.b0(-1689386914)
                containerColor = da3.d((composer.j(cy.a) as zx).a)
                composer.p(false)
            } else {
                composer.b0(-1689384682)
                composer.p(false)
            }
            val animatedColor = vt2.a(containerColor, zm1.x0(150, 6, null), "sourceButtonContainer", composer, 432, 8)
            val contentColor = zm1.O((animatedColor.value as vx).a)
            qb2.w(false, lr.D(-841390063, ed0(modifier, contentColor, onClick, focused, animatedColor, version, exclusive),
                    composer), composer, 48, 1)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = fd0(version, selected, exclusive, onClick, modifier, changed)
        }
    }

    @JvmStatic
    fun SourceVersionsGrid(versions: List<*>, selectedSource: String, selectedPackage: String, onSelect: cv0, composer: s10,
            changed: Int) {
        composer.d0(-508904130)
        val dirty = changed or (if (composer.f(versions)) 4 else 2) or (if (composer.f(selectedSource)) 32 else 16) or
                (if (composer.f(selectedPackage)) 256 else 128) or (if (composer.h(onSelect)) 2048 else 1024)
        if (composer.S(dirty and 1, (dirty and 0x493) != 1170)) {
            val columns = wm1.j(versions.size, 1, 4)
            val titleArrangement = oj(7.0f, true, kj(0.toByte()))
            val start = lx.u
            val columnPolicy = jy.a(titleArrangement, start, composer, 6)
            val keyHash = composer.T
            val compositeKey = (keyHash xor (keyHash ushr 32)).toInt()
            val localMap = composer.l()
            val modifier = lo1.a
            val materialized = ob1.M(composer, modifier)
            val constructor = h10.b
            composer.f0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.o0()
            }
            val setMeasurePolicy = h10.e
            c4.z(composer, setMeasurePolicy, columnPolicy)
            val setLocalMap = h10.d
            c4.z(composer, setLocalMap, localMap)
            val setCompositeKey = h10.f
            if (composer.S || !d91.l(composer.P(), compositeKey)) {
                rz1.I(compositeKey, composer, compositeKey, setCompositeKey)
            }
            val setModifier = h10.c
            c4.z(composer, setModifier, materialized)
            k63.b(vi1.E(R.string.source_versions_title, composer), null, 0L, dl1.s(16), bt0.j, 0L, 0L, 0, false, 0, 0, null,
                    composer, 1597440, 0, 262062)
            val gridModifier = androidx.compose.foundation.layout.a.i(androidx.compose.foundation.layout.c.c(modifier, 1.0f), 4.0f,
                    4.0f)
            val gridPolicy = jy.a(oj(8.0f, true, kj(0.toByte())), start, composer, 6)
            val gridKeyHash = composer.T
            val gridKey = (gridKeyHash xor (gridKeyHash ushr 32)).toInt()
            val gridLocalMap = composer.l()
            val gridMaterialized = ob1.M(composer, gridModifier)
            composer.f0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.o0()
            }
            c4.z(composer, setMeasurePolicy, gridPolicy)
            c4.z(composer, setLocalMap, gridLocalMap)
            if (composer.S || !d91.l(composer.P(), gridKey)) {
                rz1.I(gridKey, composer, gridKey, setCompositeKey)
            }
            c4.z(composer, setModifier, gridMaterialized)
            composer.b0(1968735360)
            cj1.i(columns, columns)
            val rows: ArrayList<Any?>
            // RandomAccess lists are sliced by index, others through an iterator chunker. Example:
            // 6 versions in 4 columns give rows of 4 and 2.
            if (versions is RandomAccess) {
                val size = versions.size
                val fullRows = size / columns
                val partialRow = if (size % columns == 0) 0 else 1
                rows = ArrayList(fullRows + partialRow)
                var index = 0
                // index >= 0 ends the loop if index += columns ever overflows.
                while (index >= 0 && index < size) {
                    var rowSize = size - index
                    if (columns <= rowSize) {
                        rowSize = columns
                    }
                    val row = ArrayList<Any?>(rowSize)
                    for (offset in 0 until rowSize) {
                        row.add(versions[offset + index])
                    }
                    rows.add(row)
                    index += columns
                }
            } else {
                rows = ArrayList()
                val iterator = versions.iterator()
                val chunks: Iterator<*>
                if (!iterator.hasNext()) {
                    chunks = bk0.f
                } else {
                    chunks = om1.w(ju2(columns, columns, iterator, null))
                }
                while (chunks.hasNext()) {
                    rows.add(chunks.next() as List<*>)
                }
            }
            val rowCount = rows.size
            var rowIndex = 0
            while (rowIndex < rowCount) {
                val rowItem = rows[rowIndex]
                rowIndex++
                val row = rowItem as List<*>
                val rowModifier = androidx.compose.foundation.layout.c.c(modifier, 1.0f)
                val rowPolicy = jj2.a(oj(8.0f, true, kj(0.toByte())), lx.r, composer, 6)
                val rowKeyHash = composer.T
                val rowKey = (rowKeyHash xor (rowKeyHash ushr 32)).toInt()
                val rowLocalMap = composer.l()
                val rowMaterialized = ob1.M(composer, rowModifier)
                val rowConstructor = h10.b
                composer.f0()
                if (composer.S) {
                    composer.k(rowConstructor)
                } else {
                    composer.o0()
                }
                c4.z(composer, h10.e, rowPolicy)
                c4.z(composer, h10.d, rowLocalMap)
                val rowSetCompositeKey = h10.f
                if (composer.S || !d91.l(composer.P(), rowKey)) {
                    rz1.I(rowKey, composer, rowKey, rowSetCompositeKey)
                }
                c4.z(composer, h10.c, rowMaterialized)
                composer.b0(129954399)
                for (version in row as List<cz2>) {
                    val selected = d91.l(version.a, selectedSource) && d91.l(version.d, selectedPackage)
                    // An Appteka build is exclusive when no other source offers the same version.
                    val exclusive: Boolean
                    if (d91.l(version.a, "appteka")) {
                        val others = ArrayList<Any?>()
                        val iterator = versions.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (!d91.l((item as cz2).a, "appteka")) {
                                others.add(item)
                            }
                        }
                        var found = false
                        if (!others.isEmpty()) {
                            val othersSize = others.size
                            var otherIndex = 0
                            while (otherIndex < othersSize) {
                                val other = others[otherIndex]
                                otherIndex++
                                if (normalizedVersionKey(other as cz2) == normalizedVersionKey(version)) {
                                    found = true
                                    break
                                }
                            }
                        }
                        exclusive = !found
                    } else {
                        exclusive = false
                    }
                    // The click lambda is rebuilt when onSelect's check came out true (0x1c00 ==
                    // 2048) or composer.h(version) holds.
                    val clickInvalid = ((dirty and 0x1c00) == 2048) or composer.h(version)
                    var clickSlot = composer.P()
                    if (clickInvalid || clickSlot === l10.a) {
                        clickSlot = ca(onSelect, version, 12.toByte())
                        composer.l0(clickSlot)
                    }
                    SourceButton(version, selected, exclusive, clickSlot as ru0, to0.L(), composer, 0)
                }
                composer.p(false)
                composer.b0(129990786)
                // A short row is padded with cj1.d cells up to columns. Example: a row of 2 in 4
                // columns gets 2 fillers.
                val emptyCells = columns - row.size
                for (cell in 0 until emptyCells) {
                    cj1.d(composer, to0.L())
                }
                composer.p(false)
                composer.p(true)
            }
            composer.p(false)
            composer.p(true)
            composer.p(true)
        } else {
            composer.V()
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = ad0(versions, selectedSource, selectedPackage, onSelect, changed, 0.toByte())
        }
    }

    /**
     * Only spaces passing the same model test as in connect, and whose white point differs from
     * d91.r, get a new adapted gi2; any other space is returned unchanged.
     */
    @JvmStatic
    fun adapt(colorSpace: dy): dy {
        val whitePoint = d91.r
        if (oo3.o(colorSpace.b, 12884901888L)) {
            val rgb = colorSpace as gi2
            val sourceWhitePoint = rgb.d
            if (!whitePointsEqual(sourceWhitePoint, whitePoint)) {
                val destinationXyz = whitePoint.a()
                val transform = multiply3x3(chromaticAdaptation(b3.c.b, sourceWhitePoint.a(), destinationXyz), rgb.i)
                return gi2(rgb.a, rgb.h, whitePoint, transform, rgb.k, rgb.n, rgb.e, rgb.f, rgb.g, -1)
            }
        }
        return colorSpace
    }

    /**
     * An empty list completes at once with ck0.f without suspending. Otherwise each deferred is
     * started and gets its own handler node before the shared disposer is handed to every node, so
     * all nodes exist by the time any of them can use it.
     */
    @JvmStatic
    fun awaitAll(deferreds: List<*>, continuation: o50): Any? {
        if (deferreds.isEmpty()) {
            return ck0.f
        }
        var index = 0
        @Suppress("UNCHECKED_CAST")
        val deferredArray = (deferreds as List<ra0>).toTypedArray()
        val awaiter = mm(deferredArray)
        val cancellable = vt(1, ob1.G(continuation))
        cancellable.u()
        val length = deferredArray.size
        val nodes = arrayOfNulls<km>(length)
        for (nodeIndex in 0 until length) {
            val deferred = deferredArray[nodeIndex]
            (deferred as ia1).start()
            val node = km(awaiter, cancellable)
            node.k = qb3.L(deferred, true, node)
            nodes[nodeIndex] = node
        }
        val disposer = lm(nodes)
        while (index < length) {
            nodes[index]!!.u(disposer)
            index++
        }
        // If the continuation state is no longer a qv1 once all handlers are installed, they are
        // disposed now; otherwise disposal is registered with the continuation.
        if (cancellable.t() !is qv1) {
            disposer.b()
        } else {
            cancellable.x(disposer)
        }
        return cancellable.r()
    }

    /**
     * Searches only the first size entries, which must be sorted ascending. Returns a matching
     * index (any one among duplicates) or the bitwise inverse of the insertion point. Example: [1,
     * 3, 5] with 4 returns -3; size 0 returns -1.
     */
    @JvmStatic
    fun binarySearch(array: IntArray, size: Int, value: Int): Int {
        var high = size - 1
        var low = 0
        while (low <= high) {
            // ushr keeps the midpoint correct even when low + high overflows Int.
            val mid = (low + high) ushr 1
            val midValue = array[mid]
            if (midValue < value) {
                low = mid + 1
                continue
            }
            if (midValue <= value) {
                return mid
            }
            high = mid - 1
        }
        return low.inv()
    }

    /**
     * Same contract as the IntArray version, for Long keys.
     */
    @JvmStatic
    fun binarySearch(array: LongArray, size: Int, value: Long): Int {
        var high = size - 1
        var low = 0
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = array[mid]
            if (midValue < value) {
                low = mid + 1
                continue
            }
            if (midValue <= value) {
                return mid
            }
            high = mid - 1
        }
        return low.inv()
    }

    /**
     * Rejects an enqueue that would bring the count of workers with content URI triggers above 8.
     * Below API 24 nothing is checked.
     */
    @JvmStatic
    fun checkContentUriTriggerWorkersLimit(database: WorkDatabase, configuration: t20, continuation: hm3) {
        if (Build.VERSION.SDK_INT >= 24) {
            var alreadyEnqueued = 0
            val pending = qb3.T(arrayOf(continuation))
            var requested = 0
            while (!pending.isEmpty()) {
                val work = (qx.H0(pending) as hm3).d
                var count: Int
                if (work.isEmpty()) {
                    count = 0
                } else {
                    val iterator = work.iterator()
                    count = 0
                    while (iterator.hasNext()) {
                        // ++count < 0 detects Int overflow of the counter.
                        if ((iterator.next() as vm3).b.j.b() && ++count < 0) {
                            throw ArithmeticException("Count overflow has happened.")
                        }
                    }
                }
                requested += count
            }
            // The database is queried only when the new work adds at least one such worker.
            if (requested != 0) {
                val workSpecDao = database.u()
                val query = ti2.e(0,
                        "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)")
                val db = workSpecDao.a
                db.b()
                val cursor = db.m(query)
                try {
                    if (cursor.moveToFirst()) {
                        alreadyEnqueued = cursor.getInt(0)
                    }
                } finally {
                    // Cursor and query are released even when reading the count fails.
                    cursor.close()
                    query.i()
                }
                // Example: 6 already enqueued plus 3 requested is 9, which throws; 5 plus 3
                // passes.
                if (alreadyEnqueued + requested > 8) {
                    throw IllegalArgumentException("Too many workers with contentUriTriggers are enqueued:\ncontentUriTrigger workers limit: 8;\nalready enqueued count: "
                            + alreadyEnqueued + ";\ncurrent enqueue operation count: " + requested
                            + ".\nTo address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed.")
                }
            }
        }
    }

    /**
     * Accepts 2 through 36 inclusive.
     */
    @JvmStatic
    fun checkRadix(radix: Int) {
        if (2 > radix || radix >= 37) {
            throw IllegalArgumentException(to0.D("radix ", radix, " was not in valid range ").append(a81(2, 36, 1))
                    .toString())
        }
    }

    /**
     * Builds inverse(M) * diag(ratio) * M, where ratio is the destination white point over the
     * source one in M's space. Both white point arrays are overwritten in place with their
     * transformed values.
     */
    @JvmStatic
    fun chromaticAdaptation(matrix: FloatArray, sourceWhitePoint: FloatArray, destinationWhitePoint: FloatArray): FloatArray {
        multiply3x3Float3(matrix, sourceWhitePoint)
        multiply3x3Float3(matrix, destinationWhitePoint)
        // Example: transformed source (1, 1, 1) and destination (0.9, 1, 1.1) give ratio (0.9, 1,
        // 1.1).
        val ratio = floatArrayOf(destinationWhitePoint[0] / sourceWhitePoint[0], destinationWhitePoint[1] / sourceWhitePoint[1],
                destinationWhitePoint[2] / sourceWhitePoint[2])
        val inverse = inverse3x3(matrix)
        val ratio0 = ratio[0]
        val scaled0 = matrix[0] * ratio0
        val ratio1 = ratio[1]
        val scaled1 = matrix[1] * ratio1
        val ratio2 = ratio[2]
        // Scaling entry i + 3j by ratio[i] scales row i, which is diag(ratio) * M in the
        // column-major layout.
        return multiply3x3(inverse,
                floatArrayOf(scaled0, scaled1, matrix[2] * ratio2, matrix[3] * ratio0, matrix[4] * ratio1, matrix[5] * ratio2,
                        ratio0 * matrix[6], ratio1 * matrix[7], ratio2 * matrix[8]))
    }

    /**
     * Merges headers for a revalidated cached response. From the cache, Content-Length,
     * Content-Encoding, Content-Type and hop-by-hop headers are always kept, and any other header
     * only when the network response lacks it. From the network, every end-to-end header except
     * those three is added. Shared end-to-end headers therefore take the network value, while
     * content headers always come from the cache.
     */
    @JvmStatic
    fun combineHeaders(cachedHeaders: l01, networkHeaders: l01): l01 {
        val builder = gg(2.toByte())
        val cachedSize = cachedHeaders.size()
        var index = 0
        for (cachedIndex in 0 until cachedSize) {
            val name = bn1.m(cachedHeaders, cachedIndex)
            val value = bn1.o(cachedHeaders, cachedIndex)
            // A cached Warning whose value pz2.V matches against "1" is dropped whatever else
            // holds.
            if ((!"Warning".equals(name, ignoreCase = true) || !pz2.V(value, "1", false)) && ("Content-Length".equals(name, ignoreCase = true)
                    || "Content-Encoding".equals(name, ignoreCase = true) || "Content-Type".equals(name, ignoreCase = true) || !isEndToEnd(name)
                    || networkHeaders.a(name) == null)) {
                builder.c(name, value)
            }
        }
        val networkSize = networkHeaders.size()
        while (index < networkSize) {
            val name = bn1.m(networkHeaders, index)
            // Hop-by-hop network headers are never copied; only the cached ones survive.
            if (!"Content-Length".equals(name, ignoreCase = true) && !"Content-Encoding".equals(name, ignoreCase = true)
                    && !"Content-Type".equals(name, ignoreCase = true) && isEndToEnd(name)) {
                builder.c(name, bn1.o(networkHeaders, index))
            }
            index++
        }
        return bn1.l(builder)
    }

    /**
     * Missing keys and keys holding the DELETED marker both read as null, so a stored null cannot
     * be told apart from absence. The lookup relies on the first i keys of g being sorted.
     */
    @JvmStatic
    fun sparseGet(array: tw2, key: Int): Any? {
        val index = binarySearch(array.g, array.i, key)
        if (index >= 0) {
            val value = array.h[index]
            if (value !== DELETED) {
                return value
            }
        }
        return null
    }

    /**
     * Compares only the a and b coordinates, within 0.001 each.
     */
    @JvmStatic
    fun whitePointsEqual(first: ck3, second: ck3): Boolean {
        if (first === second) {
            return true
        }
        return Math.abs(first.a - second.a) < 0.001f && Math.abs(first.b - second.b) < 0.001f
    }

    /**
     * Each size packs two floats into one Long: the first in the high 32 bits, the second in the
     * low 32. The smaller ratio fits the source inside the destination with its aspect kept.
     * Example: 200 x 100 into 100 x 100 gives min(0.5, 1.0) = 0.5. A zero source dimension makes
     * that axis's ratio infinite.
     */
    @JvmStatic
    fun fitScale(sourceSize: Long, destinationSize: Long): Float {
        return Math.min(java.lang.Float.intBitsToFloat((destinationSize shr 32).toInt()) / java.lang.Float.intBitsToFloat((sourceSize shr 32).toInt()),
                java.lang.Float.intBitsToFloat((destinationSize and 0xffffffffL).toInt()) / java.lang.Float.intBitsToFloat((sourceSize and 0xffffffffL).toInt()))
    }
}
