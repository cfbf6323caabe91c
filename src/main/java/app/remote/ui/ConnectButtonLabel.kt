/*
 * Lays out the label inside a connect button as a padded row: translated text, optionally followed
 * by a small forward arrow, both tinted with T. P chooses between the cancel and connect labels.
 * The arrow is shown only while busy and not in the cancel state.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.main.getArrowForwardIcon
import ren.onekb.openuu.tr

class ConnectButtonLabel(
    val T: Color,
    val P: Boolean,
    val busy: Boolean,
) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // When P is true the text is "btn.cancel"; otherwise it is "btn.connect".
            Text(text = tr(if (P) "btn.cancel" else "btn.connect"), color = T,
                fontSize = 12.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            // Because of the !P check, a busy label in the cancel state shows only the text.
            if (busy && !P) Icon(imageVector = getArrowForwardIcon(), contentDescription = null,
                modifier = Modifier.size(13.dp), tint = T)
        }
    }
}
