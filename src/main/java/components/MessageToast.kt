/*
 * The short message the view model shows for a few seconds, in a dark capsule. The last message
 * stays drawn while the toast fades out after the state clears.
 */
package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.LocalDingPinColors

@Composable
fun MessageToast(message: State<String?>) {
    val colors = LocalDingPinColors.current
    val last = remember { arrayOf("") }
    val text = message.value?.also { last[0] = it } ?: last[0]
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = colors.capsuleBg,
        border = BorderStroke(0.8.dp, colors.capsuleBorder),
    ) {
        Text(text, Modifier.padding(horizontal = 16.dp, vertical = 11.dp), color = colors.capsuleInk, fontSize = 13.sp)
    }
}
