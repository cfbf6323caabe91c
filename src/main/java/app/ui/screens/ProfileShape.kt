/*
 * Builds a clip outline whose left edge follows a RingCurve and whose right edge lies 6 dp past
 * the component's right side. The curve's positions and offsets are in dp and are multiplied by
 * the screen density to get pixels.
 */
package app.ui.screens

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class ProfileShape(private val profile: RingCurve) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val path = Path()
        val dp = density.density
        // Height of 0.3 or less yields an empty path, so nothing shows.
        if (profile.height > 0.3f) {
            val origin = profile.origin
            val span = profile.span
            var y = (origin - span).coerceAtLeast(-20f)
            val bottom = (origin + span).coerceAtMost(size.height / dp + 20f)
            val inset = 6f * dp
            val rightX = size.width + inset

            // Traces the profile inward from the right edge, sampling long spans more coarsely.
            path.moveTo(rightX, y * dp)
            // Spans over 420 dp are sampled every 3 dp instead of every 1 dp.
            val notchDepth = if (span > 420f) 3f else 1f
            while (y < bottom) {
                path.lineTo(size.width - profile.valueAt(y) * dp, y * dp)
                y += notchDepth
            }
            val bottomPx = bottom * dp
            // The loop can stop short of bottom, so the exact end point is added.
            path.lineTo(size.width - profile.valueAt(bottom) * dp, bottomPx)
            path.lineTo(rightX, bottomPx)
            path.close()
        }
        return Outline.Generic(path)
    }
}
