/*
 * Fixed contents of PairScanContent: the PIN field's label, the dismiss button's label and the
 * snapshot viewer's reset and close buttons, in the function form its calls take.
 */
package app.remote.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.tr

@Suppress("UNCHECKED_CAST")
private fun lowered(content: @Composable () -> Unit) = content as Any as Function2<Composer, Int, Unit>

object ButtonLambdas {
    @JvmField val d = lowered { Text(tr("pair.pin_hint")) }
    @JvmField val i = ThemeLambdas.b
}

object TopBarLambdas {
    @JvmField val b = lowered { ViewerButtonText(tr("ws.zoom_reset_short")) }
    @JvmField val c = lowered { ViewerButtonText(tr("btn.close")) }
}

/** White text on the viewer's dark translucent buttons. */
@Composable
private fun ViewerButtonText(text: String) {
    Text(text, Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = Color.White, fontSize = 13.sp)
}
