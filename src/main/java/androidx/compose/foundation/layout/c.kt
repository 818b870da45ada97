@file:JvmName("c")

package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Adapter: the R8 outline names the app's compiled screens call for sizes (Dp parameters).

/** heightIn(min, max); bit 1 of the mask leaves max unspecified, bit 0 min. */
fun g(modifier: Modifier, min: Float, max: Float, mask: Int): Modifier =
    modifier.heightIn(if (mask and 1 != 0) Dp.Unspecified else min.dp, if (mask and 2 != 0) Dp.Unspecified else max.dp)

/** size(size). */
fun j(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

/** size(width, height). */
fun k(modifier: Modifier, width: Float, height: Float): Modifier = modifier.size(width.dp, height.dp)
