/*
 * Packs several scanner-screen callbacks into one function object. Its kind picks the behavior and
 * fixes what primary, secondary and the single argument must be. Kind 0 applies a connection mode
 * to a device entry through the view model, kind 1 builds and starts a QR-only camera decoder
 * view, kind 2 paints the scan overlay into a DrawScope, and higher kinds act on the objects they
 * are given. Only kind 1 returns something other than Unit, namely the new BarcodeView. Every cast
 * assumes the matching kind, so mixing kinds and arguments throws ClassCastException.
 */
package app.remote.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import common.CallbackAdapter
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel

class ScannerContent(
    val primary: Any?,
    val kind: Int,
    val secondary: Any?,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                // The argument is the chosen mode, and secondary is the DeviceBookEntry it is
                // applied to.
                val mode = argument as ConnectionMode
                (primary as OpenUUViewModel).changeConnectionMode(secondary as DeviceBookEntry, mode)
                return Unit
            }

            1 -> {
                val scanner = BarcodeView(argument as Context).apply {
                    // Limiting formats to QR_CODE keeps the decoder from reporting any other
                    // barcode type.
                    decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
                    // decodeContinuous keeps decoding after each result. primary must be a
                    // one-argument function, and it is handed to CallbackAdapter.
                    decodeContinuous(CallbackAdapter(2, primary as Function1<*, *>))
                }
                (secondary as MutableState<BarcodeView?>).value = scanner
                // The view is stored in secondary before resume() starts the camera, so the state
                // already refers to it once scanning is running.
                scanner.resume()
                return scanner
            }

            2 -> {
                with(argument as DrawScope) {
                    // The window side is the smaller of 68% of the width and 260 dp. At 1080 px
                    // wide and 3 px per dp, that is 734.4 against 780, so 734.4 px. The left
                    // margin is then (1080 − 734.4) / 2 = 172.8 px. The 0.44 factor sets the
                    // window slightly above the vertical center.
                    val scanSize = minOf(size.width * 0.68f, 260.dp.toPx())
                    val scanLeft = (size.width - scanSize) / 2f
                    val scanTop = (size.height - scanSize) * 0.44f
                    val corner = 22.dp.toPx()
                    // Dimmed backdrop with the scan window cleared out of it
                    drawRect(Color(2651260941L))
                    val transparent = Color.Transparent
                    drawRoundRect(
                        color = transparent,
                        topLeft = Offset(scanLeft, scanTop),
                        size = Size(scanSize, scanSize),
                        cornerRadius = CornerRadius(corner, corner),
                        blendMode = BlendMode.Clear,
                    )
                    // A 1 dp stroke outlines the same rounded window.
                    drawRoundRect(
                        color = Color(1123350522),
                        topLeft = Offset(scanLeft, scanTop),
                        size = Size(scanSize, scanSize),
                        cornerRadius = CornerRadius(corner, corner),
                        style = Stroke(width = 1.dp.toPx()),
                    )
                    // Moving scan line while scanning is active
                    if ((primary as State<Boolean>).value) {
                        val bandSize = 46.dp.toPx()
                        // The line travels from 16 dp inside the top to 16 dp inside the bottom.
                        // With the 734.4 px window at 3 px per dp, maxTravel is 638.4 px, and
                        // progress 0.5 puts scanY 48 + 319.2 = 367.2 px below scanTop, the
                        // window's middle. coerceAtLeast keeps the travel positive for very small
                        // windows.
                        val maxTravel = (scanSize - 32.dp.toPx()).coerceAtLeast(1f)
                        val scanStartY = 16.dp.toPx() + scanTop
                        val scanY = (secondary as State<Float>).value * maxTravel + scanStartY
                        // The transparent ends make the 46 dp band fade in and out around scanY.
                        val bandColors = listOf(transparent, Color(1440934128), Color(2583231228L), transparent)
                        val halfBand = bandSize / 2f
                        val bandTop = scanY - halfBand
                        val bandBrush = Brush.verticalGradient(bandColors, bandTop, scanY + halfBand)
                        // The band is inset 12 dp on each side, and its top is clamped to scanTop.
                        // Its height is capped so that, measured from the unclamped top, its lower
                        // edge stops at the window's bottom.
                        drawRect(
                            brush = bandBrush,
                            topLeft = Offset(12.dp.toPx() + scanLeft, bandTop.coerceAtLeast(scanTop)),
                            size = Size(
                                (scanSize - 24.dp.toPx()).coerceAtLeast(1f),
                                bandSize.coerceAtMost(scanTop + scanSize - scanY + halfBand),
                            ),
                        )
                    }
                    val cornerLength = 24.dp.toPx()
                    val cornerThickness = 3.dp.toPx()
                    val frameColor = Color(4294244346L)
                    val frameRight = scanLeft + scanSize
                    val frameBottom = scanTop + scanSize
                    // Rounded corner brackets around the scan window
                    val path = Path().apply {
                        moveTo(scanLeft, scanTop + cornerLength)
                        lineTo(scanLeft, scanTop + corner)
                        quadraticTo(scanLeft, scanTop, scanLeft + corner, scanTop)
                        lineTo(scanLeft + cornerLength, scanTop)
                        moveTo(frameRight - cornerLength, scanTop)
                        lineTo(frameRight - corner, scanTop)
                        quadraticTo(frameRight, scanTop, frameRight, scanTop + corner)
                        lineTo(frameRight, scanTop + cornerLength)
                        moveTo(scanLeft, frameBottom - cornerLength)
                        lineTo(scanLeft, frameBottom - corner)
                        quadraticTo(scanLeft, frameBottom, scanLeft + corner, frameBottom)
                        lineTo(scanLeft + cornerLength, frameBottom)
                        moveTo(frameRight - cornerLength, frameBottom)
                        lineTo(frameRight - corner, frameBottom)
                        quadraticTo(frameRight, frameBottom, frameRight, frameBottom - corner)
                        lineTo(frameRight, frameBottom - cornerLength)
                    }
                    drawPath(
                        path = path,
                        color = frameColor,
                        style = Stroke(width = cornerThickness, cap = StrokeCap.Round),
                    )
                }
                return Unit
            }

            3 -> {
                (primary as e2.e_2).f.removeCallbacks(secondary as e2.d_2)
                return Unit
            }

            else -> {
                val owner = (secondary as l2.b_2).e
                (primary as l2.c_2).e(owner)
                return Unit
            }
        }
    }
}
