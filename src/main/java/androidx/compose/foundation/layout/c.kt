@file:JvmName("c")

package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Adapter: the R8 outline names the app's compiled screens call for sizes (Dp parameters).

/** size(size). */
fun j(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)
