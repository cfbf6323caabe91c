/*
 * Holds one function object whose `kind` picks among eleven small callbacks used by screens and
 * serializers. Most branches take a Compose draw or graphics-layer scope, or a value such as a
 * frame time or element index, and return Unit after painting or writing state; branch 2 returns a
 * Boolean and branches 8 and `else` return a String. Each branch reads `captured` as the type it
 * needs, so that object must match the `kind` it is built with. Branch 0 is the longest: it paints
 * a layered square icon whose parts fade, grow and glow in timed phases of one progress value.
 */
package app.ui.screens

import android.content.Intent
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.dp
import app.prineren.remote.ui.screens.QrScannerActivity
import app.ui.theme.AppColors
import app.ui.util.segmentProgress
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor

class SwitchingLambda(val kind: Int, val captured: Any?) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? {
        return when (kind) {
            0 -> {
                val scope = argument as DrawScope
                // The progress supplier is called on every draw, so each frame uses the current
                // value instead of one captured at construction.
                val progress = ((captured as Function0<*>).invoke() as Number).toFloat()
                // The three phases take overlapping windows of the same progress: appear over 0 to
                // 0.36, lines over 0.22 to 0.62 and dot over 0.55 to 1, so lines begin before the
                // body finishes appearing.
                val appear = segmentProgress(progress, 0f, 0.36f)
                val lines = segmentProgress(progress, 0.22f, 0.62f)
                val dot = segmentProgress(progress, 0.55f, 1f)
                // The body never fully vanishes: appear 0 gives alpha 0.15 and appear 1 gives 1.0.
                val alpha = 0.85f * appear + 0.15f
                // The icon is designed on a 512x512 canvas and centered in the available size
                val scaleFactor = (appear * 0.07f + 0.93f) * (min(scope.size.width, scope.size.height) / 512f)
                val side = scaleFactor * 512f
                val left = (scope.size.width - side) / 2f
                val top = (scope.size.height - side) / 2f
                with(scope) {
                    translate(left, top) {
                        // Scaling about the origin after the translate lets every coordinate below
                        // be written in 512-unit icon space.
                        scale(scaleFactor, scaleFactor, Offset.Zero) {
                            // Layers are drawn back to front, so each later rectangle or circle
                            // paints over the ones before it.
                            drawRoundRect(
                                brush = Brush.verticalGradient(
                                    listOf(Color(4281153609L), Color(4279771181L), Color(4279112476L)),
                                    startY = 0f,
                                    endY = 512f
                                ),
                                topLeft = Offset.Zero,
                                size = Size(512f, 512f),
                                cornerRadius = CornerRadius(114f, 114f),
                                alpha = alpha
                            )
                            drawRoundRect(
                                brush = Brush.verticalGradient(
                                    listOf(
                                        Color.White.copy(alpha = 0.24f),
                                        Color.White.copy(alpha = 0.04f),
                                        Color.Black.copy(alpha = 0.45f)
                                    ),
                                    startY = 0f,
                                    endY = 512f
                                ),
                                topLeft = Offset(2f, 2f),
                                size = Size(508f, 508f),
                                cornerRadius = CornerRadius(112f, 112f),
                                alpha = alpha,
                                style = Stroke(width = 3.5f)
                            )
                            drawRoundRect(
                                color = Color.Black.copy(alpha = 0.68f),
                                topLeft = Offset(52f, 52f),
                                size = Size(408f, 408f),
                                cornerRadius = CornerRadius(72f, 72f),
                                style = Stroke(width = 4f),
                                alpha = alpha
                            )
                            drawRoundRect(
                                brush = Brush.linearGradient(
                                    0f to Color(4294309884L),
                                    0.24f to Color(4291942883L),
                                    0.52f to Color(4288587960L),
                                    0.8f to Color(4292929776L),
                                    1f to Color(4289772233L),
                                    start = Offset(54f, 54f),
                                    end = Offset(458f, 458f)
                                ),
                                topLeft = Offset(54f, 54f),
                                size = Size(404f, 404f),
                                cornerRadius = CornerRadius(70f, 70f),
                                alpha = alpha
                            )
                            drawRoundRect(
                                brush = Brush.verticalGradient(
                                    listOf(Color(4280626748L), Color(4279968301L), Color(4279573285L)),
                                    startY = 77f,
                                    endY = 435f
                                ),
                                topLeft = Offset(77f, 77f),
                                size = Size(358f, 358f),
                                cornerRadius = CornerRadius(47f, 47f),
                                alpha = alpha
                            )
                            // This path is the same rounded rectangle as the fill just drawn, so
                            // the clip matches the visible screen exactly.
                            val screenPath = Path().apply {
                                addRoundRect(RoundRect(77f, 77f, 435f, 435f, CornerRadius(47f, 47f)))
                            }
                            // Clipping keeps the growing lines inside the rounded corners, and the
                            // border stroked last inside the clip sits above the lines, with its
                            // outer half cut away.
                            clipPath(screenPath) {
                                // Growing horizontal and vertical lines inside the screen area
                                val lineWidth = lines * 358f
                                val lineHeight = 255.97f * lines
                                val lineColor = Color(4278717202L)
                                val lineHighlight = Color.White.copy(alpha = 0.11f)
                                // Near-zero sizes are skipped, so nothing is drawn at the start of
                                // the lines phase.
                                if (lineWidth > 0.5f) {
                                    drawRect(lineColor, Offset(77f, 177.03f), Size(lineWidth, 4f), alpha)
                                    drawRect(lineHighlight, Offset(77f, 181.03f), Size(lineWidth, 1.5f), alpha)
                                }
                                if (lineHeight > 0.5f) {
                                    // The vertical line starts just under the horizontal one and
                                    // to its right sits a thin highlight, mirroring the horizontal
                                    // pair.
                                    drawRect(lineColor, Offset(166.29001f, 179.03f), Size(4f, lineHeight), alpha)
                                    drawRect(lineHighlight, Offset(170.29001f, 180.53f), Size(1.5f, lineHeight), alpha)
                                }
                                drawRoundRect(
                                    color = Color.Black.copy(alpha = 0.75f),
                                    topLeft = Offset(77f, 77f),
                                    size = Size(358f, 358f),
                                    cornerRadius = CornerRadius(47f, 47f),
                                    style = Stroke(width = 5f),
                                    alpha = alpha
                                )
                            }
                            val dotCenter = Offset(377f, 128.015f)
                            val glow = AppColors.accent
                            // The glow is drawn only once the dot phase has begun, and it comes
                            // before the dot body so the body covers its center.
                            if (dot > 0.01f) {
                                // The glow grows with the dot phase, from 57.2 at dot 0 to 88 at
                                // dot 1, and its stops fade with dot instead of with the body
                                // alpha.
                                val glowRadius = 88f * (dot * 0.35f + 0.65f)
                                drawCircle(
                                    brush = Brush.radialGradient(
                                        0f to glow.copy(alpha = 0.48f * dot),
                                        0.45f to glow.copy(alpha = 0.16f * dot),
                                        1f to Color.Transparent,
                                        center = dotCenter,
                                        radius = glowRadius
                                    ),
                                    radius = glowRadius,
                                    center = dotCenter
                                )
                            }
                            drawCircle(
                                color = Color.Black.copy(alpha = 0.65f),
                                radius = 28f,
                                center = dotCenter,
                                alpha = alpha
                            )
                            drawCircle(
                                brush = Brush.linearGradient(
                                    listOf(Color(4293652727L), Color(4285758860L), Color(4291613920L)),
                                    start = Offset(dotCenter.x - 26f, dotCenter.y - 26f),
                                    end = Offset(dotCenter.x + 26f, dotCenter.y + 26f)
                                ),
                                radius = 26f,
                                center = dotCenter,
                                alpha = alpha
                            )
                            drawCircle(
                                color = Color(4282192404L),
                                radius = 20.5f,
                                center = dotCenter,
                                alpha = alpha
                            )
                            // The inner fill brightens with the dot phase: with body alpha 1, dot
                            // 0 gives 0.18 and dot 1 gives 1.0.
                            drawCircle(
                                brush = Brush.radialGradient(
                                    0f to Color(4294955463L),
                                    0.34f to Color(4294924103L),
                                    0.76f to Color(4293732649L),
                                    1f to Color(4288548628L),
                                    center = Offset(dotCenter.x - 4.5f, dotCenter.y - 4.5f),
                                    radius = 23.5f
                                ),
                                radius = 20.5f,
                                center = dotCenter,
                                alpha = (0.82f * dot + 0.18f) * alpha
                            )
                            // The highlight color's own alpha runs from about 0.22 at dot 0 to
                            // 0.62 at dot 1, and is then multiplied by the body alpha.
                            drawOval(
                                color = Color.White.copy(alpha = (dot * 0.65f + 0.35f) * 0.62f),
                                topLeft = Offset(dotCenter.x - 9.8f, dotCenter.y - 10.6f),
                                size = Size(11.4f, 7.8f),
                                alpha = alpha
                            )
                        }
                    }
                }
                Unit
            }
            1 -> {
                val layer = argument as GraphicsLayerScope
                // Reading the Animatable inside the layer block means each layer update takes its
                // current value, so alpha tracks the animation.
                val value = ((captured as Animatable<*, *>).value as Number).toFloat()
                layer.alpha = value
                Unit
            }
            2 -> {
                // The pair's second value is compared against the animator's `time`, so both must
                // be in the same unit.
                val pair = argument as Pair<*, *>
                // True once the entry is older than 0.6
                (captured as PinAnimator).time - (pair.second as Number).toDouble() > 0.6
            }
            3 -> {
                // The result always lies between -1 and 1; an argument of 1,000,000,000 gives
                // sin(3.4), about -0.26.
                val wave = sin((argument as Long) * 3.4e-9).toFloat()
                (captured as MutableFloatState).floatValue = wave
                Unit
            }
            // Every listed ripple is drawn each time the block runs, so entries must be removed
            // elsewhere for a ripple to disappear.
            4 -> {
                val scope = argument as DrawScope
                with(scope) {
                    // Each entry holds an offset from the center and the ripple's progress
                    for (ripple in captured as ArrayList<*>) {
                        ripple as Pair<*, *>
                        val offset = ripple.first as Offset
                        val progress = (ripple.second as Number).toFloat()
                        // Radius grows on an ease-out curve while opacity falls linearly: progress
                        // 0 gives 16 dp at alpha 0.5, progress 0.5 gives 45.75 dp at 0.25, and
                        // progress 1 gives 50 dp at 0.
                        val fade = 1f - progress
                        drawCircle(
                            color = Color.White.copy(alpha = 0.5f * fade),
                            radius = ((1f - fade.pow(3)) * 34 + 16).dp.toPx(),
                            center = center + offset,
                            style = Stroke(2.dp.toPx())
                        )
                    }
                }
                Unit
            }
            5 -> {
                val layer = argument as GraphicsLayerScope
                val transform = captured as IconParams
                // Both axes get the same scale, so the layer grows or shrinks uniformly.
                val scale = transform.scale
                layer.scaleX = scale
                layer.scaleY = transform.scale
                layer.alpha = transform.opacity
                Unit
            }
            6 -> {
                val text = argument as String
                val activity = captured as QrScannerActivity
                // Only the first call that flips `resultSent` from false to true sets the result
                // and finishes the activity; later scan callbacks fall through and do nothing.
                if (activity.resultSent.compareAndSet(false, true)) {
                    activity.setResult(
                        android.app.Activity.RESULT_OK,
                        Intent().putExtra("qr_result", text)
                    )
                    activity.finish()
                }
                Unit
            }
            7 -> {
                val scope = argument as DrawScope
                // With no offset or size given, the rectangle covers the whole draw area, so the
                // brush fills the scope.
                scope.drawRect(brush = captured as Brush)
                Unit
            }
            8 -> {
                val index = argument as Int
                val descriptor = captured as SerialDescriptor
                // Builds a label such as "id: kotlin.Int" from the element's name and its
                // descriptor's serial name; an index outside the descriptor's elements makes these
                // calls throw.
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            9 -> {
                argument as ClassSerialDescriptorBuilder
                captured as q2.L_2
                Unit
            }
            else -> {
                val index = argument as Int
                val descriptor = captured as SerialDescriptor
                // Same label as branch 8; any other kind not matched above lands here.
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
        }
    }
}
