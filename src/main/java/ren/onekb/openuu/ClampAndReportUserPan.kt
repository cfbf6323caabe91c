/*
 * Runs the current layout states, pan and zoom through clampUserPanFor, then reports the same zoom
 * with the returned offset only when that offset differs from pan.
 */
package ren.onekb.openuu

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/** 把用户平移夹回当前视图允许的范围；结果与原值不同时才回写缩放与平移。 */
internal suspend fun clampAndReportUserPanFor(
    pan: Offset,
    zoom: Float,
    onZoomPanChanged: (Float, Offset) -> Unit,
    currentBaseRect: State<*>,
    currentContainerSize: State<*>,
    currentFillScale: State<*>,
    currentImeOcclusionPx: State<*>,
    currentAnimatedImeLiftY: State<*>,
    currentUseSplitFocus: State<*>,
    currentRawSplitPanX: State<*>,
    currentZoom: State<*>,
) {
    val clamped = clampUserPanFor(
        currentBaseRect,
        currentContainerSize,
        currentFillScale,
        currentImeOcclusionPx,
        currentAnimatedImeLiftY,
        currentUseSplitFocus,
        currentRawSplitPanX,
        currentZoom,
        pan,
        zoom,
    )
    // An equal result makes no call; for example, a pan of (10, 0) returned unchanged triggers no
    // report.
    if (clamped != pan) onZoomPanChanged(zoom, clamped)
}
