/*
 * The pin switcher over the remote workspace: the watched pins of the app being adapted, as a
 * column of chips at the top-end corner. The shown pin is outlined; tapping another opens it.
 */
package adapt

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.OpenUUViewModel
import theme.LocalDingPinColors

@Composable
fun ItemList(viewModel: OpenUUViewModel, pins: List<CompanionPinSummary>) {
    // A single pin is the one already shown, so there is nothing to switch to.
    if (pins.size < 2) return
    val colors = LocalDingPinColors.current
    val shownPinId = viewModel.activeAdaptState.collectAsState().value.pinId
    Box(Modifier.fillMaxSize().statusBarsPadding().padding(top = 56.dp, end = 10.dp), contentAlignment = Alignment.TopEnd) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
            for (pin in pins) {
                val shown = pin.id == shownPinId
                Surface(
                    onClick = { if (!shown) viewModel.openWatchedPinRemote(pin) },
                    shape = RoundedCornerShape(999.dp),
                    color = colors.capsuleBg,
                    border = BorderStroke(1.dp, if (shown) colors.accent else colors.capsuleBorder),
                ) {
                    Text(
                        pin.title.ifBlank { pin.appName },
                        Modifier.widthIn(max = 160.dp).padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (shown) colors.capsuleInk else colors.capsuleMuted,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
