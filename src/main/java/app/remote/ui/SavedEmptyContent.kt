/*
 * Renders an empty-state block: a faded 64dp square painted by StyledDrawer, a centered message
 * looked up with tr("lobby.saved_empty"), and a button. The constructor fields supply every color,
 * the click handler and the enabled flag. invoke() only reads them, so the same instance can be
 * recomposed without side effects.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import app.ui.effects.Palette
import app.ui.effects.StyledDrawer
import ren.onekb.openuu.tr

class SavedEmptyContent(
    val T: PrineRenColors,
    val P: Palette,
    val buttonContainer: Color,
    val buttonContent: Color,
    val onClick: () -> Unit,
    val enabled: Boolean,
) {
    /**
     * All three children sit centered in one column, 12dp apart. The 20dp horizontal and 26dp
     * vertical padding frames the group inside the full width.
     */
    @Composable
    operator fun invoke() =
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The box has no content of its own. Its only visual is what StyledDrawer(1, T.isDark)
            // paints behind it, faded to 65% opacity.
            Box(
                modifier = Modifier.size(64.dp).alpha(0.65f)
                    .drawWithCache(StyledDrawer(1, T.isDark) as Any as androidx.compose.ui.draw.CacheDrawScope.() -> androidx.compose.ui.draw.DrawResult)
            )
            Text(text = tr("lobby.saved_empty"), color = P.label,
                fontSize = 13.5.sp, textAlign = TextAlign.Center, lineHeight = 19.sp)
            // heightIn keeps the button at least 44dp tall. When enabled is false, onClick is not
            // invoked. The label comes from LobbyLambdas.savedEmptyButton.
            Button(onClick = onClick, modifier = Modifier.heightIn(min = 44.dp), enabled = enabled,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonContainer, contentColor = buttonContent),
                content = LobbyLambdas.savedEmptyButton)
        }
}
