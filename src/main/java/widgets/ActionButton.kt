/*
 * A small labelled key of the shortcut panel: filled with the accent while active (a held modifier),
 * plain otherwise. onClick is whatever the panel hands it; its result is ignored.
 */
package widgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.ThemeContent

@Composable
fun ActionButton(label: String, active: Boolean, onClick: () -> Any?) {
    val colors = ThemeContent.LocalColors.current
    Surface(
        onClick = { onClick() },
        shape = RoundedCornerShape(8.dp),
        color = if (active) colors.azure else colors.canvas,
        border = BorderStroke(0.75.dp, if (active) colors.azure else colors.border),
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (active) colors.ctaInk else colors.ink,
            fontSize = 12.sp,
        )
    }
}
