/*
 * Wraps screenToNormalized as a reusable (Offset) -> Offset value. It keeps the State holders
 * themselves rather than their values, so the caller builds one instance and passes it around.
 */
package ren.onekb.openuu

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * 把屏幕坐标换算成远端视频的归一化坐标。
 */
internal class ScreenToNormalizedFunction(
    private val currentPlacedPopovers: State<List<PlacedPopoverVisual>>,
    private val currentBaseRect: State<Rect>,
    private val currentZoom: State<Float>,
    private val currentFillScale: State<Float>,
    private val currentEffectivePan: State<Offset>,
) : (Offset) -> Offset {
    /**
     * The arguments are reordered here: the popovers come first and the screen point is last.
     */
    override fun invoke(screen: Offset): Offset =
        screenToNormalized(
            currentPlacedPopovers,
            currentBaseRect,
            currentZoom,
            currentFillScale,
            currentEffectivePan,
            screen,
        )
}
