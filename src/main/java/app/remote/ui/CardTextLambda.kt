/*
 * Packs a string and an integer kind into an object whose composable invoke draws either a compact
 * centred badge or the plain text.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import icons.AppIcons
import ren.onekb.openuu.tr

/**
 * Only kind 0 is special. Kind 1 and every other value render text the same way.
 */
class CardTextLambda(val text: String, val kind: Int) : @Composable () -> Unit {
    @Composable @NonRestartableComposable override operator fun invoke() {
        when (kind) {
            0 -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // text is used only in the icon's content description, joined to the tr result
                    // with a middle dot. It never appears on screen.
                    Icon(AppIcons.remoteIcon(), "$text · ${tr("wb.card_remote")}", Modifier.size(16.dp))
                    Text(text = tr("wb.card_remote_short"), fontSize = 10.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                }
            }
            1 -> Text(text = text)
            else -> Text(text = text)
        }
    }
}
