/*
 * Drives a zoomable view from a shared scale and an optional offset. Kind 0 is the graphics-layer
 * block that applies both, kind 1 toggles the zoom level, and kind 2 clears the offset once the
 * scale has returned near 1.
 */
package app.remote.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import app.ui.screens.PairScanContent.Companion.setFloatValue as setZoomScale

class ScaleAnimationHandler(
    val scale: MutableFloatState,
    val transform: MutableState<Offset?>,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 expects a non-null Offset in transform whenever the layer is drawn.
                val graphics = p1 as GraphicsLayerScope
                val currentScale = scale.floatValue
                graphics.scaleX = currentScale
                graphics.scaleY = scale.floatValue
                graphics.translationX = (transform.value as Offset).x
                graphics.translationY = (transform.value as Offset).y
            }

            1 -> {
                // The threshold sits slightly above 1, so a scale of 1.03 still counts as unzoomed
                // and zooms to 2.2, while 1.2 resets to 1.0.
                if (scale.floatValue > 1.05f) {
                    // Toggles between the unzoomed view and a 2.2x zoom.
                    setZoomScale(scale, 1.0f)
                    transform.value = Offset.Zero
                } else {
                    setZoomScale(scale, 2.2f)
                }
            }

            else -> {
                // Near the unzoomed scale, drop the stored offset.
                if (scale.floatValue <= 1.02f) {
                    transform.value = null
                }
            }
        }
        return Unit
    }
}
