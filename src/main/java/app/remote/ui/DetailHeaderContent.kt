/*
 * Draws a one-line header for a pin summary, and kind chooses the form. Kind 0 is a compact row
 * with a small scanner icon and a label built from tr("detail.handle_action") and summary.appName.
 * Any other kind shows plain text joining appName and title.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.icons.getQrCodeScannerIcon
import app.ui.slots.ComposableSlot
import ren.onekb.openuu.tr

/**
 * Any kind other than 0 takes the plain-text branch.
 */
internal class DetailHeaderContent(
    private val kind: Int,
    private val summary: CompanionPinSummary,
) : ComposableSlot {
    @Composable
    override fun invoke() {
        when (kind) {
            // heightIn keeps the row at least 36.dp tall even though the 14.dp icon and 12.sp text
            // need less space.
            0 -> Row(
                modifier = Modifier.heightIn(min = 36.dp).padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(getQrCodeScannerIcon(), null, Modifier.size(14.dp))
                // Ellipsis with maxLines 1 keeps the header on one line; a long appName is cut off
                // at the end instead of wrapping. For example, a key text of "Handle" gives
                // "Handle · Mail".
                Text(
                    tr("detail.handle_action") + " · " + summary.appName,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            else -> Text(summary.appName + " · " + summary.title)
        }
    }
}
