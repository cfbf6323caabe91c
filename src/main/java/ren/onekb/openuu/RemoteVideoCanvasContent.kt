/*
 * Renders a remote video stream inside a zoomable, pannable canvas and turns mouse and touch input
 * on it into normalized mouse and scroll events for the view model. The video box is sized to the
 * stream's aspect ratio. It is then scaled by the user zoom times a fill factor, taken from the
 * chat split or from fill mode, and moved by an effective pan. That pan adds a chat-split shift
 * and a keyboard lift to the user pan. Popover windows are placed over the video in host-logical
 * coordinates, and they take clicks and scrolls that land on them. The gesture handlers run in
 * long-lived pointer scopes and read current layout values through remembered state holders. They
 * send zoom and pan changes back through onZoomPanChanged and never change the pan themselves.
 */
package ren.onekb.openuu

import android.graphics.Outline
import android.graphics.SurfaceTexture
import android.os.Build
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewOutlineProvider
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.CoroutineScope
import scroll.InertialScroll
import app.ui.effects.PrineRenColors

/**
 * Runs inside BoxWithConstraints so the incoming constraints give the viewport in pixels. zoom and
 * pan are the user's values, owned by the caller. The effective transform drawn here adds the
 * split shift and keyboard lift on top of them.
 */
@Composable
internal fun BoxWithConstraintsScope.RemoteVideoCanvasContent(
    density: Density,
    onViewportLogicalSizeChanged: (Pair<Float, Float>) -> Unit,
    onViewportDpSizeChanged: (Float, Float) -> Unit,
    telemetry: VideoTelemetry,
    viewModel: OpenUUViewModel,
    chatPanes: ChatPanes?,
    splitFocus: PrineRenSplitFocus,
    videoFitMode: VideoFitMode,
    zoom: Float,
    imeOcclusionPx: Float,
    focusedInputNormY: Float,
    pan: Offset,
    activePopovers: List<WindowTopologyItem>,
    zoomSingleFingerMode: ZoomSingleFingerMode,
    touchMode: TouchMode,
    onZoomPanChanged: (Float, Offset) -> Unit,
    onFocusedInputNormYChanged: (Float) -> Unit,
    onTransientToast: (String) -> Unit,
    onThreeFingerTap: () -> Unit,
    onThreeFingerVerticalSwipe: (Int) -> Unit,
    activeWindowId: Int,
    allowControl: Boolean,
    haptic: HapticFeedback,
    onEdgeSplitSwipe: (String) -> Unit,
    gestureVisual: MutableState<GestureVisualState>,
    colors: PrineRenColors,
    snapLabel: String,
    cursorPos: Offset,
    cursorKind: String,
    transientToast: String?,
    showDebugHud: Boolean,
    linkBadge: String,
    scrollScope: CoroutineScope,
    popoverReadyIds: Set<Int>,
    cornerRadiusDp: Float,
) {
    // Both sides are floored at 1 so that the aspect ratio and the divisions below never divide by
    // zero on an empty layout.
    val viewportWidthPx = kotlin.math.max(constraints.maxWidth.toFloat(), 1f)
    val viewportHeightPx = kotlin.math.max(constraints.maxHeight.toFloat(), 1f)
    val viewportWidth = with(density) { viewportWidthPx.toDp().value }
    val viewportHeight = with(density) { viewportHeightPx.toDp().value }
    // Logical size is the dp viewport scaled by 1.4 and clamped. For example, 1080×2400 px at
    // density 2.75 is about 392.7×872.7 dp, which gives 549.8 clamped up to 600, and 1221.8
    // clamped down to 1200.
    val logicalW = (viewportWidth * 1.4f).coerceIn(600f, 1600f)
    val logicalH = (viewportHeight * 1.4f).coerceIn(400f, 1200f)
    // Keyed on the clamped values, so the callback fires only when the clamped logical size really
    // changes, not on every recomposition.
    LaunchedEffect(logicalW, logicalH) {
        onViewportLogicalSizeChanged(logicalW to logicalH)
    }
    LaunchedEffect(viewportWidth, viewportHeight) {
        onViewportDpSizeChanged(viewportWidth, viewportHeight)
    }
    // Uses the decoded frame size once telemetry reports positive dimensions, and falls back to
    // the view model's logical size before that.
    val streamSize = if (telemetry.width > 0 && telemetry.height > 0) {
        telemetry.width.toFloat() to telemetry.height.toFloat()
    } else {
        viewModel.currentLogicalSize()
    }
    // Clamped to 0.35..3.5 so that an extreme or half-known stream size cannot give a degenerate
    // box.
    val streamAspect = (streamSize.first / kotlin.math.max(streamSize.second, 1f)).coerceIn(0.35f, 3.5f)
    val videoW: Float
    val videoH: Float
    // Letterbox fit. When the viewport is wider than the stream, height is the limit; otherwise
    // width is. For example, 1080×2400 px with a 1920×1080 stream has viewport aspect 0.45, which
    // is below 1.778, so videoW = 1080 and videoH = 607.5.
    if (viewportWidthPx / viewportHeightPx > streamAspect) {
        videoH = viewportHeightPx
        videoW = videoH * streamAspect
    } else {
        videoW = viewportWidthPx
        videoH = videoW / streamAspect
    }
    // Centers the fitted box. In the example, videoTop = (2400 − 607.5) / 2 = 896.25 and videoLeft
    // = 0.
    val videoLeft = (viewportWidthPx - videoW) / 2f
    val videoTop = (viewportHeightPx - videoH) / 2f
    val videoRight = videoLeft + videoW
    val videoBottom = videoTop + videoH
    val videoBounds = Rect(left = videoLeft, top = videoTop, right = videoRight, bottom = videoBottom)
    val hasChatSplit = chatPanes != null && splitFocus != PrineRenSplitFocus.FULL
    val chatOnLeft = splitFocus == PrineRenSplitFocus.LEFT_LIST
    // The fill scale enlarges the video beyond the fit. In a split, it makes the visible share of
    // the video fill the width, capped by the height fit. For example, ratio 0.4 with the chat not
    // on the left gives share 0.6, and min(1080/648, 2400/607.5) = 1.667. It is never below 1.
    val chatFillScale = if (chatPanes != null && hasChatSplit) {
        val visibleShare = if (chatOnLeft) chatPanes.ratio + 0.06f else 1f - chatPanes.ratio
        kotlin.math.min(
            viewportWidthPx / kotlin.math.max(visibleShare * videoW, 1f),
            viewportHeightPx / kotlin.math.max(videoH, 1f)
        ).coerceAtLeast(1f)
    } else if (videoFitMode == VideoFitMode.FILL) {
        // In FILL mode the larger axis ratio is used, so the video covers the whole viewport and
        // crops the other axis. In the example, max(1, 3.95) = 3.95.
        kotlin.math.max(viewportWidthPx / kotlin.math.max(videoW, 1f), viewportHeightPx / kotlin.math.max(videoH, 1f))
    } else {
        1f
    }
    val zoomScale = zoom * chatFillScale
    // Half of the overflow width, moved toward the side chosen by the split focus and scaled with
    // zoom. In the example, (1080 × 1.667 − 1080) × −1 × 0.5 = −360 px at zoom 1.
    val chatShift = if (hasChatSplit) {
        val shiftDirection = if (chatOnLeft) 1f else -1f
        kotlin.math.max(videoW * chatFillScale - viewportWidthPx, 0f) * shiftDirection * zoom * 0.5f
    } else {
        0f
    }
    // Pan limits are half of the scaled overflow on each axis, and 0 when the scaled video fits.
    // For example, zoom 2 with fill scale 1 gives (2160 − 1080) / 2 = 540 px.
    val maxPanX = kotlin.math.max((videoW * zoomScale - viewportWidthPx) / 2f, 0f)
    val maxPanY = kotlin.math.max((videoH * zoomScale - viewportHeightPx) / 2f, 0f)
    val imeOcclusion = kotlin.math.max(imeOcclusionPx, 0f)
    // The lower Y limit is extended by the keyboard height, so the video can be lifted far enough
    // to show content under the keyboard.
    val imeMinPanY = -(maxPanY + imeOcclusion)
    // The lowest visible line is 20 dp above the keyboard top. It never rises above a quarter of
    // the viewport height, even with a very tall keyboard.
    val focusVisibleTop = kotlin.math.max(viewportHeightPx - imeOcclusion - with(density) { 20.dp.toPx() }, viewportHeightPx * 0.25f)
    // Lift the video so the focused input stays above the keyboard.
    val inputOffsetFromCenter = (videoH * focusedInputNormY + videoTop - videoBounds.center.y) * zoomScale
    // Screen Y of the focused input after the scale about the video center. The video box is
    // centered, so this is the box center plus the scaled offset.
    val inputBottomAfterZoom = videoBounds.center.y + inputOffsetFromCenter
    // The lift is negative, moving the video up by exactly how far the input sits below the
    // visible line, and is 0 when no keyboard is shown.
    val rawImeLiftY = if (imeOcclusion > 0f && inputBottomAfterZoom > focusVisibleTop) { -(inputBottomAfterZoom - focusVisibleTop) } else { 0f }
    // Animated with a spring so that the video slides rather than jumps when the keyboard opens or
    // focus moves.
    val imeLiftY by animateFloatAsState(
        targetValue = rawImeLiftY.coerceIn(imeMinPanY, 0f),
        animationSpec = spring(stiffness = 400f),
        label = "imeLiftY"
    )
    // The effective pan is clamped on both axes, so the drawn transform stays in range even when
    // the user pan plus shift and lift would not.
    val effectivePan = Offset(x = (pan.x + chatShift).coerceIn(-maxPanX, maxPanX), y = (pan.y + imeLiftY).coerceIn(imeMinPanY, maxPanY))
    val hostLogicalSize = viewModel.currentLogicalSize()
    val hostLogicalW = kotlin.math.max(hostLogicalSize.first, 1f)
    val hostLogicalH = kotlin.math.max(hostLogicalSize.second, 1f)
    // Recomputed only when the popovers, the video box or the host logical size change. The result
    // is read by the gesture code through placedPopoversState.
    val placedPopovers = remember(activePopovers, videoW, videoH, viewportWidthPx, viewportHeightPx, hostLogicalW, hostLogicalH) {
        activePopovers.mapNotNull { visual ->
            if (visual.width <= 1f || visual.height <= 1f) return@mapNotNull null
            // Converts host-logical units to video pixels. For example, a popover 300 wide on a
            // 1200-wide host in a 1080 px video is 270 px wide. Size is capped at the viewport.
            val popoverWidth = (visual.width / hostLogicalW * videoW).coerceIn(1f, viewportWidthPx)
            val popoverHeight = (visual.height / hostLogicalH * videoH).coerceIn(1f, viewportHeightPx)
            val rawPopoverLeft = visual.relX / hostLogicalW * videoW
            val rawPopoverTop = visual.relY / hostLogicalH * videoH
            // Positions are relative to the video box. The clamp keeps the popover between the
            // viewport's left or top edge and the video's far edge. The max() keeps the range
            // valid when the popover is larger than that space.
            val popoverLeft = rawPopoverLeft.coerceIn(-videoLeft, kotlin.math.max(-videoLeft, videoRight - popoverWidth))
            val popoverTop = rawPopoverTop.coerceIn(-videoTop, kotlin.math.max(-videoTop, videoBottom - popoverHeight))
            val safeVideoW = kotlin.math.max(videoW, 1f)
            val safeVideoH = kotlin.math.max(videoH, 1f)
            // Normalized 0..1 video coordinates, used for hit-testing input. They may fall outside
            // 0..1 when a popover extends past the video.
            val normLeft = popoverLeft / safeVideoW
            val normTop = popoverTop / safeVideoH
            PlacedPopoverVisual(
                item = visual,
                leftPx = popoverLeft,
                topPx = popoverTop,
                widthPx = popoverWidth,
                heightPx = popoverHeight,
                normLeft = normLeft,
                normTop = normTop,
                normRight = (popoverLeft + popoverWidth) / safeVideoW,
                normBottom = (popoverTop + popoverHeight) / safeVideoH,
                effRelX = normLeft * hostLogicalW,
                effRelY = normTop * hostLogicalH
            )
        }
    }
    // The pointerInput blocks below restart only on touchMode, activeWindowId and allowControl.
    // These holders let the running gesture loops read the latest layout, zoom and callbacks
    // without restarting.
    val zoomState = rememberUpdatedState(newValue = zoom)
    val zoomSingleFingerState = rememberUpdatedState(newValue = zoomSingleFingerMode)
    val basePanState = rememberUpdatedState(newValue = pan)
    val effectivePanState = rememberUpdatedState(newValue = effectivePan)
    val videoBoundsState = rememberUpdatedState(newValue = videoBounds)
    val chatFillScaleState = rememberUpdatedState(newValue = chatFillScale)
    // Holds the chat panes only when the chat is on the left, and null otherwise.
    val chatPanesForGesture = rememberUpdatedState(newValue = if (chatOnLeft) chatPanes else null)
    val hasChatSplitState = rememberUpdatedState(newValue = hasChatSplit)
    val chatShiftState = rememberUpdatedState(newValue = chatShift)
    val imeOcclusionPxState = rememberUpdatedState(newValue = imeOcclusion)
    val imeLiftYState = rememberUpdatedState(newValue = imeLiftY)
    val canvasSizeState = rememberUpdatedState(newValue = Size(viewportWidthPx, viewportHeightPx))
    val placedPopoversState = rememberUpdatedState(newValue = placedPopovers)
    val currentRightClickArmed by viewModel.rightClickArmed.collectAsState()
    val rightClickArmedState = rememberUpdatedState(newValue = currentRightClickArmed)
    val touchModeState = rememberUpdatedState(newValue = touchMode)
    val callbackState = rememberUpdatedState(newValue = onZoomPanChanged)
    val focusedInputNormYState = rememberUpdatedState(newValue = onFocusedInputNormYChanged)
    val transientToastState = rememberUpdatedState(newValue = onTransientToast)
    val threeFingerTapState = rememberUpdatedState(newValue = onThreeFingerTap)
    val threeFingerVerticalSwipeState = rememberUpdatedState(newValue = onThreeFingerVerticalSwipe)
    // 64 dp in pixels. It is used as the three-finger swipe threshold and as the trackpad auto-pan
    // edge margin.
    val longPressSlopPx = with(density) { 64.dp.toPx() }
    // Rebuilt per active window. The callback also drops events if the view model has switched
    // windows since the controller was created.
    val scrollController = remember(activeWindowId) {
        InertialScroll(scrollScope) { x: Float, y: Float, dx: Float, dy: Float, phase: Int, momentumPhase: Int ->
            if (viewModel.activeWindowId.value != activeWindowId) return@InertialScroll
            // Top-most popover under the point wins.
            val hit = placedPopoversState.value.asReversed().firstOrNull { popover ->
                x >= popover.normLeft && x <= popover.normRight && y >= popover.normTop && y <= popover.normBottom
            }
            // Direct scrolls go to a popover only outside momentum. Momentum phases always go to
            // the main window with their phase values.
            if (hit != null && momentumPhase == 0) {
                // Converts the normalized hit into popover-local host units. For example, normLeft
                // 0.2, normRight 0.45 and x 0.325 give fraction 0.5, so localX = width × 0.5. The
                // 0.0001 floor guards against zero-width spans.
                val localX = hit.item.width * ((x - hit.normLeft) / (hit.normRight - hit.normLeft).coerceAtLeast(0.0001f))
                val localY = hit.item.height * ((y - hit.normTop) / (hit.normBottom - hit.normTop).coerceAtLeast(0.0001f))
                viewModel.sendPopoverScrollDirect(hit.item.windowId, localX, localY, dx, dy)
            } else {
                viewModel.sendScrollNormalizedPhased(x, y, dx, dy, phase, momentumPhase)
            }
        }
    }
    // Cancels any in-flight scroll when the controller, the touch mode or control permission
    // changes, and when the content leaves composition.
    DisposableEffect(scrollController, touchMode, allowControl) {
        InertialScrollDisposable(scrollController)
    }

    // The canvas's point mapping and pan clamp, over the holders above (top-level functions below).
    val screenToNormalized = ScreenToNormalizedFunction(placedPopoversState, videoBoundsState, zoomState, chatFillScaleState, effectivePanState)
    val canStartInput = CanStartInputFunction(touchModeState, videoBoundsState, zoomState, chatFillScaleState, effectivePanState, placedPopoversState)
    fun clampUserPanFor(userPan: Offset, targetZoom: Float): Offset = clampUserPanFor(
        videoBoundsState, canvasSizeState, chatFillScaleState, imeOcclusionPxState, imeLiftYState, hasChatSplitState, chatShiftState, zoomState, userPan, targetZoom,
    )

    // The canvas's auto-pan and mouse dispatch, over the holders above (top-level functions below).
    fun autoPanForTrackpadCursor(edgePx: Float, cursorNorm: Offset) = autoPanForTrackpadCursor(
        edgePx, zoomState, chatFillScaleState, videoBoundsState, canvasSizeState, effectivePanState, basePanState, imeOcclusionPxState, imeLiftYState, hasChatSplitState, chatShiftState, callbackState, cursorNorm,
    )
    fun dispatchMouseEvent(norm: Offset, action: Int, button: Int, clicks: Int) =
        dispatchMouseEvent(viewModel, activeWindowId, placedPopoversState, norm, action, button, clicks)

    // Re-clamp the user pan whenever the layout changes.
    LaunchedEffect(viewportWidthPx, viewportHeightPx, videoFitMode, splitFocus, zoom, imeOcclusion) {
        clampAndReportUserPanFor(
            pan, zoom, onZoomPanChanged, videoBoundsState, canvasSizeState, chatFillScaleState, imeOcclusionPxState, imeLiftYState, hasChatSplitState, chatShiftState, zoomState,
        )
    }
    val videoWidthDp = with(density) { videoW.toDp() }
    val videoHeightDp = with(density) { videoH.toDp() }
    // Holds the fitted video box centered in the viewport. graphicsLayer scales it about its
    // center and moves it by the effective pan. The gesture math above inverts this same
    // transform.
    Box(
        modifier = Modifier
            .align(Alignment.Center)
            .size(width = videoWidthDp, height = videoHeightDp)
            .graphicsLayer {
                scaleX = zoomScale
                scaleY = zoomScale
                translationX = effectivePan.x
                translationY = effectivePan.y
            }
    ) {
        val cornerRadiusPx = with(density) { cornerRadiusDp.dp.toPx() }
        // Keyed on the window, so a window switch replaces the SurfaceView. The old surface is
        // detached and the new one attached through the callbacks.
        key(activeWindowId) {
            AndroidView(
                factory = { viewContext ->
                    SurfaceView(viewContext).apply {
                        holder.addCallback(object : SurfaceHolder.Callback {
                            override fun surfaceCreated(holder: SurfaceHolder) {
                                // The view model receives the surface only once it exists, and
                                // loses it when the surface is destroyed.
                                viewModel.attachVideoSurface(holder.surface)
                            }

                            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                            }

                            override fun surfaceDestroyed(holder: SurfaceHolder) {
                                viewModel.detachVideoSurface(holder.surface)
                            }
                        })
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    if (Build.VERSION.SDK_INT >= 33) {
                        // Rounded clipping of the video surface is applied only on API 33 and
                        // above. A radius of 0 restores the default background outline.
                        if (cornerRadiusPx > 0f) {
                            view.clipToOutline = true
                            view.outlineProvider = object : ViewOutlineProvider() {
                                override fun getOutline(view: View, outline: Outline) {
                                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
                                }
                            }
                        } else {
                            view.clipToOutline = false
                            view.outlineProvider = ViewOutlineProvider.BACKGROUND
                        }
                        // Makes the view query the outline provider again, so a changed radius
                        // takes effect.
                        view.invalidateOutline()
                    }
                }
            )
        }
        // Popovers are children of the transformed box, so they zoom and pan with the video. Their
        // left and top are relative to the video box.
        placedPopovers.forEach { popover ->
            val popoverItem = popover.item
            // A popover is shown only once its window id appears in popoverReadyIds.
            val isReady = popoverItem.windowId in popoverReadyIds
            // Keyed per window id, so each popover keeps its own decoder and TextureView while it
            // stays in the list.
            key(popoverItem.windowId) {
                // One decoder per window, created once through the view model and released when
                // this popover leaves composition.
                val popoverDecoder = remember(popoverItem.windowId) { viewModel.getOrCreatePopoverDecoder(popoverItem.windowId) }
                DisposableEffect(popoverItem.windowId) {
                    onDispose { popoverDecoder.release() }
                }
                val popoverLeftDp = with(density) { popover.leftPx.toDp() }
                val popoverTopDp = with(density) { popover.topPx.toDp() }
                val popoverWidthDp = with(density) { popover.widthPx.toDp() }
                val popoverHeightDp = with(density) { popover.heightPx.toDp() }
                val popoverShape = RoundedCornerShape(8.dp)
                // Popovers stay composed but hidden until their stream is ready.
                Box(
                    modifier = Modifier
                        .offset(x = popoverLeftDp, y = popoverTopDp)
                        .size(width = popoverWidthDp, height = popoverHeightDp)
                        .graphicsLayer { alpha = if (isReady) 1f else 0f }
                        .shadow(elevation = if (isReady) 8.dp else 0.dp, shape = popoverShape)
                        .clip(popoverShape)
                        .border(width = 0.5.dp, color = Color.White.copy(alpha = 0.14f), shape = popoverShape)
                ) {
                    AndroidView(
                        factory = { viewContext ->
                            TextureView(viewContext).apply {
                                // Non-opaque, so the area around the popover's frame does not
                                // paint over the video beneath it.
                                isOpaque = false
                                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                                    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                                        // Wraps the texture in a Surface for the decoder as soon
                                        // as it is available, before any size change.
                                        popoverDecoder.attachSurface(android.view.Surface(surfaceTexture))
                                    }

                                    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                                    }

                                    // Returning true lets the TextureView release the
                                    // SurfaceTexture itself after the decoder has detached.
                                    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                                        popoverDecoder.attachSurface(null)
                                        return true
                                    }

                                    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(touchMode, activeWindowId, allowControl) {
                // Mouse buttons, hover and the wheel; touch pointers fall through to the handlers below.
                RemoteVideoCanvasPointerLoop(
                    allowControl, viewModel, activeWindowId, scrollController, touchMode, placedPopoversState, videoBoundsState, zoomState, chatFillScaleState, effectivePanState,
                    longPressSlopPx, canvasSizeState, basePanState, imeOcclusionPxState, imeLiftYState, hasChatSplitState, chatShiftState, callbackState,
                )
            }
            .pointerInput(touchMode, activeWindowId, allowControl) {
                awaitEachGesture {
                    // requireUnconsumed = false, so a down is seen even if another handler
                    // consumed it. Downs outside the video and popovers, or without control, end
                    // the gesture at once, and so do the mouse's, which the handler above serves.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Trackpad touches go to RemoteVideoCanvasGestureHandler below.
                    if (!allowControl || down.type == PointerType.Mouse || touchModeState.value == TouchMode.TRACKPAD || !canStartInput(down.position)) return@awaitEachGesture
                    // In the zoom bar's Pan mode one finger pans the zoomed picture, and nothing goes to the host.
                    val panView = zoomSingleFingerState.value == ZoomSingleFingerMode.PAN_VIEW && zoomState.value > 1.01f
                    val directTouch = touchModeState.value == TouchMode.DIRECT_TOUCH && !panView
                    var maxPointers = 1
                    var dragging = false
                    var lastPosition = down.position
                    var travel = Offset.Zero
                    if (directTouch) {
                        gestureVisual.value = gestureVisual.value.copy(directTouchRingPos = down.position, loupePos = down.position)
                    }
                    while (true) {
                        val event = awaitPointerEvent()
                        val pressed = event.changes.filter { it.pressed }
                        if (pressed.isEmpty()) break
                        // The peak pointer count decides the gesture. Once three fingers have been
                        // down, the gesture is never treated as a pinch or a single touch, even
                        // after fingers lift.
                        maxPointers = maxOf(maxPointers, pressed.size)
                        when {
                            // Pinch runs only while exactly two fingers are down and no third has
                            // appeared. The pan is clamped for the new zoom before it is reported.
                            pressed.size == 2 && maxPointers == 2 -> {
                                val nextZoom = zoomState.value * event.calculateZoom()
                                val nextPan = clampUserPanFor(basePanState.value + event.calculatePan(), nextZoom)
                                callbackState.value(nextZoom, nextPan)
                            }
                            // Three or more fingers only add up the centroid travel, which is
                            // judged when all fingers lift.
                            maxPointers >= 3 -> travel += event.calculatePan()
                            maxPointers == 1 && panView -> callbackState.value(zoomState.value, clampUserPanFor(basePanState.value + pressed.first().positionChange(), zoomState.value))
                            // In direct-touch mode, one finger becomes a drag once the total
                            // travel passes the platform touch slop. The press is sent at the
                            // original down point, followed by moves.
                            maxPointers == 1 && directTouch -> {
                                val change = pressed.first()
                                lastPosition = change.position
                                travel += change.positionChange()
                                if (!dragging && travel.getDistance() > viewConfiguration.touchSlop) {
                                    dragging = true
                                    dispatchMouseEvent(screenToNormalized(down.position), 1, 0, 1)
                                }
                                if (dragging) {
                                    dispatchMouseEvent(screenToNormalized(lastPosition), 3, 0, 0)
                                }
                                gestureVisual.value = gestureVisual.value.copy(
                                    directTouchRingPos = lastPosition,
                                    loupePos = lastPosition,
                                    isDragging = dragging
                                )
                            }
                        }
                        // Every change is consumed, so other handlers do not also act on this
                        // gesture.
                        event.changes.forEach { it.consume() }
                    }
                    when {
                        maxPointers >= 3 -> {
                            // Vertical travel beyond the 64 dp threshold is a swipe, with −1 for
                            // upward and 1 for downward. Anything shorter counts as a tap.
                            if (kotlin.math.abs(travel.y) > longPressSlopPx) {
                                threeFingerVerticalSwipeState.value(if (travel.y < 0f) -1 else 1)
                            } else {
                                threeFingerTapState.value()
                            }
                        }
                        maxPointers == 1 && directTouch -> {
                            val norm = screenToNormalized(lastPosition)
                            // A drag ends with a release at the last position. A short touch
                            // becomes a click there: a press and release pair, with button 1 if
                            // right-click is armed.
                            if (dragging) {
                                dispatchMouseEvent(norm, 2, 0, 1)
                            } else {
                                val button = if (rightClickArmedState.value) 1 else 0
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                dispatchMouseEvent(norm, 1, button, 1)
                                dispatchMouseEvent(norm, 2, button, 1)
                                // The armed right click is for this one tap.
                                if (button == 1) viewModel.triggerOrArmRightClick()
                            }
                            // Clears the ring and the loupe so that the overlays disappear when
                            // the gesture ends.
                            gestureVisual.value = gestureVisual.value.copy(directTouchRingPos = null, loupePos = null, isDragging = false)
                        }
                    }
                    // A direct-touch gesture that gained more fingers still ends a started drag
                    // and clears the ring and the loupe.
                    if (directTouch && maxPointers > 1) {
                        if (dragging) dispatchMouseEvent(screenToNormalized(lastPosition), 2, 0, 1)
                        gestureVisual.value = gestureVisual.value.copy(directTouchRingPos = null, loupePos = null, isDragging = false)
                    }
                }
            }
            .pointerInput(touchMode, activeWindowId, allowControl) {
                RemoteVideoCanvasGestureHandler(
                    touchMode, allowControl, haptic,
                    { videoBoundsState.value }, { zoomState.value }, { zoomSingleFingerState.value }, { basePanState.value },
                    viewModel, { placedPopoversState.value }, { chatFillScaleState.value }, { touchModeState.value },
                    { imeOcclusionPxState.value }, { callbackState.value }, longPressSlopPx, activeWindowId,
                    { focusedInputNormYState.value }, { rightClickArmedState.value }, { chatPanesForGesture.value },
                    { transientToastState.value }, scrollController,
                    { toRight -> onEdgeSplitSwipe(if (toRight) "right" else "left") },
                    { threeFingerTapState.value }, { { up -> threeFingerVerticalSwipeState.value(if (up) -1 else 1) } },
                    gestureVisual, canStartInput, canStartInput, ::dispatchMouseEvent, ::clampUserPanFor, ::autoPanForTrackpadCursor,
                ).run(this)
            }
    )
    // The ring is drawn in canvas coordinates, outside the transformed video box, so it stays the
    // same size at any zoom.
    if (gestureVisual.value.directTouchRingPos != null) {
        val ringPos = gestureVisual.value.directTouchRingPos!!
        // Dragging takes precedence for the color, then a completed long press, then the default.
        val ringColor = if (gestureVisual.value.isDragging) colors.azure else if (gestureVisual.value.longPressProgress >= 1f) colors.amber else Color(0xFFFBBF24)
        Canvas(modifier = Modifier.fillMaxSize()) {
            val ringRadius = 23.dp.toPx()
            drawCircle(
                color = ringColor.copy(alpha = if (gestureVisual.value.longPressProgress >= 1f) 0.24f else 0.14f),
                radius = ringRadius,
                center = ringPos
            )
            drawCircle(color = Color.White.copy(alpha = 0.22f), radius = ringRadius, center = ringPos, style = Stroke(width = 2.dp.toPx()))
            if (gestureVisual.value.longPressProgress > 0f && !gestureVisual.value.isDragging) {
                // Long-press progress arc starting at 12 o'clock.
                val sweep = gestureVisual.value.longPressProgress.coerceIn(0f, 1f) * 360f
                val arcTopLeft = Offset(ringPos.x - ringRadius, ringPos.y - ringRadius)
                val arcDiameter = ringRadius * 2f
                drawArc(
                    color = ringColor,
                    startAngle = -90f,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = arcTopLeft,
                    size = Size(arcDiameter, arcDiameter),
                    style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round)
                )
            } else {
                drawCircle(color = ringColor, radius = ringRadius, center = ringPos, style = Stroke(width = 2.dp.toPx()))
            }
            drawCircle(color = Color.White, radius = 5.5.dp.toPx(), center = ringPos)
        }
    }
    if (touchMode == TouchMode.DIRECT_TOUCH && gestureVisual.value.loupePos != null) {
        val loupePos = gestureVisual.value.loupePos!!
        // A snap label from the gesture state wins over the one passed in.
        val loupeLabel = gestureVisual.value.snapLabel ?: snapLabel
        val loupeArmed = gestureVisual.value.isDragging
        TouchLoupeOverlay(loupePos, loupeLabel, loupeArmed, viewportWidthPx, viewportHeightPx)
    }
    if (touchMode == TouchMode.TRACKPAD) {
        // The cursor overlay gets the same bounds, scale and effective pan as the video, so it can
        // be placed over the transformed frame.
        MacCursorOverlay(
            cursorPos,
            cursorKind,
            videoBounds,
            zoomScale,
            effectivePan,
            gestureVisual.value.isDragging,
            gestureVisual.value.isLongPressArmed
        )
    }
    val videoStage by viewModel.videoStage.collectAsState()
    // Covers the video with an opaque spinner until the view model reports the stage
    // "ws.video_ready".
    if (videoStage != "ws.video_ready") {
        Surface(modifier = Modifier.matchParentSize(), color = colors.background.copy(alpha = 1f)) {
            Box(contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.azure)
            }
        }
    }
    // A persistent badge from the gesture state takes precedence over the transient toast. The
    // badge is hidden only when both are null.
    val persistentBadgeText = gestureVisual.value.persistentBadge ?: transientToast
    AnimatedVisibility(
        visible = persistentBadgeText != null,
        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
        enter = fadeIn(animationSpec = tween(durationMillis = 120)),
        exit = fadeOut(animationSpec = tween(durationMillis = 180))
    ) {
        Surface(shape = RoundedCornerShape(999.dp), color = colors.background) {
            Text(
                text = persistentBadgeText.orEmpty(),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = colors.amber
            )
        }
    }
    // Shown only while right-click is armed in direct-touch mode. Tapping it calls
    // triggerOrArmRightClick on the view model.
    if (currentRightClickArmed && touchMode == TouchMode.DIRECT_TOUCH) {
        Surface(
            onClick = { viewModel.triggerOrArmRightClick() },
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 12.dp),
            shape = RoundedCornerShape(999.dp),
            color = Color(0xE82A1D06),
            border = BorderStroke(width = 0.75.dp, color = Color(0xFFF59E0B))
        ) {
            Text(
                text = "Right click",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color(0xFFF59E0B)
            )
        }
    }
    // The HUD is drawn last, so it sits above the other overlays in the top-start corner.
    if (showDebugHud) {
        DebugTelemetryHud(telemetry, linkBadge, touchMode, videoFitMode, zoom, Modifier.align(Alignment.TopStart).padding(10.dp))
    }
}

// Maps a point on the canvas to 0..1 video coordinates; values outside the video stay unclamped if asked.
internal fun projectTouch(
    videoBoundsState: State<Rect>,
    zoomState: State<Float>,
    chatFillScaleState: State<Float>,
    effectivePanState: State<Offset>,
    position: Offset,
    unclamped: Boolean,
): Offset {
    val bounds = videoBoundsState.value
    val x = position.x
    val y = position.y
    val left = bounds.left
    val width = bounds.width
    val height = bounds.height
    val scale = zoomState.value * chatFillScaleState.value
    val panX = effectivePanState.value.x
    val panY = effectivePanState.value.y
    // Vertical center of the transformed video on screen. In the letterbox example, 303.75 +
    // 896.25 + 0 = 1200, so y = 896.25 maps to (896.25 − 1200) / 607.5 + 0.5 = 0.
    val centerY = height * 0.5f + bounds.top + panY
    val normX = (x - (width * 0.5f + left + panX)) / (width * scale).coerceAtLeast(0.01f) + 0.5f
    val normY = (y - centerY) / (scale * height).coerceAtLeast(0.01f) + 0.5f
    val projected = if (unclamped) {
        normX to normY
    } else {
        normX.coerceIn(0f, 1f) to normY.coerceIn(0f, 1f)
    }
    return Offset(projected.first, projected.second)
}

// Leaves values unclamped while popovers exist, because a popover can extend past the video
// edge and its hit test needs the raw coordinates.
@Suppress("UNCHECKED_CAST")
internal fun screenToNormalized(
    currentPlacedPopovers: State<*>,
    currentBaseRect: State<*>,
    currentZoom: State<*>,
    currentFillScale: State<*>,
    currentEffectivePan: State<*>,
    position: Offset,
): Offset = projectTouch(
    currentBaseRect as State<Rect>, currentZoom as State<Float>, currentFillScale as State<Float>, currentEffectivePan as State<Offset>, position,
    unclamped = (currentPlacedPopovers.value as List<*>).isNotEmpty(),
)

// Trackpad mode accepts touches anywhere. Other modes need the touch to land on the video or
// on a placed popover.
internal fun canStartInput(
    touchModeState: State<TouchMode?>,
    videoBoundsState: State<Rect>,
    zoomState: State<Float>,
    chatFillScaleState: State<Float>,
    effectivePanState: State<Offset>,
    placedPopoversState: State<List<PlacedPopoverVisual>>,
    position: Offset,
): Boolean {
    if (touchModeState.value == TouchMode.TRACKPAD) return true
    val norm = projectTouch(videoBoundsState, zoomState, chatFillScaleState, effectivePanState, position, true)
    if (norm.x in 0f..1f && norm.y in 0f..1f) return true
    return placedPopoversState.value.any { popover ->
        norm.x in popover.normLeft..popover.normRight && norm.y in popover.normTop..popover.normBottom
    }
}

// Clamps a user pan for a given zoom, so that the effective pan (user pan plus shift and lift)
// stays inside the allowed range. The shift and lift are therefore subtracted from the bounds.
internal fun clampUserPanFor(
    currentBaseRect: State<*>,
    currentContainerSize: State<*>,
    currentFillScale: State<*>,
    currentImeOcclusionPx: State<*>,
    currentAnimatedImeLiftY: State<*>,
    currentUseSplitFocus: State<*>,
    currentRawSplitPanX: State<*>,
    currentZoom: State<*>,
    userPan: Offset,
    targetZoom: Float,
): Offset {
    val bounds = currentBaseRect.value as Rect
    val canvasSize = currentContainerSize.value as Size
    val scale = currentFillScale.value as Float * targetZoom
    val limitX = ((bounds.width * scale - canvasSize.width) / 2f).coerceAtLeast(0f)
    val limitY = ((bounds.height * scale - canvasSize.height) / 2f).coerceAtLeast(0f)
    // The effective Y range is [−(keyboard + limitY), limitY]. The current lift is taken off
    // both ends to get the range for the user pan alone. min/max keeps the range ordered.
    val lowY = -(currentImeOcclusionPx.value as Float + limitY) - currentAnimatedImeLiftY.value as Float
    val highY = limitY - currentAnimatedImeLiftY.value as Float
    val clampedY = userPan.y.coerceIn(kotlin.math.min(lowY, highY), kotlin.math.max(lowY, highY))
    return if (currentUseSplitFocus.value as Boolean) {
        // The chat shift grows with zoom, so it is rescaled to the target zoom. For example, a
        // −360 px shift at zoom 1 becomes −720 at zoom 2.
        val shift = targetZoom / (currentZoom.value as Float).coerceAtLeast(0.01f) * currentRawSplitPanX.value as Float
        val lowX = -limitX - shift
        val highX = limitX - shift
        Offset(userPan.x.coerceIn(kotlin.math.min(lowX, highX), kotlin.math.max(lowX, highX)), clampedY)
    } else {
        Offset(userPan.x.coerceIn(-limitX, limitX), clampedY)
    }
}

// Pans the zoomed video so the trackpad cursor stays away from the canvas edges.
@Suppress("UNCHECKED_CAST")
internal fun autoPanForTrackpadCursor(
    edgeMarginPx: Float,
    zoom: State<*>,
    baseFillScale: State<*>,
    baseRect: State<*>,
    containerSize: State<*>,
    effectivePan: State<*>,
    pan: State<*>,
    imeOcclusionPx: State<*>,
    animatedImeLiftYPx: State<*>,
    useSplitFocusPan: State<*>,
    rawSplitPanX: State<*>,
    onZoomPanLatest: State<*>,
    cursorNormalized: Offset,
) {
    val cursorNorm = cursorNormalized
    val currentZoom = zoom.value as Float
    if (currentZoom <= 1.03f && baseFillScale.value as Float <= 1.03f) return
    val bounds = baseRect.value as Rect
    val canvasSize = containerSize.value as Size
    val scale = baseFillScale.value as Float * currentZoom
    val panNow = effectivePan.value as Offset
    // Forward transform of the cursor's normalized position to canvas pixels: scale about the
    // box center, then add the effective pan.
    val screenX = panNow.x + (bounds.center.x + (bounds.width * cursorNorm.x + bounds.left - bounds.center.x) * scale)
    val screenY = panNow.y + (bounds.center.y + (bounds.height * cursorNorm.y + bounds.top - bounds.center.y) * scale)
    // The margin is the smaller of 16% of the canvas and edgePx. For example, on a 1080 px
    // wide canvas with edgePx 176, the margin is 172.8, and a cursor at x = 100 is shifted
    // right by 72.8.
    val marginX = kotlin.math.min(canvasSize.width * 0.16f, edgeMarginPx)
    val marginY = kotlin.math.min(canvasSize.height * 0.16f, edgeMarginPx)
    val shiftX = when {
        screenX < marginX -> marginX - screenX
        screenX > canvasSize.width - marginX -> canvasSize.width - marginX - screenX
        else -> 0f
    }
    val shiftY = when {
        screenY < marginY -> marginY - screenY
        screenY > canvasSize.height - marginY -> canvasSize.height - marginY - screenY
        else -> 0f
    }
    if (shiftX != 0f || shiftY != 0f) {
        // The shift is added to the user pan, not the effective pan, and then clamped. The
        // callback fires only if the clamped result actually moves.
        val basePan = pan.value as Offset
        val nextPan = clampUserPanFor(
            baseRect, containerSize, baseFillScale, imeOcclusionPx, animatedImeLiftYPx, useSplitFocusPan, rawSplitPanX, zoom, basePan + Offset(shiftX, shiftY), currentZoom,
        )
        if (nextPan != basePan) {
            (onZoomPanLatest.value as (Float, Offset) -> Unit)(currentZoom, nextPan)
        }
    }
}

// Drops events when the window has changed since this composition. Action 1 is sent on press,
// 2 on release, 3 on a move with a button held and 0 on any other move.
@Suppress("UNCHECKED_CAST")
internal fun dispatchMouseEvent(
    viewModel: OpenUUViewModel,
    activeWindowId: Int,
    currentPlacedPopovers: State<*>,
    norm: Offset,
    action: Int,
    button: Int,
    clicks: Int,
) {
    if (viewModel.activeWindowId.value != activeWindowId) return
    // Only press and release are routed to the top-most popover under the point, with local
    // and effective host coordinates. Moves always go to the main window.
    if (action == 1 || action == 2) {
        val hit = (currentPlacedPopovers.value as List<PlacedPopoverVisual>).asReversed().firstOrNull { popover ->
            norm.x >= popover.normLeft && norm.x <= popover.normRight && norm.y >= popover.normTop && norm.y <= popover.normBottom
        }
        if (hit != null) {
            val localX = hit.item.width * ((norm.x - hit.normLeft) / (hit.normRight - hit.normLeft).coerceAtLeast(0.0001f))
            val localY = hit.item.height * ((norm.y - hit.normTop) / (hit.normBottom - hit.normTop).coerceAtLeast(0.0001f))
            viewModel.sendPopoverMouseDirect(hit.item.windowId, localX, localY, hit.effRelX, hit.effRelY, action, button, clicks)
            return
        }
    }
    viewModel.sendMouseNormalized(norm.x, norm.y, action, button, clicks)
}

// Routes a scroll to the top-most popover under the point if there is one, otherwise to the
// main window. A wheel's lines (fromAndroid = false) go as imprecise deltas, touch scrolling as precise.
@Suppress("UNCHECKED_CAST")
internal fun dispatchScrollEvent(
    viewModel: OpenUUViewModel,
    currentPlacedPopovers: State<*>,
    norm: Offset,
    dx: Float,
    dy: Float,
    fromAndroid: Boolean = true,
) {
    val hit = (currentPlacedPopovers.value as List<PlacedPopoverVisual>).asReversed().firstOrNull { popover ->
        norm.x >= popover.normLeft && norm.x <= popover.normRight && norm.y >= popover.normTop && norm.y <= popover.normBottom
    }
    if (hit != null) {
        val localX = hit.item.width * ((norm.x - hit.normLeft) / (hit.normRight - hit.normLeft).coerceAtLeast(0.0001f))
        val localY = hit.item.height * ((norm.y - hit.normTop) / (hit.normBottom - hit.normTop).coerceAtLeast(0.0001f))
        viewModel.sendPopoverScrollDirect(hit.item.windowId, localX, localY, dx, dy, precise = fromAndroid)
        return
    }
    viewModel.sendScrollNormalized(norm.x, norm.y, dx, dy, fromAndroid)
}
