/*
 * Draws the content of a bot control button as a compact row with an icon and one translated,
 * single-line label, both chosen from the bot's state. The bot and the index are fixed at
 * construction, and invoke, called during composition, picks one of two layouts. Both rows use the
 * same minimum height, horizontal padding and spacing, so the buttons line up whichever branch is
 * drawn.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.tr

class BotControlLambda(val bot: BotLive, val index: Int) {
    // index 0 shows pause/resume; any other index shows start/saved
    @Composable
    operator fun invoke() {
        when (index) {
            0 -> Row(
                modifier = Modifier.heightIn(min = 38.dp).padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon shows the action a tap would take: play while the bot is paused, pause
                // while it runs. The adjacent text carries the meaning, so the icon has no content
                // description.
                Icon(
                    imageVector = if (bot.paused) Icons.Rounded.PlayArrow else Icons.Rounded.Pause,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp)
                )
                // The label follows the same rule, so a paused bot reads bot.resume and a running
                // one reads bot.pause.
                Text(
                    text = tr(if (bot.paused) "bot.resume" else "bot.pause"),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
            else -> Row(
                modifier = Modifier.heightIn(min = 38.dp).padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This icon is 14dp, one step smaller than the 15dp pause/play icon.
                Icon(
                    imageVector = Icons.Rounded.AutoAwesome,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp)
                )
                // With no quickStart set the label reads bot.start; once quickStart is present it
                // reads follow.saved.
                Text(
                    text = tr(if (bot.quickStart == null) "bot.start" else "follow.saved"),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
        }
    }
}
