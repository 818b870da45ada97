/*
 * Collects static helpers: colour maths (sRGB linearisation, L* to grey ARGB, 3x3 and 4x4 matrix
 * products, inversion and white-point adaptation), binary search and DELETED-marker handling for
 * tw2 sparse arrays, APK Signing Block location, HTTP cache header merging, WorkManager spec
 * rewriting and content-URI trigger limits, reflective drawable layout direction, coroutine
 * helpers, and Compose icon button and lazy layout functions. Most helpers are pure functions of
 * their arguments. The only shared state is the @JvmField caches; the layout-direction Method and
 * fetched-flag pairs are written on first use below API 23. Several helpers chain: adapt runs
 * whitePointsEqual and then chromaticAdaptation, which uses multiply3x3Float3, inverse3x3 and
 * multiply3x3. combineHeaders relies on isEndToEnd, wrapWorkSpecIfNeeded may end in
 * delegateToConstraintTracking, IconButton hands off to IconButtonLayout, and sparseGet depends on
 * compact keeping the keys in order.
 */
package unnamed

// Library copies that sat in StoreUtils beside the details screen (colour science, WorkManager,
// text, drawables, APK signing, Material icon buttons, sparse arrays): the real libraries do this
// work, so they stay outside the build.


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

object StoreUtilsLibrary {
    @JvmField
    var cachedEntry: bn3? = null

    /**
     * Filled by setLayoutDirection on API levels below 23 and set back to null after a failed
     * invoke. When it is null and setLayoutDirectionMethodFetched is true, the reflective path
     * stays off for the rest of the process.
     */
    @JvmField
    var setLayoutDirectionMethod: Method? = null

    /**
     * Set once the lookup has been attempted, whether or not it found the method, so
     * getDeclaredMethod runs at most once.
     */
    @JvmField
    var setLayoutDirectionMethodFetched: Boolean = false

    /**
     * Same role as setLayoutDirectionMethod, for getLayoutDirection. It is cleared to null when
     * invoking it throws.
     */
    @JvmField
    var getLayoutDirectionMethod: Method? = null

    /**
     * Set after the first lookup attempt in getLayoutDirection, successful or not.
     */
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

    /**
     * Shared zero-length arrays: with no elements there is nothing to mutate, so one instance can
     * be handed to every caller.
     */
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

    /**
     * The same 0.38 figure that IconButton applies as alpha to disabled content colour.
     */
    @JvmField
    val DISABLED_OPACITY: Float = 0.38f

    @JvmField
    val ITEM_SPACING: Float = 8.0f

    /**
     * Several colour tokens alias earlier ones, so DISABLED_CONTAINER_COLOR,
     * DISABLED_OUTLINE_COLOR, DISABLED_LABEL_COLOR and DISABLED_ICON_COLOR all end up as
     * ON_SURFACE. Each alias must stay below the field it copies, because object fields initialise
     * top to bottom and a reference to a later field would read null.
     */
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

    /**
     * SELECTED_ICON_COLOR below chains to this field, so both resolve to ON_SECONDARY_CONTAINER.
     */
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

    /**
     * Aliases PRIMARY, which is declared above, so it is already set when this line runs.
     */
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
        // x is tested against a and c, and y against b and d. Example: with a = 0, b = 0, c = 10
        // and d = 5, the point (10, 5) is inside and (10.01, 5) is not. If a is greater than c, no
        // x passes.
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
        // Identity, not equals, decides this first case, so two equal but distinct instances fall
        // through to the later tests.
        if (source === destination) {
            return e30(source, source, 1)
        }
        // Both spaces are cast to gi2 only after both pass the test, so a space that fails it
        // never reaches the cast.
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
        // 48 is the code of '0', so '7' gives 55 - 48 = 7.
        if ('0' <= digit && digit < ':') {
            return digit.code - 48
        }
        if ('a' <= digit && digit < 'g') {
            return digit.code - 87
        }
        // This range is checked last and negated: any character outside 'A' through 'F' that
        // missed the two ranges above throws here, including characters below '0'.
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
        // index is where row row starts in lhs. rhs is stepped by 4 to walk down column column.
        // Example: row 1 and column 2 read lhs[4..7] against rhs[2], rhs[6], rhs[10] and rhs[14].
        val index = row * 4
        val first = lhs[index] * rhs[column]
        val second = lhs[index + 1] * rhs[4 + column] + first
        val third = lhs[index + 2] * rhs[8 + column] + second
        return lhs[index + 3] * rhs[12 + column] + third
    }

    /**
     * Handles the entries of paragraphs.h in list order and gives every paragraph the same brush,
     * alpha, shadow, decoration and drawStyle. After each paragraph's g call, canvas.o receives 0
     * and that paragraph's b(), so the calls build on each other across the loop. An element that
     * is not a p22 throws ClassCastException.
     */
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
        // Identical chars return here before any case mapping; this also settles every ignoreCase
        // = false comparison of equal chars.
        if (first == second) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        // Example: 'a' and 'A' both map to 'A' and match at the first test, without reaching the
        // lower-case step.
        val firstUpper = Character.toUpperCase(first)
        val secondUpper = Character.toUpperCase(second)
        return firstUpper == secondUpper || Character.toLowerCase(firstUpper) == Character.toLowerCase(secondUpper)
    }

    /**
     * Returns the signing block's start offset together with source.e covering the whole block.
     * zipSections.a is used as the central directory offset, b as its size and d as the End of
     * Central Directory offset. Every layout check below throws kf; reads through source may throw
     * IOException.
     */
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
        // The size is read only after both magic words match, so an unrelated 24 bytes never feed
        // the range check.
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
        // Uses the Int-converted total, which the range check above keeps equal to 8 +
        // sizeInFooter.
        val blockOffset = centralDirOffset - totalSize
        // A negative offset means the claimed size reaches past the start of the file.
        if (blockOffset < 0L) {
            throw kf(to0.z("APK Signing Block offset out of range: ", blockOffset))
        }
        // The same size is stored again in the block's first 8 bytes; both copies must agree.
        val header = source.a(8, blockOffset)
        header.order(order)
        val sizeInHeader = header.getLong(0)
        // A mismatch throws without reading anything else, so a damaged header never produces a
        // section.
        if (sizeInHeader != sizeInFooter) {
            throw kf(zv2.i(sizeInHeader, "APK Signing Block sizes in header and footer do not match: ", " vs ")
                    .append(sizeInFooter).toString())
        }
        // The returned section spans the whole block, from the leading size field through the
        // footer.
        return zf(blockOffset, source.e(blockOffset, totalSize))
    }

    /**
     * Slides live entries down over DELETED markers, keeping their order, so g stays sorted for
     * binarySearch in sparseGet. Example: values [A, DELETED, B] become [A, B, null] with i = 2.
     */
    @JvmStatic
    fun compact(array: tw2) {
        // Only the first i slots are scanned; everything past i is ignored, whatever it holds.
        val size = array.i
        val keys = array.g
        val values = array.h
        var newSize = 0
        for (index in 0 until size) {
            val value = values[index]
            if (value !== DELETED) {
                // While nothing has been removed yet, index equals newSize and the copy is
                // skipped, so an array with no DELETED values is left as it was apart from f and
                // i.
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
     * Primitive classes map to their boxed wrappers, with void mapping to Void; reference classes
     * are returned unchanged.
     */
    @JvmStatic
    fun boxedJavaClass(type: nw): Class<*> {
        // The nine names cover every Java primitive class, void included, so the else branch is
        // never taken by a primitive.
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
        // Every reference class arrives here unchanged, boxed types included.
        return javaClass
    }

    /**
     * From API 23 the platform call is used. Below it the method is looked up once by reflection,
     * and the fetched flag is set even when the lookup fails, so it is never retried.
     */
    @JvmStatic
    fun getLayoutDirection(drawable: Drawable): Int {
        // From API 23, r92.d answers directly and the reflection fields are never touched.
        if (Build.VERSION.SDK_INT >= 23) {
            return r92.d(drawable)
        }
        if (!getLayoutDirectionMethodFetched) {
            try {
                // getDeclaredMethod finds only a method declared on Drawable itself, not one
                // inherited from a superclass. Setting isAccessible allows calling it even when it
                // is not public.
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
                // The result is cast to Int. A non-Int return throws ClassCastException into the
                // catch below, which also clears the method.
                return method.invoke(drawable) as Int
            } catch (e: Exception) {
                Log.i("DrawableCompat", "Failed to invoke getLayoutDirection() via reflection", e)
                // A failed invoke drops the method, so every later call returns 0 without trying
                // again.
                getLayoutDirectionMethod = null
                return 0
            }
        }
        // Also the result when the one-time lookup found nothing.
        return 0
    }

    /**
     * Returns null unless the parent data is an oc1.
     */
    @JvmStatic
    fun parentValue(measurable: dn1): Any? {
        // u() is called once. Its result is tested with is, so a null parent data also falls
        // through to null.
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
        // fy inverts the lightness formula L* = 116 * fy - 16.
        val fy = (lstar + 16.0f) / 116.0f
        // Up to L* 8 the linear segment L* / 903.2963 replaces the cube. Example: L* 50 gives fy =
        // 66/116 = 0.569 and a Y ratio of 0.1842.
        val yNormalized = if (lstar > 8.0f) fy * fy * fy else lstar / 903.2963f
        // Holds the same value as the fy cube above; it is kept separately for the X and Z
        // branches.
        val cube = fy * fy * fy
        // X and Z use the same fy, comparing its cube with 0.008856452; at L* 8 both branches give
        // about 0.008856, so the curve is continuous.
        val cubeAboveEpsilon = cube > 0.008856452f
        // When the cube is at or below the threshold, (fy * 116 - 16) / 903.2963 works out to
        // lstar / 903.2963, the same linear segment that Y uses.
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
        // Exactly nine entries are read. A shorter array throws on the first missing index. A
        // longer one yields an output of the same size, with entries past 8 left at 0.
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
        // Example: for the identity matrix the cofactors are 1, 0 and 0, the determinant is 1, and
        // the output is the identity again.
        val determinant = m6 * cofactor2 + (m3 * cofactor1 + m0 * cofactor0)
        val inverted = FloatArray(matrix.size)
        inverted[0] = cofactor0 / determinant
        inverted[1] = cofactor1 / determinant
        inverted[2] = cofactor2 / determinant
        // Entries 3 to 8 are the remaining cofactors placed in transposed positions, so inverted
        // is the adjugate divided by the determinant.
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
        // Reassigned on resume, so the suppression step at the end always uses the cause in effect
        // for the current run.
        var currentCause = cause
        val frame: nq0
        // An nq0 frame whose h has the sign bit set is reused after clearing that bit; any other
        // continuation gets a fresh frame wrapping it. The remaining label then selects the first
        // run (0) or the resume (1).
        if (continuation is nq0 && (continuation.h and Int.MIN_VALUE) != 0) {
            // Subtracting Int.MIN_VALUE clears only the sign bit and leaves the label bits for the
            // checks below.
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
                // Whatever action.c returns is discarded, and unit is returned either way; only a
                // throw reaches the suppression step below.
                action.c(collector, currentCause, frame)
                return unit
            } catch (e: Throwable) {
                e
            }
        } else if (label != 1) {
            // Any label other than 0 or 1 is passed to x7.l, and null is returned.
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
        // What is thrown is the failure caught from action.c or from bo1.A, after lr.o has been
        // given the cause when the two differ.
        throw error
    }

    /**
     * Case-insensitive test against the eight hop-by-hop header names; any other name counts as
     * end-to-end.
     */
    @JvmStatic
    fun isEndToEnd(name: String): Boolean {
        // Example: "transfer-encoding" returns false because the comparison ignores case, while
        // "Cache-Control" returns true.
        return !"Connection".equals(name, ignoreCase = true) && !"Keep-Alive".equals(name, ignoreCase = true)
                && !"Proxy-Authenticate".equals(name, ignoreCase = true) && !"Proxy-Authorization".equals(name, ignoreCase = true)
                && !"TE".equals(name, ignoreCase = true) && !"Trailers".equals(name, ignoreCase = true)
                && !"Transfer-Encoding".equals(name, ignoreCase = true) && !"Upgrade".equals(name, ignoreCase = true)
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
        // Dividing by 255.0f keeps the division in Float. Inputs are not clamped: 510 gives a
        // normalized 2 and a result above 100.
        val normalized = component / 255.0f
        return (if (normalized <= 0.04045f) normalized / 12.92f
        else Math.pow(((normalized + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()) * 100.0f
    }

    /**
     * Piecewise-linear table mapping: an exact key returns its paired value, a value between keys
     * is interpolated, and a value beyond the last key is extrapolated. sign is 0 for an input of
     * 0, and the extrapolation multiplies by the input itself, so an input of 0 always gives 0.
     */
    @JvmStatic
    fun lookupAndInterpolate(sourceValue: Float, fromValues: FloatArray, toValues: FloatArray): Float {
        // fromValues must be sorted ascending and non-empty, and toValues at least as long. The
        // lookup runs on the magnitude and the sign is reapplied, so the mapping is odd: f(-x) ==
        // -f(x).
        val absValue = Math.abs(sourceValue)
        val sign = Math.signum(sourceValue)
        var index = Arrays.binarySearch(fromValues, absValue)
        // An exact hit skips interpolation entirely. Example: fromValues [1, 2] and toValues [10,
        // 30] map -2 to -30.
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
            // sourceValue still carries its sign here, so sign is not applied a second time.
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
        // Shared terms are kept in locals and reused across entries. result[0] is lhs[0]*rhs[0] +
        // lhs[3]*rhs[1] + lhs[6]*rhs[2]. Example: an identity lhs returns a copy of rhs.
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
        // Because the same array is returned and also changed in place, callers that ignore the
        // result still see the product; chromaticAdaptation relies on this for its white points.
        if (matrix.size < 9 || vector.size < 3) {
            return vector
        }
        // All three components are read before any is written, since every output needs the old
        // values.
        val v0 = vector[0]
        val v1 = vector[1]
        val v2 = vector[2]
        // Example: an identity matrix leaves (1, 2, 3) unchanged, and a matrix with 2 at indices
        // 0, 4 and 8 doubles it.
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
        // With other as lhs, each dot4x4 takes a row of other and a column of target, so mRC is
        // row R times column C, as the names say.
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
                // Int::class.javaPrimitiveType selects the overload taking a primitive int rather
                // than Integer.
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
                // Whatever the invoked method returns is ignored; reaching the next line is what
                // makes the result true.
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

    /**
     * width is passed through unchecked, and color is wrapped in hw2 before hp is built.
     */
    @JvmStatic
    fun borderStroke(width: Float, color: Long): hp {
        return hp(width, hw2(color))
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
        // Example: 15 minus 4 gives 11. An amount larger than value gives 0, and a negative amount
        // increases the result.
        return if (result < 0) 0 else result
    }

    /**
     * Swaps the worker class for ConstraintTrackingWorker and records the original class name in
     * its argument, keeping the existing input data. Skipped when the spec already runs
     * ConstraintTrackingWorker, so it is never wrapped twice, or when neither constraints.e nor
     * constraints.f is set.
     */
    @JvmStatic
    fun delegateToConstraintTracking(workSpec: xm3): xm3 {
        // Only the e and f flags of workSpec.j are read. Other constraints on their own never
        // trigger the rewrite.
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
        // Once a spec has been rewritten, its input holds the delegate name, so a second call
        // leaves it alone and it is not wrapped twice. Example: package and class present with the
        // delegate name absent triggers the rewrite; any one of the three differing skips it.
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
                // Class.forName throws ClassNotFoundException when the class is absent, which is
                // caught below and returns updated as it is.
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

    // Relative luminance for an L* of 50.
    @JvmStatic
    fun midToneLuminance(): Float {
        // 0.5689655 is 66/116, the fy of L* 50; cubed and scaled it gives about 18.42, the same Y
        // that argbFromLstar(50f) uses.
        return Math.pow(0.5689655172413793, 3.0).toFloat() * 100.0f
    }

    /**
     * Resolves default colours and shape, renders through IconButtonLayout, and hands scope.d a
     * z31 built from the original arguments for later restarts. When defaults has bit 4 set,
     * enabled falls back to true. In the branch taken when (changed and 1) is clear or
     * composer.B() is true, colors and shape are replaced by the computed values.
     */
    @JvmStatic
    fun IconButton(onClick: ru0, modifier: oo1, enabled: Boolean, colors: y31?, shape: ts2?, content: gv0, composer: s10,
            changed: Int, defaults: Int) {
        var isEnabled = enabled
        composer.d0(1413012038)
        // onClick and modifier each take a two-bit field: 4 or 2 from composer.h for onClick, and
        // 32 or 16 from composer.f for modifier.
        val baseDirty = changed or (if (composer.h(onClick)) 4 else 2) or (if (composer.f(modifier)) 32 else 16)
        val enabledDefault = defaults and 4
        val enabledDirty: Int
        if (enabledDefault != 0) {
            // 0x180 fills the enabled field without consulting the composer, because the default
            // value is in use.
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
            // In this path the passed shape and colors are kept as given and enabled keeps its
            // argument value.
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
                    // 16L is tested as a special value: a contentColor of 16 keeps the cached
                    // content colour, and a computed disabled colour of 16 falls back to
                    // buttonColors.d.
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
        // The restart lambda receives isEnabled and the resolved colors and shape rather than the
        // raw arguments, along with the original changed and defaults.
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
        // Each two-bit field already set in changed is kept as it is; only empty fields ask the
        // composer about their argument.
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
            // A new eq1 is created only when composer.P() returns l10.a; it is then handed to l0,
            // and later compositions read it back through P.
            if (interactionSlot === l10.a) {
                interactionSlot = eq1()
                composer.l0(interactionSlot)
            }
            val interactionSource = interactionSlot as eq1
            composer.p(false)
            val minimumModifier = modifier.f(MinimumInteractiveModifier.a)
            val stateLayerPadding = qb2.j
            val size = qb2.s(qb2.k + (stateLayerPadding + stateLayerPadding), 40.0f)
            // colors!! is evaluated for both values of enabled, so a null colors throws
            // NullPointerException before any layout is emitted.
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
            // The content colour follows enabled the same way as the container colour above.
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

    /**
     * Builds two-bit dirty fields for its four arguments. On the composing path it passes
     * nn1.x(itemProvider, composer), together with state, modifier and prefetchState, into the
     * lazy layout c, wrapped by lr.D under a fixed key, to d91.d. The restart scope gets ad0 with
     * the original arguments.
     */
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
     * Only spaces passing the same model test as in connect, and whose white point differs from
     * d91.r, get a new adapted gi2; any other space is returned unchanged.
     */
    @JvmStatic
    fun adapt(colorSpace: dy): dy {
        // d91.r is the destination white point for every call.
        val whitePoint = d91.r
        if (oo3.o(colorSpace.b, 12884901888L)) {
            val rgb = colorSpace as gi2
            val sourceWhitePoint = rgb.d
            // Matching white points return the same colorSpace instance, so no gi2 is built.
            if (!whitePointsEqual(sourceWhitePoint, whitePoint)) {
                val destinationXyz = whitePoint.a()
                // The adaptation matrix is multiplied in front of rgb.i, so in column-major form a
                // colour goes through rgb.i first and is then adapted.
                val transform = multiply3x3(chromaticAdaptation(b3.c.b, sourceWhitePoint.a(), destinationXyz), rgb.i)
                // Apart from whitePoint, transform and the final -1, every argument is taken from
                // rgb.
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
            // node.k keeps the value returned by qb3.L for this deferred.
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
        // Example trace for [1, 3, 5] and 4: mid 1 holds 3, so low becomes 2; mid 2 holds 5, so
        // high becomes 1; the loop ends with low 2, and inv gives -3.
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
            // Reached only when midValue is not below value, so <= here means equality.
            if (midValue <= value) {
                return mid
            }
            high = mid - 1
        }
        // low.inv() equals -low - 1, which is always negative, so callers tell a miss by its sign
        // and recover the insertion point with another inv.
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
            // Stays 0 when the query returns no row.
            var alreadyEnqueued = 0
            val pending = qb3.T(arrayOf(continuation))
            var requested = 0
            while (!pending.isEmpty()) {
                // Each taken hm3 contributes its d list. Every element is cast to vm3 and counted
                // when b.j.b() is true.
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
                // requested sums the counts from every hm3 taken from pending.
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
        // Example: 36 passes, while 1 and 37 throw.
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
        // matrix itself is never written; only the two white point arrays change.
        multiply3x3Float3(matrix, sourceWhitePoint)
        multiply3x3Float3(matrix, destinationWhitePoint)
        // Example: transformed source (1, 1, 1) and destination (0.9, 1, 1.1) give ratio (0.9, 1,
        // 1.1).
        val ratio = floatArrayOf(destinationWhitePoint[0] / sourceWhitePoint[0], destinationWhitePoint[1] / sourceWhitePoint[1],
                destinationWhitePoint[2] / sourceWhitePoint[2])
        // inverse comes from the untouched matrix, so it is the inverse of M, not of anything
        // scaled.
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
        // Cached entries are appended before network entries, so the result keeps the cached order
        // followed by the network order.
        val builder = gg(2.toByte())
        val cachedSize = cachedHeaders.size()
        var index = 0
        for (cachedIndex in 0 until cachedSize) {
            // Repeated cached names are tested one at a time, so several cached values under one
            // name can all survive.
            val name = bn1.m(cachedHeaders, cachedIndex)
            val value = bn1.o(cachedHeaders, cachedIndex)
            // A cached Warning whose value pz2.V matches against "1" is dropped whatever else
            // holds.
            if ((!"Warning".equals(name, ignoreCase = true) || !pz2.V(value, "1", false)) && ("Content-Length".equals(name, ignoreCase = true)
                    || "Content-Encoding".equals(name, ignoreCase = true) || "Content-Type".equals(name, ignoreCase = true) || !isEndToEnd(name)
                    || networkHeaders.a(name) == null)) {
                // Example: cached "ETag: a" with network "ETag: b" keeps only b, while cached
                // "Content-Type" survives whatever the network sends.
                builder.c(name, value)
            }
        }
        val networkSize = networkHeaders.size()
        while (index < networkSize) {
            val name = bn1.m(networkHeaders, index)
            // Hop-by-hop network headers are never copied; only the cached ones survive.
            if (!"Content-Length".equals(name, ignoreCase = true) && !"Content-Encoding".equals(name, ignoreCase = true)
                    && !"Content-Type".equals(name, ignoreCase = true) && isEndToEnd(name)) {
                // index was declared before the first loop, which leaves it at 0, so this loop
                // starts from the first network header.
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
        // An uncompacted array can still hold DELETED values among its first i slots. They are
        // skipped here but not removed.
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
        // The same object returns before any arithmetic.
        if (first === second) {
            return true
        }
        // Example: a values of 0.3127 and 0.3130 differ by 0.0003 and count as equal, as long as b
        // also differs by less than 0.001.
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
        // shr 32 takes the high float and and 0xffffffffL the low one. A zero source dimension
        // with a zero destination dimension gives NaN, and Math.min then returns NaN.
        return Math.min(java.lang.Float.intBitsToFloat((destinationSize shr 32).toInt()) / java.lang.Float.intBitsToFloat((sourceSize shr 32).toInt()),
                java.lang.Float.intBitsToFloat((destinationSize and 0xffffffffL).toInt()) / java.lang.Float.intBitsToFloat((sourceSize and 0xffffffffL).toInt()))
    }
}
