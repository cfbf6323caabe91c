/*
 * Wraps canStartInput as an (Offset) -> Boolean predicate. It holds State holders, including the
 * touch mode, instead of snapshot values, so one instance can be kept and reused between calls.
 */
package ren.onekb.openuu

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * 判断从给定屏幕坐标开始的输入是否可以开始。
 */
internal class CanStartInputFunction(
    private val currentTouchMode: State<TouchMode?>,
    private val currentBaseRect: State<Rect>,
    private val currentZoom: State<Float>,
    private val currentFillScale: State<Float>,
    private val currentEffectivePan: State<Offset>,
    private val currentPlacedPopovers: State<List<PlacedPopoverVisual>>,
) : (Offset) -> Boolean {
    /**
     * The holders are forwarded in constructor order with the screen point appended, and
     * canStartInput alone decides the result.
     */
    override fun invoke(screen: Offset): Boolean =
        canStartInput(
            currentTouchMode,
            currentBaseRect,
            currentZoom,
            currentFillScale,
            currentEffectivePan,
            currentPlacedPopovers,
            screen,
        )
}
