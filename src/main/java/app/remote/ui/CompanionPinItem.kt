/*
 * Draws one row for a companion pin. On the left is an image or fallback avatar with a status dot
 * and a count badge. In the middle is a text column with the title, a chip, an optional detail, an
 * optional secondary title and the status line. On the right is a square action button. Every
 * value is precomputed by the caller and passed through the constructor; invoke() only lays them
 * out. Tapping the action button calls pasteLoading, and no other element in the row is clickable.
 */
package app.remote.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors

/** One companion pin row. */
class CompanionPinItem(
    val T: PrineRenColors,
    val pasteLoading: () -> Unit,
    val onName: ImageBitmap?,
    val icon: CompanionPinSummary,
    val collectionTitle: String?,
    val title: String,
    val statusColor: Color,
    val collectionCount: Int,
    val connecting: Boolean,
    val statusText: String,
    val detail: String,
    val chipColor: Color,
    val chipText: String,
    val chipTextColor: Color,
) {
    @Composable
    operator fun invoke() {
        // Children are vertically centered and spaced 12dp apart inside 12dp padding.
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The Box stacks the status dot and count badge over the image or avatar, aligned to
            // its corners.
            Box {
                // The bitmap onName is shown cropped to 76x52dp when present. Because the let
                // block yields Unit, the fallback runs only when onName is null. The fallback
                // receives icon.iconBase64 if it is not blank, otherwise collectionTitle,
                // otherwise an empty string, along with the title and a 48dp size.
                onName?.let {
                    Image(bitmap = it, contentDescription = null,
                        modifier = Modifier.size(76.dp, 52.dp).clip(RoundedCornerShape(10.dp))
                            .background(T.surface),
                        contentScale = ContentScale.Crop)
                } ?: appAvatar(
                    icon.iconBase64?.takeUnless { it.isBlank() } ?: collectionTitle ?: "",
                    title, 48f, currentComposer as M.m_2, 0)
                // Status dot in the top-left corner of the icon
                Box(modifier = Modifier.align(Alignment.TopStart).padding(4.dp).size(9.dp)
                    .background(T.background, CircleShape).padding(1.5.dp)
                    .background(statusColor, CircleShape))
                // The badge appears only for a positive count and is capped at two digits. For
                // example, 7 shows "7" and 150 shows "99+". The offset pushes it 4dp right and 4dp
                // up so it overhangs the corner.
                if (collectionCount > 0) Text(text = if (collectionCount > 99) "99+" else collectionCount.toString(),
                    modifier = Modifier.align(Alignment.TopEnd).offset(4.dp, (-4).dp)
                        .background(T.badge, RoundedCornerShape(999.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                    color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            // weight(1f) gives the text column all the width left between the image and the 48dp
            // action button.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        // With fill = false, the title takes only the width it needs but can
                        // shrink and ellipsize, so the chip stays visible beside long titles.
                        Text(text = title, modifier = Modifier.weight(1f, fill = false), color = T.ink,
                            fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Surface(shape = RoundedCornerShape(999.dp), color = chipColor) {
                            ChipLabel(0, chipTextColor, chipText)()
                        }
                    }
                    // The detail text sits outside the weighted inner row, so it keeps its full
                    // width at the end. It is omitted when empty.
                    if (detail.isNotEmpty()) Text(text = detail, color = T.muted, fontSize = 11.sp, maxLines = 1)
                }
                // The secondary line is shown only when icon.title is not blank and differs from
                // title, so the same text never appears twice.
                if (!icon.title.isBlank() && icon.title != title) Text(text = icon.title, color = T.muted,
                    fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // The status line is drawn in ink while connecting and muted otherwise. It is
                // limited to two lines.
                Text(text = statusText, color = if (connecting) T.ink else T.muted,
                    fontSize = 12.5.sp, lineHeight = 17.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
            }
            Surface(onClick = pasteLoading, modifier = Modifier.size(48.dp), shape = RoundedCornerShape(12.dp),
                color = T.accent, contentColor = T.onAccent) {
                PinActionContent(title, 0)()
            }
        }
    }
}

/** The row's chip: its text in the given colour. */
fun ChipLabel(kind: Int, color: Color, text: String): @Composable () -> Unit = {
    Text(text, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = color, fontSize = 11.sp, maxLines = 1)
}

/** The row's action button: CardTextLambda's remote badge, described by the pin's title. */
fun PinActionContent(title: String, kind: Int) = CardTextLambda(title, kind)
