/*
 * The watched pin's screens: the detail screen (a header with back, the pin's names and its bot
 * actions, over the pin's list: its bot card, ask card, rules header and timeline), the bot card,
 * a timeline card and a user message row. Back closes the detail page; the screen animating out
 * (isCurrent false) no longer handles back. The more menu opens the follow scope editor or asks
 * whether to stop watching the pin.
 */
package app.pinwatch.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import app.remote.ui.BotLiveCardContent
import app.remote.ui.PinActionCallback
import app.remote.ui.PinDetailContent
import app.remote.ui.PinListContent
import app.remote.ui.PinOpenAction
import app.remote.ui.PinTimelineItemContent
import app.remote.ui.ToggleStateAction
import app.ui.effects.PrineRenColors
import app.ui.screens.ButtonContent2
import app.ui.screens.PanelContentLambda
import app.ui.screens.ScreenContent
import app.ui.effects.ThemeContent
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.tr
import screens.LaunchIntroOverlay

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PinDetailScreen(viewModel: OpenUUViewModel, pin: CompanionPinSummary, isCurrent: Boolean) {
    val colors = ThemeContent.LocalColors.current
    val context = LocalContext.current
    val watchRules by viewModel.watchRules.collectAsState()
    val allowControl by viewModel.allowControl.collectAsState()
    val selectedEntryId by viewModel.selectedEntryId.collectAsState()
    val rule = watchRules[pin.id]
    val live = rule?.live?.bot
    val timeline = rule?.timelineItems.orEmpty()
    // Per-pin view state: the follow scope text, the more menu, the follow editor, the entry whose
    // actions are open, the swiped entries and the ask card's state.
    val scopeState = remember(pin.id) { mutableStateOf<Any?>("") }
    val moreState = remember(pin.id) { mutableStateOf(false) }
    val followSheet = remember(pin.id) { mutableStateOf(false) }
    val actionsState = remember(pin.id) { mutableStateOf(false) }
    val selectedState = remember(pin.id) { mutableStateOf(selectedEntryId) }
    val swipeState = remember(pin.id) { mutableStateOf(false) }
    val pendingState = remember(pin.id) { mutableStateOf<List<*>?>(null) }
    val askState = remember(pin.id) { mutableStateOf<Any?>(false) }
    val unpinState = remember(pin.id) { mutableStateOf<Any?>(false) }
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
            Box {
                PinDetailContent(viewModel, pin, scopeState, live, colors, moreState)()
                DropdownMenu(expanded = moreState.value, onDismissRequest = { moreState.value = false }) {
                    DropdownMenuItem(
                        text = { Text(tr("follow.scope")) },
                        onClick = { moreState.value = false; followSheet.value = true },
                    )
                    DropdownMenuItem(
                        text = { Text(tr("detail.unpin_app")) },
                        onClick = ToggleStateAction(moreState as M.f0_2<Any?>, unpinState as M.f0_2<Any?>, 3) as () -> Unit,
                    )
                }
            }
        }
        LazyColumn(
            Modifier.weight(1f),
            content = PinListContent(
                live != null, pin, tr("detail.ask_agent").takeIf { allowControl }, timeline, live, viewModel,
                allowControl, allowControl, colors, swipeState, selectedState, askState, true, emptySet<String>(),
                context, tr("diag.copied"), actionsState, pendingState,
            ),
        )
    }
    // The unpin confirmation: confirming unpins the pin (pendingUnpinBinding), Cancel leaves it.
    if (unpinState.value == true) {
        AlertDialog(
            onDismissRequest = { unpinState.value = false },
            confirmButton = { TextButton(PinActionCallback(viewModel, pin, unpinState, 0), content = ButtonContent2(colors, 11)) },
            dismissButton = { TextButton({ unpinState.value = false }, content = ButtonContent2(colors, 12)) },
            title = ScreenContent(colors, 18),
            text = PanelContentLambda(colors, pin, 6),
            containerColor = colors.surface,
        )
    }
    if (followSheet.value) {
        ModalBottomSheet(onDismissRequest = { followSheet.value = false }, containerColor = colors.surface) {
            PinDetailContent(colors, pin.appName, scopeState, viewModel, pin, moreState)()
        }
    }
}

/**
 * One live bot of the pin as a card: BotLiveCardContent's body, then a finish control while the
 * bot runs and an unshare control when the host allows it. expanded and enabled are the card's
 * workflow and agent capabilities, text the bot's source root.
 */
@Composable
fun BotStatusRow(
    viewModel: OpenUUViewModel,
    pin: CompanionPinSummary,
    bot: BotLive,
    selected: Boolean,
    expanded: Boolean,
    enabled: Boolean,
    text: String?,
    colors: PrineRenColors,
) {
    val profileMenu = remember(bot.id) { mutableStateOf(false) }
    val finishState = remember(bot.id) { mutableStateOf<Any?>(false) }
    val statusColor = if (bot.paused) colors.muted else colors.emerald
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = colors.surface,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.border),
    ) {
        Column {
            BotLiveCardContent(
                bot, tr(if (bot.paused) "activity.paused" else "activity.running"), !bot.paused, colors, bot.focus,
                statusColor, statusColor.copy(alpha = 0.14f), pin, statusColor, expanded, enabled, viewModel,
                enabled && bot.quickStart != null, text.orEmpty(), profileMenu,
            )
            if (expanded && bot.id.isNotBlank()) {
                Row(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Surface(onClick = PinOpenAction(viewModel, pin, bot, finishState, 1), shape = RoundedCornerShape(10.dp), color = colors.chip) {
                        Text(tr("bot.finish"), Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = colors.ink, fontSize = 12.5.sp)
                    }
                    if (bot.canUnshare) {
                        Surface(onClick = { viewModel.follow("unshare", pin.id, bot.id, "") }, shape = RoundedCornerShape(10.dp), color = colors.chip) {
                            Text(tr("bot.unshare"), Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = colors.ink, fontSize = 12.5.sp)
                        }
                    }
                }
            }
        }
    }
}

/** A message the user sent to the pin's agent, as a titled row: headline, time, then the text. */
@Composable
fun SectionTitle(headline: String, summary: String, timeText: String, colors: PrineRenColors) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalAlignment = Alignment.End) {
        Text(listOf(headline, timeText).filter { it.isNotBlank() }.joinToString(" · "), color = colors.muted, fontSize = 11.sp)
        Surface(shape = RoundedCornerShape(12.dp), color = colors.accentSoft) {
            Text(summary, Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = colors.ink, fontSize = 13.5.sp)
        }
    }
}

/**
 * One timeline entry as a card around PinTimelineItemContent: the dot takes the severity's
 * colour, the primary action (shown while unread) is onOpen, the secondary is onDismiss, and the
 * summary button copies the summary.
 */
@Composable
fun TimelineItemCard(
    item: PrineRenWatchTimelineItem,
    summary: CompanionPinSummary,
    sourceName: String,
    unread: Boolean,
    selected: Boolean,
    showSwipeRemovePrompt: Boolean,
    theme: PrineRenColors,
    onCopy: (String) -> Unit,
    onOpen: () -> Any?,
    onDismiss: () -> Any?,
    onToggleActions: (Any?) -> Unit,
) {
    val evidenceState = remember(item.id) { mutableStateOf(false) }
    val severe = item.severity == "critical" || item.severity == "warning"
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        shape = RoundedCornerShape(14.dp),
        color = if (unread) theme.elevated else theme.surface,
        border = BorderStroke(1.dp, if (selected) theme.accent else theme.border),
        content = PinTimelineItemContent(
            selected, showSwipeRemovePrompt, severe, theme, item, item.imageBase64, { onToggleActions(true) }, evidenceState,
            if (severe) theme.danger else theme.accent, item.headline.ifBlank { sourceName }, { onCopy(it.summary) },
            unread, { onOpen() }, { onDismiss() }, summary,
        ),
    )
}

/** The placeholder of a pin with no activity yet, muted while dimmed and not highlighted by visible. */
@Composable
fun DimmedOverlay(dimmed: Boolean, visible: Boolean, colors: PrineRenColors) {
    Text(tr("detail.status_standby"), Modifier.fillMaxWidth().padding(24.dp), color = if (dimmed && !visible) colors.muted else colors.ink, fontSize = 13.sp)
}

/** A pin's status dot: a circle of the given size in dp, faded while not active. */
@Composable
@JvmName("StatusDot")
fun StatusDot(color: androidx.compose.ui.graphics.Color, active: Boolean, size: Float) {
    Box(Modifier.size(size.dp).background(if (active) color else color.copy(alpha = 0.35f), androidx.compose.foundation.shape.CircleShape))
}

/** The launch intro, under the name ScreenLambda's kind 0 calls it by. */
@Composable
fun ToastHost(onDismiss: () -> Unit) = LaunchIntroOverlay(onDismiss)
