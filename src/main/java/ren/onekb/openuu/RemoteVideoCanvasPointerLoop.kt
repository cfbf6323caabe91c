/*
 * Runs the remote pointer handling for one pointer input block. It creates a fresh wheel
 * accumulator and session per run, and passes them, the state holders and its own coroutine scope
 * to handleRemotePointerEvents. That function reads events inside awaitPointerEventScope. However
 * the loop ends, the finally block cancels the session job. If the window is still active, it also
 * sends a release for any button left pressed.
 */
package ren.onekb.openuu

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope
import scroll.InertialScroll

/**
 * 远程画布的指针输入入口。
 *
 * - 不允许控制时直接返回，不处理任何指针事件
 * - 事件循环结束（包括被取消）时取消仍在运行的任务，
 *   并在该窗口仍处于激活状态时松开仍按下的鼠标按键
 */
@Suppress("LongParameterList")
internal suspend fun PointerInputScope.RemoteVideoCanvasPointerLoop(
    allowControl: Boolean,
    viewModel: OpenUUViewModel,
    activeWindowId: Int,
    inertialScroll: InertialScroll,
    touchMode: TouchMode?,
    currentPlacedPopovers: State<List<PlacedPopoverVisual>>,
    currentBaseRect: State<Rect>,
    currentZoom: State<Float>,
    currentFillScale: State<Float>,
    currentEffectivePan: State<Offset>,
    edgeMarginPx: Float,
    currentContainerSize: State<Size>,
    currentPan: State<Offset>,
    currentImeOcclusionPx: State<Float>,
    currentAnimatedImeLiftY: State<Float>,
    currentUseSplitFocus: State<Boolean>,
    currentRawSplitPanX: State<Float>,
    onZoomPanLatest: State<(zoom: Float, pan: Offset) -> Unit>,
) {
    // Returning here happens before the session exists, so no events are consumed and no release
    // is ever sent.
    if (!allowControl) return

    // The wrapping coroutineScope is handed to the event handler, so coroutines it launches are
    // children here. The scope waits for its children before returning, which is why the stored
    // job is cancelled in finally.
    coroutineScope {
        val wheelAccumulator = MouseWheelScrollAccumulator()
        // The session is new per run, so a restarted loop starts with the cursor centred and no
        // pressed button.
        val session = RemotePointerSession()
        try {
            awaitPointerEventScope {
                handleRemotePointerEvents(
                    session,
                    inertialScroll,
                    touchMode,
                    viewModel,
                    wheelAccumulator,
                    this@coroutineScope,
                    currentPlacedPopovers,
                    currentBaseRect,
                    currentZoom,
                    currentFillScale,
                    currentEffectivePan,
                    activeWindowId,
                    edgeMarginPx,
                    currentContainerSize,
                    currentPan,
                    currentImeOcclusionPx,
                    currentAnimatedImeLiftY,
                    currentUseSplitFocus,
                    currentRawSplitPanX,
                    onZoomPanLatest,
                )
            }
        } finally {
            // Cancellation comes before the release event, so the job cannot act after the button
            // has been let go.
            session.job?.cancel()
            // If another window became active meanwhile, no event is sent to this window's id.
            if (viewModel.activeWindowId.value == activeWindowId) {
                // 松开仍按下的鼠标按键，避免远端按键卡住
                session.pressedButton?.let { button ->
                    dispatchMouseEvent(
                        viewModel,
                        activeWindowId,
                        currentPlacedPopovers,
                        session.lastPointerPosition,
                        2,
                        button,
                        1,
                    )
                }
            }
        }
    }
}
