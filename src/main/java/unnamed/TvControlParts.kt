/*
 * Supplies the TV controls' theme colours and card shape, plus small callback classes that Compose
 * runs for graphics layers, focus changes and drawing. Colours travel as Longs holding Compose's
 * packed Color value; packed makes them and Color(toULong()) turns them back. The switch is drawn
 * from two states: an animated position written by SwitchEffect.thumb, and a size state that
 * starts at ZERO_SIZE.
 */
package unnamed

import androidx.compose.animation.core.animate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/** The store's own colours for its TV cards and rows. */
class ThemeColors(
    @JvmField val highlightColor: Long,
    @JvmField val surfaceColor: Long,
    @JvmField val titleColor: Long,
    @JvmField val secondaryColor: Long,
    @JvmField val contentColor: Long,
)

/**
 * Converts an ARGB literal into Color's packed value, the form that Color(x.toULong()) reads back
 * in the draw code.
 */
private fun packed(argb: Long) = Color(argb).value.toLong()

/** The colours' composition local; nothing provides others, so its default is the store's theme. */
object ThemeLocals {
    @JvmField
    val colors = staticCompositionLocalOf {
        // This default is built on first read when no provider sets the local.
        ThemeColors(packed(0xFF2F4A6B), packed(0xFF232830), packed(0xFFFFFFFF), packed(0xFFB8C0CC), packed(0xFFFFFFFF))
    }

    /**
     * LocalThemeColors is the same CompositionLocal as colors under a second name, so both read
     * the same value.
     */
    @JvmField
    val LocalThemeColors = colors
}

/** The card shape of the TV controls. */
object ShapeDefaults {
    @JvmField
    val cardShape: Shape = RoundedCornerShape(12.dp)
}

/** A card's scale while it animates (graphicsLayer). */
class ScaleTransform(private val scale: State<Float>, private val kind: Byte) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // The scale is read inside the layer callback, so a change redoes only the layer. Both
        // axes take the same value, which keeps the card's proportions.
        layer.scaleX = scale.value
        layer.scaleY = scale.value
    }
}

/** Keeps a control's state: kind 23 its measured size, the others whether it has focus. */
class ColorTransform(private val state: MutableState<Any?>, private val kind: Byte) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Any kind other than 23 casts to FocusState, so passing another value there throws
        // ClassCastException.
        state.value = if (kind.toInt() == 23) value else (value as FocusState).isFocused
    }
}

/** The focused card's shadow, offset below and right of it. */
class ShadowDraw(
    private val elevation: Float,
    private val translationY: Float,
    private val color: Long,
    private val translationX: Float,
    private val focused: State<Boolean>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        if (!focused.value) return
        // Draws a card-sized rounded rect shifted by translationX and translationY at 25% alpha,
        // with a corner radius equal to elevation. For example, an elevation of 14 gives 14px
        // corners.
        scope.drawRoundRect(
            Color(color.toULong()).copy(alpha = 0.25f), Offset(translationX, translationY), scope.size,
            CornerRadius(elevation, elevation),
        )
    }
}

/** The switch's thumb moving to its side when the switch flips. */
object SwitchEffect {
    /**
     * The animation starts from the current floatValue, so a flip during an animation continues
     * from where the thumb is.
     */
    @JvmStatic
    fun thumb(checked: Boolean, position: MutableFloatState): suspend CoroutineScope.() -> Unit = {
        animate(position.floatValue, if (checked) 1f else 0f) { value, _ -> position.floatValue = value }
    }
}

/** The switch draws in its own layer. */
class SwitchLayerLambda(private val kind: Byte) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.compositingStrategy = CompositingStrategy.Offscreen
    }
}

/** The switch: its track, green when on and grey when off, and the thumb at [position] (0 off, 1 on). */
class SwitchDrawLambda(private val position: State<Float>, private val size: State<Any?>, private val kind: Byte) :
    (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val measured = size.value as IntSize
        // A zero size, such as ZERO_SIZE before measurement, falls back to the draw scope's size.
        val width = if (measured.width > 0) measured.width.toFloat() else scope.size.width
        val height = if (measured.height > 0) measured.height.toFloat() else scope.size.height
        val progress = position.value
        val track = androidx.compose.ui.graphics.lerp(Color(0xFF5A6270), Color(0xFF2E9E5B), progress)
        scope.drawRoundRect(track, Offset.Zero, Size(width, height), CornerRadius(height / 2, height / 2))
        // The thumb leaves a margin of 12% of the height. For example, height 40 gives radius 20 -
        // 4.8 = 15.2.
        val radius = height / 2 - height * 0.12f
        // The centre runs from height/2 to width - height/2. For example, width 80, height 40 and
        // progress 1 give x = 20 + 40 = 60.
        scope.drawCircle(Color.White, radius, Offset(height / 2 + (width - height) * progress, height / 2))
    }

    companion object {
        /** The size state's start, before the switch is measured. */
        @JvmField
        val ZERO_SIZE: Any = IntSize.Zero
    }
}
