/*
 * The watched pin's detail screen: a header with back, the pin's names and its bot actions, over
 * the pin's list (its bot card, rules header and timeline). Back closes the detail page. The
 * screen animating out (isCurrent false) no longer handles back.
 */
package app.pinwatch.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.remote.ui.PinDetailContent
import app.remote.ui.PinListContent
import app.ui.effects.ThemeContent
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

@Composable
fun PinDetailScreen(viewModel: OpenUUViewModel, pin: CompanionPinSummary, isCurrent: Boolean) {
    val colors = ThemeContent.LocalColors.current
    val context = LocalContext.current
    val watchRules by viewModel.watchRules.collectAsState()
    val rule = watchRules[pin.id]
    val live = rule?.live?.bot
    val timeline = rule?.timelineItems.orEmpty()
    // Per-pin view state: the scope draft, the more menu, the selected and swiped entries.
    val scopeState = remember(pin.id) { mutableStateOf<Any?>("") }
    val moreState = remember(pin.id) { mutableStateOf(false) }
    val actionsState = remember(pin.id) { mutableStateOf(false) }
    val selectedState = remember(pin.id) { mutableStateOf<String?>(null) }
    val swipeState = remember(pin.id) { mutableStateOf(false) }
    val pendingState = remember(pin.id) { mutableStateOf<List<*>?>(null) }
    BackHandler(isCurrent) { viewModel.closePinDetail() }

    Column(Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = viewModel::closePinDetail) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, tr("common.back"), tint = colors.ink)
            }
            Column(Modifier.weight(1f)) {
                Text(pin.appName, color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(pin.title, color = colors.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            PinDetailContent(viewModel, pin, scopeState, live, colors, moreState)()
        }
        LazyColumn(
            Modifier.weight(1f),
            content = PinListContent(
                live != null, pin, null, timeline, live, viewModel, false, false, colors,
                swipeState, selectedState, scopeState, true, emptySet<String>(), context, "",
                actionsState, pendingState,
            ),
        )
    }
}
