/*
 * Draws a fixed row with a power icon and the localized back-to-devices text, both tinted
 * vermilion. It takes only the color palette and holds no click handler, so any tap handling must
 * come from whatever hosts it.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

internal class LobbyBackButton(
    private val colors: PrineRenColors,
): KComposables {
    @Composable
    override fun Content() {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // read only the text beside it.
            Icon(
                imageVector = Icons.Filled.PowerSettingsNew,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = colors.vermilion,
            )
            // Fixed 7dp gap; Arrangement.Center only centers the group within any extra width the
            // parent gives.
            Spacer(modifier = Modifier.width(7.dp))
            Text(
                text = tr("lobby.back_to_devices"),
                color = colors.vermilion,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
