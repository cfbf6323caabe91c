/*
 * Renders one row of the pin list. The lazy list calls invoke with an item index, and the row
 * combines the pin at that index with shared animation values to set its entry inset and fade,
 * selection glow, icon reveal and check mark. Tapping a row pushes the selection into the view
 * model and into the selection, action-visibility and message states that the caller also holds
 * and reads.
 */
package app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemotePinThumbnail
import app.ui.effects.PrineRenColors
import app.ui.effects.PrineRenPalette
import imaging.rememberImageBitmap as rememberBase64Bitmap
import app.ui.components.PinIcon as PinAppIcon
import app.ui.screens.PinAnimator.smoothStep as pinFraction
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

/**
 * The MutableState fields are references handed in by the caller, so writes made on click
 * recompose every composable that reads the same state.
 */
class PinSummaryItem(
        private val pins: ArrayList<CompanionPinSummary>,
        private val listVisibleProgress: Float,
        private val selectionGlow: Float,
        private val enabled: Boolean,
        private val viewModel: OpenUUViewModel,
        private val selectedPinId: MutableState<String?>,
        private val pinActionsVisible: MutableState<Boolean>,
        private val pinActionMessage: MutableState<String?>,
        private val hiddenIconCount: Int,
        private val iconRevealProgress: Float,
        private val checkScale: Float,
        private val checkAlpha: Float,
        private val colors: PrineRenColors,
        private val thumbnails: MutableState<Map<String, RemotePinThumbnail>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pin = pins[index]
        // Later items (up to the eighth) start their entry animation slightly later.
        val heightFraction = pinFraction((listVisibleProgress - 0.42f - minOf(index, 7) * 0.035f) / 0.38f)
        val selected = selectedPinId.value == pin.id
        val shape = RoundedCornerShape(18.dp)
        // Order matters here: the animated padding comes before clip and background, so at
        // heightFraction 0 the card is inset 46 dp on each side and at 1 it is full width;
        // clickable follows clip so the ripple stays inside the rounded shape, and the inner 13 dp
        // padding sits inside the touch area.
        val clickModifier = Modifier
            .fillMaxWidth()
            .semantics { this.selected = selected }
            .padding(horizontal = ((1 - heightFraction) * 46).dp)
            .alpha(heightFraction)
            .clip(shape)
            .background(Color.White.copy(alpha = if (selected) 0.075f * selectionGlow + 0.085f else 0.085f))
            .border(
                1.6.dp,
                PrineRenPalette.accent.copy(alpha = if (selected) selectionGlow * 0.9f else 0f),
                shape
            )
            .clickable(enabled = enabled) {
                // The view model is told first, then the local states open the action area for
                // this pin and clear any message left from an earlier action.
                viewModel.selectPin(pin.id)
                pinActionsVisible.value = true
                selectedPinId.value = pin.id
                pinActionMessage.value = null
            }
            .heightIn(min = 58.dp)
            .padding(horizontal = 13.dp)
        Row(
            modifier = clickModifier,
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon of the first items stays hidden until their reveal has finished.
            PinAppIcon(
                pin,
                Modifier.alpha(if (index < hiddenIconCount && iconRevealProgress < 1.0f) 0.0f else 1.0f)
            )
            // The text column takes all width left after the app icon and the optional thumbnail
            // and check mark.
            Column(modifier = Modifier.weight(1.0f)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // fill = false lets a long name shrink and ellipsize so the status icons stay
                    // visible, without stretching a short name and pushing the icons to the far
                    // edge.
                    Text(
                        text = pin.appName,
                        modifier = Modifier.weight(1.0f, fill = false),
                        color = colors.content,
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Both status icons can show at once, each 14 dp and placed after the name.
                    if (pin.isWatching) {
                        Icon(
                            p0.c_2.t(),
                            tr("home.watching_on"),
                            Modifier.size(14.dp),
                            tint = colors.content
                        )
                    }
                    if (pin.isListening) {
                        Icon(
                            Icons.Rounded.GraphicEq,
                            tr("home.listening_on"),
                            Modifier.size(14.dp),
                            tint = colors.content
                        )
                    }
                }
                // A blank title, including one of only spaces, falls back to the pin's state
                // label.
                val title = pin.title
                Text(
                    text = if (title.isBlank()) pin.stateLabel else title,
                    color = colors.content.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Thumbnails are looked up by pin id in a shared map, so a row with no entry passes a
            // null string and shows no image.
            val thumbnail = thumbnails.value[pin.id]
            val bitmap = rememberBase64Bitmap(thumbnail?.imageBase64)
            // The image is drawn only when a bitmap was produced, so rows without one give the
            // column the extra width.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier = Modifier.size(60.dp, 38.dp).clip(RoundedCornerShape(5.dp)),
                    contentScale = ContentScale.Crop
                )
            }
            if (selected) {
                // graphicsLayer scaling does not change layout, so the check mark keeps its 20 dp
                // slot while checkScale and checkAlpha animate.
                Icon(
                    Icons.Rounded.CheckCircle,
                    null,
                    Modifier.size(20.dp).graphicsLayer {
                        scaleX = checkScale
                        scaleY = checkScale
                        alpha = checkAlpha
                    },
                    tint = colors.content
                )
            }
        }
    }
}
