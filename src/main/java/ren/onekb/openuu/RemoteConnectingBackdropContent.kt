/*
 * Built from a palette and a title as a composable lambda: a centered column stacks a small
 * spinner, the title when it has visible text, and a fixed connecting notice, 12 dp apart.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

/** 连接中的占位内容：进度圈、可选标题与“正在连接”提示。 */
internal class RemoteConnectingBackdropContent(
    private val colors: PrineRenColors,
    private val title: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The spinner and title share the ink color, while the notice below uses the muted
            // color so it reads as secondary.
            CircularProgressIndicator(
                modifier = Modifier.size(26.dp),
                color = colors.ink,
                strokeWidth = 2.4.dp,
            )
            // 标题为空白时不显示
            if (title.isNotBlank()) {
                // The title is held to one unwrapped line ending in an ellipsis, so a long name
                // cannot make the column taller.
                Text(
                    text = title,
                    color = colors.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
            // Always drawn, even when the title is skipped, so the placeholder never shows a bare
            // spinner.
            Text(
                text = tr("ws.connecting_window"),
                color = colors.muted,
                fontSize = 12.sp,
            )
        }
    }
}
