/*
 * Drawn inside an AnimatedVisibility block: nothing is emitted when the text is null, otherwise a
 * pill holds a dot and the text, and reading gestureVisual.value in composition recolors the dot
 * on each gesture change.
 */
package ren.onekb.openuu

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

/** 手势提示胶囊：圆点颜色随当前手势状态（拖动 / 长按就绪 / 其他）变化。 */
internal class GestureBadge(
    private val badgeText: String?,
    private val colors: PrineRenColors,
    private val gestureVisual: MutableState<GestureVisualState>,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        badgeText?.let { text ->
            val dot = when {
                gestureVisual.value.isDragging -> colors.emerald
                gestureVisual.value.isLongPressArmed -> colors.amber
                else -> colors.ink
            }
            // A 999 dp corner radius is larger than half the badge height, so the ends become full
            // semicircles; the surface is almost opaque at 0.98 alpha.
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = colors.elevated.copy(alpha = 0.98f),
                border = BorderStroke(0.5.dp, colors.borderStrong),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 11.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spacer is clipped to a circle before its background is painted, so only
                    // the round 6 dp area is filled.
                    Spacer(Modifier.size(6.dp).clip(CircleShape).background(dot))
                    Text(text, color = colors.ink, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
