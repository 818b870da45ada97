@file:JvmName("a")

package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

// Adapter: the R8 outline names the app's compiled screens call, handing on to foundation's
// modifiers (whose JVM names are mangled for their Color parameters).

/** background(color, shape). */
fun b(modifier: Modifier, color: Long, shape: Shape): Modifier = modifier.background(Color(color.toULong()), shape)

/** clickable(enabled, onClickLabel, role = null, onClick); the mask is the outline's defaults. */
fun e(modifier: Modifier, enabled: Boolean, onClickLabel: String?, role: Any?, onClick: () -> Unit, mask: Int): Modifier =
    modifier.clickable(enabled, onClickLabel, null, onClick)
