/*
 * The lobby's line of the active connection (LobbyTabContent's other tab, and its restart class
 * ConnectionComposeWrapper): the mode, the address it reaches, the host a nearby connect recorded
 * and the reason of a failed attempt; the selected line is drawn in the accent.
 */
package app.remote.status

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.ConnectionPhase
import ren.onekb.openuu.OpenUUViewModel
import theme.LocalAppColors

@Composable
fun StatusLine(viewModel: OpenUUViewModel, selected: Boolean, address: String, host: String, mode: ConnectionMode = ConnectionMode.PRINEREN) {
    val colors = LocalAppColors.current
    val failure = (viewModel.connectionPhase.collectAsState().value as? ConnectionPhase.Error)?.reason.orEmpty()
    Text(
        listOf(mode.label, address, host, failure).filter { it.isNotBlank() }.joinToString(" · "),
        Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
        color = if (selected) colors.accent else colors.muted,
        fontSize = 13.sp,
    )
}
