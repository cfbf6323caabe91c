/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: ButtonContent2.kt imports `G0.S`
 * (G0.q_2.S without its suffix) as a top-level function and passes S(11) where a TextUnit goes.
 */
@file:JvmName("UiUnits")

package G0

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

fun S(value: Int): TextUnit = value.sp
