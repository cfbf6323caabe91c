/*
 * Draws a pin switcher anchored to the top-end edge of its box. Dragging a handle grows a track
 * out of the edge, with pins floating along it, and confirming expands the track into a full
 * titled list. The composable keeps press, selection and confirm flags plus a per-frame tick, and
 * a carousel state object supplies the springs and progress values that every position, scale and
 * alpha below is derived from. Drag input sets the selection and opens the confirmation, and every
 * closing path goes through resetState, which clears the three flags together.
 */
package app.ui.screens

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.components.PinHandleBackground
import app.ui.components.PinIcon
import app.ui.theme.LocalAppColors
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.sin
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.tr

// The carousel's names for its animator (PinAnimator, stepped by RefreshLoop), the animator's
// track profile (RingCurve, drawn by ProfileShape) and a floating icon's transform (IconParams).
private typealias PinCarouselState = PinAnimator
private typealias TrackShape = RingCurve
private typealias TrackOutline = ProfileShape
private typealias PinTransform = IconParams
private val Spring.value get() = position
private val PinAnimator.pinCount get() = count
private val PinAnimator.pressSpring get() = check
private val PinAnimator.hoverSpring get() = ring
private val PinAnimator.closeSpring get() = highlight
private val PinAnimator.itemSpring get() = bar
private val PinAnimator.panelSpring get() = pulse
private val PinAnimator.iconSpring get() = outerDot
private val PinAnimator.glowSpring get() = glow
private val PinAnimator.expandProgress get() = progress()
private val PinAnimator.settleProgress get() = fadeIn()
private val PinAnimator.handleAlpha get() = dotScale()
private val PinAnimator.labelAlpha get() = labelAlpha()
private val PinAnimator.isVisible get() = isActive
// The animator keeps no touch point: the track bulges at its centre, the scroll offset.
private val PinAnimator.touchPosition get() = androidx.compose.ui.geometry.Offset(0f, scrollOffset)
@Suppress("UNCHECKED_CAST")
private val PinAnimator.ripples get() = events as List<Pair<androidx.compose.ui.geometry.Offset, Double>>
private val IconParams.alpha get() = opacity
private val IconParams.glow get() = ring

/**
 * Holds the pins and host view for one carousel. The pins are read both for the floating row (the
 * first maxVisible entries) and for the full list, and their ids form part of the restart key.
 */
class PinCarouselContent(
    val pins: ArrayList<CompanionPinSummary>,
    val isActive: Boolean,
    val viewModel: OpenUUViewModel,
    val hostView: View
) {
    /**
     * Must be called inside a BoxWithConstraints because both sizes come from the scope's dp
     * constraints, and the handle, label and touch area align to its top-end corner.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val buttonWidth = scope.maxWidth.value
        val size = scope.maxHeight.value

        // One 52dp row per pin, minus one, between 1 and 5 rows
        val rowHeight = 52f
        // Example: a 300dp high box gives 300/52 - 1 = 4.77, so 4 rows; an 80dp box gives 0.54,
        // which truncates to 0 and is raised to 1.
        val visibleRows = (size / rowHeight - 1f).toInt().coerceIn(1, 5)
        // With two pins and room for four rows only two slots exist, and this count is captured
        // once per key block by the carousel state.
        val maxVisible = minOf(pins.size, visibleRows)

        // Restart the carousel when the pins or the available space change
        val pinKey = pins.map { it.id }
        // Any change to the pin id list, to either dimension or to isActive discards every
        // remembered value in this block, including the carousel state and the flags, so a new pin
        // list always starts closed.
        key(pinKey, buttonWidth, size, isActive, true) {
            // Created once per key, so maxVisible and isActive are fixed for its lifetime and
            // later changes arrive only through the key restart above.
            val carousel = remember { PinCarouselState(maxVisible, isActive) }

            // Vertical anchor for the handle and touch target at 56% of the height, e.g. 280dp in
            // a 500dp box, which places the handle at 248dp and the touch box at 238dp.
            val trackHeight = size * 0.56f
            // Holds the id of the pin under the finger rather than its index; null means nothing
            // is chosen.
            val selectedIndex = remember { mutableStateOf<String?>(null) }
            val isPressed = remember { mutableStateOf(false) }
            val showConfirm = remember { mutableStateOf(false) }
            // Counts the frames, bumped each frame below and read as the tick that rebuilds the
            // track shape.
            val frameTick = remember { mutableLongStateOf(0L) }

            val haptics = LocalHapticFeedback.current
            val title = tr("ws.switch_window")
            val listState = rememberLazyListState()

            // Keyed on the first visible index, so while the confirmed list is scrolling one
            // text-handle haptic fires each time a new row becomes the first visible one.
            LaunchedEffect(showConfirm.value, listState.isScrollInProgress, listState.firstVisibleItemIndex) {
                if (showConfirm.value && listState.isScrollInProgress) {
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
            }

            // Only intercepts back while the list is confirmed open; otherwise back goes to the
            // default handler.
            BackHandler(enabled = showConfirm.value) {
                resetState(isPressed, selectedIndex, showConfirm)
            }

            // Frame clock that drives the track shape while the carousel animates
            LaunchedEffect(isPressed.value, showConfirm.value) {
                // It is cancelled and restarted whenever the press or confirm flag changes; each
                // frame steps the carousel's springs and bumps the tick, so recomposition runs
                // every frame while the carousel moves.
                RefreshLoop(carousel, false, isPressed, showConfirm, frameTick).run()
            }

            val statusBars = WindowInsets.statusBars
            val density = LocalDensity.current
            val statusBarTop = with(density) { statusBars.getTop(density).toDp() }.value
            // Height of the title row: 66dp on boxes under 500dp, otherwise 128 minus the status
            // bar inset but at least 76. For example, a 24dp inset gives 104 and a 60dp inset
            // gives 76.
            val allowedHeight = if (size < 500f) 66f else maxOf(76f, 128 - statusBarTop)

            val tick = frameTick.longValue
            // Because tick changes on every frame, this block reruns per frame and rebuilds the
            // shape from the carousel's current springs and touch point.
            val trackShape = remember(tick) {
                // How far the bulge reaches toward the finger: with a 60dp width and a touch x of
                // 0, (60 - 33) * 0.55 = 14.85, clamped to 0..36.
                val reach = ((buttonWidth - 33 - carousel.touchPosition.x) * 0.55f).coerceIn(0f, 36f)
                val press = carousel.pressSpring.value
                val pressWidth = maxOf(0f, press) * 66
                val expandedWidth = (buttonWidth + 30) * PinAnimator.smoothStep(carousel.expandProgress) + pressWidth
                // Progress beyond 1 adds 60dp per unit of overshoot, so a spring overshooting to
                // 1.1 widens the shape by 6dp.
                val shapeWidth = maxOf(0f, carousel.expandProgress - 1f) * 60 + expandedWidth
                // Shrinks the resting height by 26dp for each pin below five, e.g. three pins give
                // 150 - 52 = 98.
                val baseHeight = 150 - (5 - carousel.pinCount) * 52 / 2
                val pressHeight = press.coerceIn(0f, 1.3f) * 34 + baseHeight
                val hover = carousel.hoverSpring.value
                val hoverHeight = 10 * hover + pressHeight
                // At full expansion the height adds 1.7 times the box height.
                val shapeHeight = carousel.expandProgress * size * 1.7f + hoverHeight
                val bulgeDepth = (8 + reach) * maxOf(0f, hover)
                // The bulge fades as the track expands and is gone once expandProgress reaches
                // 2/3.
                val bulge = maxOf(0f, 1f - carousel.expandProgress * 1.5f) * bulgeDepth
                TrackShape(shapeWidth, shapeHeight, bulge, carousel.touchPosition.y, carousel.scrollOffset)
            }
            // The outline is rebuilt only when the shape instance changes, and it is used both for
            // drawing and for clipping the list.
            val outline = remember(trackShape) { TrackOutline(trackShape) }

            // Skipped entirely at zero alpha, so the handle background is not composed while
            // hidden.
            if (carousel.handleAlpha > 0f) {
                PinHandleBackground(
                    with(scope) { Modifier.align(Alignment.TopEnd) }.offset(y = (trackHeight - 32).dp),
                    carousel.handleAlpha,
                    isActive
                )
            }

            if (carousel.isVisible) {
                val colors = LocalAppColors.current
                Canvas(Modifier.fillMaxSize()) {
                    drawOutline(outline.createOutline(this.size, layoutDirection, this), colors.surface)
                }

                // The list content is skipped until expansion passes 2%, so the list and the
                // thumbnail collection are not composed while the track is still a sliver.
                if (carousel.expandProgress > 0.02f) {
                    val thumbnails = viewModel.pinThumbnails.collectAsState()
                    // Clicks and scrolling are allowed only after confirmation and once settling
                    // has fully finished, so taps during the fly-in are not taken by the list.
                    val listEnabled = showConfirm.value && carousel.settleProgress == 1f
                    Column(
                        Modifier.fillMaxSize()
                            .clip(outline)
                            .background(colors.surface)
                            .clickable(enabled = listEnabled) { resetState(isPressed, selectedIndex, showConfirm) }
                            .semantics { contentDescription = title }
                    ) {
                        // The title row slides in from 30dp to the right and fades in as
                        // expandProgress goes from 0.5 to 0.9.
                        Row(
                            Modifier.fillMaxWidth()
                                .height(allowedHeight.dp)
                                .padding(start = 26.dp, top = (allowedHeight - 62).dp, end = 26.dp)
                                .offset(x = ((1f - PinAnimator.smoothStep((carousel.expandProgress - 0.5f) / 0.4f)) * 30).dp)
                                .alpha(PinAnimator.smoothStep((carousel.expandProgress - 0.5f) / 0.4f)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                title,
                                Modifier.weight(1f),
                                color = colors.onSurface,
                                fontSize = 23.sp,
                                fontWeight = FontWeight.SemiBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // The close button fades in as the close spring rises from 0.4 to 0.9.
                            IconButton(
                                onClick = { resetState(isPressed, selectedIndex, showConfirm) },
                                modifier = Modifier.alpha(PinAnimator.smoothStep((carousel.closeSpring.value - 0.4f) / 0.5f))
                            ) {
                                Icon(Icons.Filled.Close, contentDescription = null, tint = colors.onSurface)
                            }
                        }

                        // The item spring may go past 1, so it is clamped before being used as an
                        // alpha factor.
                        val itemReveal = carousel.itemSpring.value.coerceIn(0f, 1f)
                        val panelReveal = PinAnimator.smoothStep(carousel.panelSpring.value * 1.4f)
                        // Rows grow from 82% of their size at spring 0 to full size at spring 1.
                        val panelScale = carousel.panelSpring.value * 0.18f + 0.82f
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth(),
                            state = listState,
                            contentPadding = PaddingValues(start = 26.dp, end = 26.dp, bottom = 22.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            userScrollEnabled = listEnabled
                        ) {
                            items(pins) { pin ->
                                Row(
                                    Modifier.fillMaxWidth()
                                        .graphicsLayer {
                                            alpha = itemReveal * panelReveal
                                            scaleX = panelScale
                                            scaleY = panelScale
                                        }
                                        .clickable(enabled = listEnabled, onClick = WatchedPinAction(viewModel, pin, isPressed, selectedIndex as MutableState<List<*>?>, showConfirm as MutableState<Map<String, PrineRenWatchRuleState>>)),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    PinIcon(pin)
                                    Text(
                                        pin.title.ifBlank { pin.appName },
                                        Modifier.padding(start = 12.dp),
                                        color = colors.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                        }
                    }
                }

                // Pins floating along the track until the list has settled
                if (carousel.settleProgress < 1f) {
                    // Only the first maxVisible pins float; the rest appear only in the expanded
                    // list.
                    pins.take(maxVisible).forEachIndexed { index, summary ->
                        val isSelected = selectedIndex.value == summary.id
                        val hover = carousel.hoverSpring.value.coerceIn(0f, 1.2f)
                        // Slots are centred on zero, e.g. three pins give slots -1, 0 and 1, which
                        // restY spaces 52dp apart around the scroll offset.
                        val slot = index - (carousel.pinCount - 1) * 0.5f
                        val restY = slot * rowHeight + carousel.scrollOffset
                        val distance = restY - carousel.touchPosition.y
                        val falloff = -distance * distance
                        // Gaussian falloff of distance from the finger: 1 directly under it and
                        // about 0.35 one row (52dp) away.
                        val nearness = exp(falloff / 2592)
                        // Pins are pushed away from the finger in proportion to hover. One row
                        // away with hover 1, the push is 15 * exp(-2704/12800), about 12dp.
                        val pinY = distance / rowHeight * (15 * hover) * exp(falloff / 12800) + restY
                        // Pins sit just outside the track's edge at their height, with the track
                        // width counted as at most 130dp.
                        val edgeX = buttonWidth - minOf(trackShape.valueAt(pinY), 130f)
                        val lift = hover * nearness
                        val pinX = 4 * lift + (edgeX + 33)
                        // While pressing, pins are revealed one by one, each outer slot lagging by
                        // 0.08 of the press spring. As the track expands, they are revealed all
                        // together.
                        val reveal = maxOf(
                            PinAnimator.smoothStep((carousel.pressSpring.value - 0.2f - abs(slot) * 0.08f) / 0.5f),
                            PinAnimator.smoothStep(carousel.expandProgress)
                        )
                        // Pins arc upward during settling, peaking at settleProgress 0.5 at -24dp,
                        // or -38.4dp for the selected pin.
                        val bounce = sin(carousel.settleProgress * PI.toFloat()) * -24 * (if (isSelected) 1.6f else 1.0f)
                        val pinScale = (0.6f * reveal + 0.4f) * (0.42f * hover * nearness + 1f)
                        val visibility = maxOf(lift, maxOf(1f - hover * 0.55f, carousel.settleProgress))
                        // As settleProgress goes from 0 to 1, each pin moves from its track
                        // position to x 58 and y allowedHeight + index * 68 + 29, so the floating
                        // icon lands on its list row.
                        val x = carousel.settleProgress * (58 - pinX) + pinX
                        val y = carousel.settleProgress * (allowedHeight + index * 68 + 29 - pinY) + pinY + bounce
                        val scale = carousel.settleProgress * (1f - pinScale) + pinScale
                        val opacity = minOf(1f, (visibility * 0.55f + 0.45f) * reveal)
                        // The glow follows lift while the pin is near the finger and is gone by
                        // the time settling is halfway.
                        val glow = ((1f - carousel.settleProgress * 2) * lift).coerceIn(0f, 1f)
                        val transform = PinTransform(x, y, scale, opacity, glow)

                        if (isSelected && carousel.labelAlpha > 0f) {
                            // Width left for the label between the track edge and the left side of
                            // the pin icon, minus 12dp. The label is placed relative to the
                            // top-end corner, so its x offset is built from this width minus the
                            // full button width.
                            val labelWidth = minOf(buttonWidth - trackShape.valueAt(y), x - scale * 19) - 12
                            var pinTitle = summary.title
                            if (pinTitle.isBlank()) {
                                pinTitle = summary.appName
                            }
                            val labelPadding = 6f
                            // The label slides in 16dp from the right as its alpha rises, and its
                            // maximum width is held to at least 1dp so a narrow gap never gives a
                            // negative width.
                            Text(
                                pinTitle,
                                with(scope) { Modifier.align(Alignment.TopEnd) }
                                    .offset(
                                        x = ((1f - carousel.labelAlpha) * 16 + (labelWidth - buttonWidth)).dp,
                                        y = (y - 17).dp
                                    )
                                    .widthIn(max = (labelWidth - labelPadding).coerceAtLeast(1f).dp)
                                    .alpha(carousel.labelAlpha)
                                    .background(colors.surface, CircleShape)
                                    .padding(horizontal = 13.dp, vertical = labelPadding.dp),
                                color = colors.onSurface,
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        val iconReveal = carousel.iconSpring.value.coerceIn(0f, 1f)
                        val glowStrength = (carousel.glowSpring.value * 0.2f + 0.62f) * iconReveal
                        val iconRadius = 19f
                        // The icon box is 38dp and is offset by its 19dp radius, so x and y mark
                        // its centre. Clearing semantics keeps these floating copies out of the
                        // accessibility tree.
                        Box(
                            Modifier.offset((x - iconRadius).dp, (y - iconRadius).dp)
                                .size(38.dp)
                                .clearAndSetSemantics { }
                                .graphicsLayer {
                                    scaleX = transform.scale
                                    scaleY = transform.scale
                                    alpha = transform.alpha
                                }
                        ) {
                            // The white disc grows up to twice the icon's radius as glow rises,
                            // and its alpha scales with both the glow and the icon spring.
                            Canvas(Modifier.fillMaxSize()) {
                                drawCircle(
                                    Color.White,
                                    radius = this.size.minDimension / 2 * (1f + transform.glow),
                                    alpha = transform.glow * glowStrength
                                )
                            }
                            PinIcon(summary)
                        }
                    }
                }

                // Touch ripples, each fading out over 550 ms
                val ripples = carousel.ripples.map { (position, startTime) ->
                    position to minOf(1f, ((carousel.time - startTime) * 1000 / 550).toFloat())
                }
                // Progress is the elapsed time scaled by 1000/550 and capped at 1. A difference of
                // 0.275 gives 0.5, which draws a 30dp ring at half alpha.
                Canvas(Modifier.fillMaxSize()) {
                    ripples.forEach { (center, progress) ->
                        drawCircle(
                            Color.White,
                            radius = 60.dp.toPx() * progress,
                            center = center,
                            alpha = 1f - progress,
                            style = Stroke(2.dp.toPx())
                        )
                    }
                }
            }

            // The drag target exists only before confirmation; after that the list or the scrim
            // handles input.
            if (!showConfirm.value) {
                Box(
                    with(scope) { Modifier.align(Alignment.TopEnd) }
                        .offset(y = (trackHeight - 42).dp)
                        .size(60.dp, 84.dp)
                        .semantics {
                            contentDescription = title
                            onClick(action = SelectPinAction(carousel, trackHeight, pins, selectedIndex as M.f0_2<*>, showConfirm as M.f0_2<*>) as () -> Boolean)
                        }
                        .pointerInput(carousel) {
                            // Keyed on the carousel state, so the gesture handler restarts with
                            // each key restart.
                            detectDragGestures(
                                onDragStart = { isPressed.value = true },
                                onDragEnd = {
                                    isPressed.value = false
                                    if (selectedIndex.value != null) {
                                        // Ending a drag over a pin confirms; ending with no
                                        // selection only releases the press.
                                        showConfirm.value = true
                                    }
                                },
                                onDragCancel = { resetState(isPressed, selectedIndex, showConfirm) },
                                onDrag = { change, _ ->
                                    change.consume()
                                    val pin = pins.getOrNull((change.position.y.toDp().value / rowHeight).toInt())
                                    if (pin != null && pin.id != selectedIndex.value) {
                                        // The row under the finger is its position in dp divided
                                        // by 52, e.g. 110dp gives row 2, and positions past the
                                        // last pin match nothing. A tick haptic fires only when
                                        // the selection moves to a different pin.
                                        selectedIndex.value = pin.id
                                        hostView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                                    }
                                }
                            )
                        }
                )
            } else if (carousel.settleProgress < 1f) {
                // Scrim that closes the carousel while it is still animating open
                Box(Modifier.fillMaxSize().clickable { resetState(isPressed, selectedIndex, showConfirm) })
            }
        }
    }

    companion object {
        /**
         * Every close path calls this, so press, selection and confirmation are cleared together.
         * Clearing showConfirm also brings the drag target back.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun resetState(
            isPressed: MutableState<*>,
            selectedIndex: MutableState<*>,
            showConfirm: MutableState<*>
        ) {
            (isPressed as MutableState<Boolean>).value = false
            (selectedIndex as MutableState<String?>).value = null
            (showConfirm as MutableState<Boolean>).value = false
        }
    }
}
