/*
 * Adapts Long-encoded colours, Float and Long sizes and nullable modifiers from the row code into
 * Compose calls. Colour Longs are Compose's packed Color values, unpacked with Color(toULong()),
 * and in the row adapters 0 means the theme's default. PackageNames chooses between a remote icon
 * URL and an installed app's application icon.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Updater
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import coil.compose.AsyncImage

// Adapters: the names the update rows (ComposeContentLambda) call, handing on to Compose's real
// members, whose JVM names are mangled for their Color, Dp and TextUnit parameters.

object ComposeNodeSetter {
    /** Updater.set: [block] runs on the node when inserted or when [value] changed. */
    @JvmStatic
    fun <T, V> set(composer: Composer, block: T.(V) -> Unit, value: V) = Updater<T>(composer).set(value, block)

    /** The node's composite key hash, remembered and written once it changed. */
    @JvmStatic
    fun <T> just(hash: Int, composer: Composer, value: Int, block: T.(Int) -> Unit) {
        // Writes hash and applies block with value on every call; no comparison with the stored
        // value happens here.
        composer.updateRememberedValue(hash)
        composer.apply(value, block)
    }
}

object ComposeObjects {
    /**
     * color must be a packed value such as ColorPalette.BACKGROUND, not a raw ARGB literal.
     */
    @JvmStatic
    fun background(modifier: Modifier, color: Long): Modifier = modifier.background(Color(color.toULong()))
}

object ColorPalette {
    /** The icon placeholder's background. */
    @JvmField
    val BACKGROUND: Long = Color(0xFF2E3440).value.toLong()
}

object ColorSchemes {
    /**
     * Returns packed values, in the same form that ComposeObjects.background and the drawing
     * adapters read.
     */
    @JvmStatic
    fun primary(scheme: ColorScheme): Long = scheme.primary.value.toLong()

    @JvmStatic
    fun secondary(scheme: ColorScheme): Long = scheme.secondary.value.toLong()
}

/** Arrangement.spacedBy(space); the row's own spacing. */
class SpacedArrangement(space: Float, rtlMirror: Boolean, alignment: Any?) :
    Arrangement.HorizontalOrVertical by Arrangement.spacedBy(space.dp) {
    /**
     * space is in dp, so 8f gives 8.dp between items.
     */
    companion object {
        /** Arrangement.spacedBy for the TV controls' rows (a Dp parameter). */
        @JvmStatic
        fun spacedBy(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)
    }
}

object ImageComposable {
    /** Icon with a tint (a Color parameter), as the TV controls draw it. */
    @JvmStatic
    @Composable
    fun draw(painter: Painter, description: String?, modifier: Modifier, tint: Long) {
        // tint is a packed Color value. Unlike in Image, 0 here is drawn as transparent rather
        // than as the content colour.
        Icon(painter, description, modifier, Color(tint.toULong()))
    }

    /** Icon(painter, contentDescription, modifier, tint); a tint of 0 is the content colour. */
    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun Image(painter: Painter, contentDescription: String?, modifier: Modifier?, tint: Long) {
        // Color.Transparent also packs to 0, so it yields the content colour too.
        Icon(painter, contentDescription, modifier ?: Modifier, if (tint == 0L) LocalContentColor.current else Color(tint.toULong()))
    }
}

object LabeledText {
    /** Text with the colour, size in sp and weight the TV controls give. */
    @JvmStatic
    @Composable
    fun draw(text: String, modifier: Modifier?, color: Long, fontSize: Float, fontWeight: FontWeight?) {
        Text(text, modifier ?: Modifier, color = Color(color.toULong()), fontSize = fontSize.sp, fontWeight = fontWeight)
    }

    /** Text with the row's styles; 0 for a colour or size is the theme's own. */
    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun show(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, letterSpacing: Long,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: TextStyle?,
    ) {
        // The low 32 bits of fontSize hold the float's bits, so floatToRawIntBits(14f).toLong()
        // gives 14.sp. An overflow of 2 means Ellipsis and any other value means Clip.
        Text(
            text, modifier ?: Modifier,
            color = if (color == 0L) Color.Unspecified else Color(color.toULong()),
            fontSize = if (fontSize == 0L) TextUnit.Unspecified else Float.fromBits(fontSize.toInt()).sp,
            fontWeight = fontWeight,
            overflow = if (overflow == 2) TextOverflow.Ellipsis else TextOverflow.Clip,
            softWrap = softWrap, maxLines = maxLines,
        )
    }
}

object PackageNames {
    /**
     * An app's icon: the source's [iconUrl], else the icon of the first of [packageNames] that is
     * installed.
     */
    @JvmStatic
    @Composable
    fun renderLabels(iconUrl: String?, modifier: Modifier, round: Boolean = false, style: Any? = null, packageNames: List<String>) {
        // A non-null iconUrl always wins and is loaded by Coil, even if the package is installed.
        if (iconUrl != null) {
            AsyncImage(iconUrl, null, modifier)
            return
        }
        val packages = LocalContext.current.packageManager
        // The lookup is remembered per list, so PackageManager is queried again only when
        // packageNames changes. runCatching turns a missing package's NameNotFoundException into
        // null, so the search moves on to the next name.
        val icon: Drawable? = remember(packageNames) {
            packageNames.firstNotNullOfOrNull { runCatching { packages.getApplicationIcon(it) }.getOrNull() }
        }
        // The icon is rasterized at 96 by 96 pixels. With no installed package, or an empty list,
        // nothing is drawn.
        if (icon != null) Image(remember(icon) { BitmapPainter(icon.toBitmap(96, 96).asImageBitmap()) }, null, modifier)
    }
}
