/*
 * Renders one pin candidate as a centered card: a 60 dp avatar box, the app name on a single line,
 * and a status line under it. invoke() only reads the values fixed at construction, so the card
 * shows whatever candidate, colors and count the caller supplied. The avatar uses the candidate's
 * own icon when it has one and fallbackIcon otherwise, and a count badge is laid over the avatar
 * inside the same box. invoke has no restart group of its own: it runs in that of the remembered
 * lambda wrapping it (U.f_2.b), which calls it as unchanged, so a new card is drawn, not skipped.
 */
package app.remote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.tr
import app.ui.effects.PrineRenColors

class PinCardContent(
    val candidate: PrineRenCandidateWindow,
    val colors: PrineRenColors,
    val fallbackIcon: String,
    val windowCount: Int,
) : @Composable () -> Unit {
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        Column(
            Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(60.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The Elvis operator passes fallbackIcon only when iconBase64 is null; the app
                // name is always passed along.
                appAvatar(
                    candidate.iconBase64 ?: fallbackIcon,
                    candidate.appName,
                    44f, currentComposer as M.m_2, 0,
                )
                // Badge with the number of windows of this app
                if (windowCount > 1) {
                    // Reached only when windowCount is 2 or more. For example, 3 draws "3" in a
                    // padded circle at the box's top-right corner, over the avatar, while 0, 1 or
                    // a negative count draw no badge.
                    Text(
                        windowCount.toString(),
                        Modifier
                            .align(Alignment.TopEnd)
                            .background(colors.secondary, CircleShape)
                            .padding(4.dp),
                        color = colors.onSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W500,
                    )
                }
            }
            // Long names are cut to one line with an ellipsis, so the name row is always a single
            // line tall.
            Text(
                candidate.appName,
                color = colors.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.W700,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // When the candidate is not pinned, a single space is shown. It still takes one 11 sp
            // line, so pinned and unpinned cards get the same height.
            Text(
                if (candidate.alreadyPinned) tr("home.already_pinned") else " ",
                color = colors.subtle,
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
