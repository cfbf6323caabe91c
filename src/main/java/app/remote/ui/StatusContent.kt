/*
 * Draws one of three small status pieces chosen by kind: a refresh indicator for 0, an empty-state
 * message for 1, and action buttons for any other value. Each branch casts state to a different
 * type, so the caller must pair each kind with the matching object or the cast throws. Within each
 * layout, watching and isBot switch the icons, tints, texts and enabled flags.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.MainActivity
import app.remote.ui2.MainActivityAction
import app.remote.ui2.UpdateDialogButton
import app.ui.effects.Palette
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.tr

/** Composable content whose layout is chosen by [kind]. */
internal class StatusContent(
    private val watching: Boolean,
    private val state: Any,
    private val isBot: Boolean,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> {
                val palette = state as Palette
                // While watching, a small spinner replaces the refresh icon. When not watching,
                // the icon takes the accent tint only for a bot and the muted tint otherwise.
                if (watching) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = palette.accent,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        Icons.Default.Refresh,
                        tr("btn.refresh"),
                        modifier = Modifier.size(19.dp),
                        tint = if (isBot) palette.accent else palette.muted,
                    )
                }
            }
            1 -> {
                val colors = state as PrineRenColors
                Column(
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The bell and the accent tint mean watching. The crossed-out bell and the
                    // secondary tint mean not watching.
                    Icon(
                        imageVector = if (watching) Icons.Default.NotificationsNone else Icons.Rounded.NotificationsOff,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = if (watching) colors.accent else colors.textSecondary,
                    )
                    Text(
                        text = tr(if (watching) "home.watching_on" else "workspace.no_rules"),
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The hint checks watching first, so isBot matters only when not watching.
                    // Watching gives the no-rules hint under the watching title. Not watching
                    // gives the companion hint for a bot and the read-only hint otherwise.
                    Text(
                        text = tr(
                            when {
                                watching -> "workspace.no_rules"
                                isBot -> "bot.companion_hint"
                                else -> "follow.readonly"
                            }
                        ),
                        color = colors.textSecondary,
                        fontSize = 12.5.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
            else -> {
                val activity = state as MainActivity
                if (watching) {
                    // The two actions share one MainActivityAction class, told apart by codes 1
                    // and 2. The first action is disabled for a bot.
                    Button(
                        onClick = MainActivityAction(activity, 1),
                        enabled = !isBot,
                        content = UpdateDialogButton.retryButton,
                    )
                    Button(
                        onClick = MainActivityAction(activity, 2),
                        content = UpdateDialogButton.quitButton,
                    )
                } else {
                    // When not watching, the only button is bound to dismissLaunchUpdate on the
                    // activity's view model, which is read during composition.
                    val model = activity.viewModel
                    Button(
                        onClick = model::dismissLaunchUpdate,
                        content = UpdateDialogButton.remindLaterButton,
                    )
                }
            }
        }
    }
}
