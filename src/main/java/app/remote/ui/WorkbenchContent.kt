/*
 * The contents the workbench (workbenchScreen and HomeTabContent) hands to its cards, sheet and
 * dialogs: the watch page's list, a pin's thumbnail card body, the candidate window sheet, the
 * separator and pin action bodies, the dialogs' buttons and texts, and the order of the watch list.
 * Each is composable content in the function form the decompiled callers pass on.
 */
package app.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemotePinThumbnail
import app.ui.effects.PrineRenColors
import app.ui.screens.PanelContentLambda
import app.ui.screens.ScreenContent
import app.ui.screens.ViewModelAction
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.FollowStatus
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.RemoteAppSummary
import ren.onekb.openuu.tr

@Suppress("UNCHECKED_CAST")
private fun lowered(content: @Composable () -> Unit) = content as Any as Function2<Composer, Int, Unit>

@Suppress("UNCHECKED_CAST")
private fun loweredRow(content: @Composable RowScope.() -> Unit) = content as Any as ComposableLambda

/**
 * The watch page's list: the latest watch alert (a tap opens its entry), the watched pins (in the
 * workbench's order) as thumbnail cards, then the bots the host lets this phone follow, each with
 * its state and a request button, then the other saved computers (a tap asks whether to switch to
 * one); an empty message when nothing is watched.
 */
class WatchPinListContent(
    private val pins: List<CompanionPinSummary>,
    private val follows: List<FollowStatus>,
    private val sortedPins: List<CompanionPinSummary>,
    private val deviceBook: State<List<DeviceBookEntry>>,
    private val viewModel: OpenUUViewModel,
    private val searchQuery: State<String>,
    private val hostPrompt: MutableState<String?>,
    private val watchRules: State<Map<String, PrineRenWatchRuleState>>,
    private val allowControl: State<Boolean>,
    private val followsState: State<List<FollowStatus>?>,
    private val colors: PrineRenColors,
    private val remoteApps: State<List<RemoteAppSummary>>,
    private val selectedTab: MutableState<WorkbenchTab>,
    private val thumbnails: State<Map<String, RemotePinThumbnail>>,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        scope.item("in_app_alert") {
            val alert = viewModel.inAppWatchAlert.collectAsState().value ?: return@item
            Surface(
                onClick = { viewModel.dismissInAppWatchAlert(); viewModel.openPinDetail(alert.pinId, entryId = alert.alertId) },
                shape = RoundedCornerShape(14.dp), color = colors.dangerSoft, border = BorderStroke(1.dp, colors.danger.copy(alpha = 0.4f)),
            ) {
                Column(Modifier.fillMaxWidth().padding(12.dp)) {
                    Text(alert.appName + " · " + alert.headline, color = colors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(alert.summary, color = colors.muted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        if (sortedPins.isEmpty()) {
            scope.item("empty_pins") { StateTextContent(0, colors, searchQuery.value.isNotBlank())() }
        }
        scope.items(sortedPins.size, { sortedPins[it].id }) { index ->
            PinComposableLambda(
                colors, remoteApps as MutableState<List<RemoteAppSummary>>, thumbnails as MutableState<Map<String, RemotePinThumbnail>>,
                watchRules as MutableState<Map<String, PrineRenWatchRuleState>>, sortedPins, viewModel,
            )(this, index)
        }
        scope.items(follows.size, { "follow:" + follows[it].id }) { index ->
            val follow = follows[index]
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(follow.appName + " · " + follow.template, Modifier.weight(1f), color = colors.ink, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                PanelContentLambda(colors, follow, 1)()
                if (follow.canRequest && allowControl.value) {
                    TextButton(onClick = { viewModel.follow("request", null, follow.id, "") }) { Text(tr("follow.request")) }
                }
            }
        }
        // The other saved computers (the connected one's entry is the last connected device): a tap asks whether to
        // switch to that one (the workbench's device dialog).
        val others = deviceBook.value.filter { it.id != viewModel.prefs.getString("last_connected_device_id", "") }
        scope.items(others.size, { "device:" + others[it].id }) { index ->
            TextButton(onClick = ViewModelAction(others[index], 13, hostPrompt) as () -> Unit) { DeviceTitleContent(others[index], 1).invoke(currentComposer, 0) }
        }
    }
}

/**
 * A pin's thumbnail card body: the host's snapshot (or the app's avatar), the title with the
 * unread count, the detail line and the status chip with the last time. The tints are packed
 * colours; onLongClick is the card's open-remote button.
 */
class PinThumbnailContent(
    private val colors: PrineRenColors,
    private val onLongClick: () -> Unit,
    private val snapshot: f0.D_2?,
    private val summary: CompanionPinSummary,
    private val iconBase64: String,
    private val title: String,
    private val highlightTint: Long,
    private val unreadCount: Int,
    private val hasUnread: Boolean,
    private val detail: String,
    private val timeText: String,
    private val inactiveTint: Long,
    private val statusLabel: String,
    private val pausedColor: Long,
) : @Composable () -> Unit {
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val image = snapshot as ImageBitmap?
            if (image != null) {
                Image(image, title, Modifier.fillMaxWidth().aspectRatio(summary.aspectRatio.toFloat()), contentScale = ContentScale.Crop)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                appAvatar(summary.iconBase64 ?: iconBase64, title, 28f, currentComposer as M.m_2, 0)
                Column(Modifier.weight(1f)) {
                    Text(title, color = colors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(detail, color = colors.muted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                if (hasUnread) {
                    Text(
                        unreadCount.toString(), Modifier.background(Color(highlightTint.toULong()), RoundedCornerShape(999.dp)).padding(horizontal = 7.dp, vertical = 2.dp),
                        color = colors.onAccent, fontSize = 11.sp,
                    )
                }
                IconButton(onClick = onLongClick) { Icon(app.pinwatch.ui.getDesktopMacIcon(), tr("detail.enter_remote"), tint = colors.accent) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    statusLabel, Modifier.background(Color(inactiveTint.toULong()), RoundedCornerShape(999.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
                    color = Color(pausedColor.toULong()), fontSize = 11.sp,
                )
                Text(timeText, Modifier.weight(1f).padding(start = 8.dp), color = colors.muted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * The candidate window sheet: its title, the filter field, a progress bar while the host lists its
 * windows, and one card per app (with its window count); a tap pins the window or opens its pin.
 */
class CandidateSheetContent(
    private val colors: PrineRenColors,
    private val query: MutableState<String>,
    private val groups: List<Pair<PrineRenCandidateWindow, Int>>,
    private val remoteApps: State<List<RemoteAppSummary>>,
    private val allowControl: State<Boolean>,
    private val show: MutableState<Boolean>,
    private val watchedPins: State<List<CompanionPinSummary>>,
    private val viewModel: OpenUUViewModel,
    private val loading: State<Boolean>,
    private val candidates: State<List<PrineRenCandidateWindow>>,
) : @Composable (ColumnScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    @NonRestartableComposable
    override fun invoke(scope: ColumnScope) {
        val forcePinned = remember { mutableStateOf(false) }
        Column(Modifier.padding(horizontal = 16.dp).heightIn(min = 240.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(tr("candidates.title"), color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text(tr("home.search_host_windows")) })
            if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = colors.accent)
            if (!loading.value && groups.isEmpty()) Text(tr(if (candidates.value.isEmpty()) "candidates.empty" else "home.empty_search"), color = colors.muted, fontSize = 13.sp)
            LazyVerticalGrid(GridCells.Adaptive(104.dp), Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                items(groups.size) { index ->
                    CandidateWindowComposableLambda(
                        groups, show, watchedPins as MutableState<*>, viewModel, remoteApps as MutableState<List<RemoteAppSummary>>, forcePinned,
                    )(this, index)
                }
            }
        }
    }
}

/** The separator of a keyword field: a line in the accent while enabled, else in the outline. */
class SeparatorContent(private val kind: Int, private val colors: PrineRenColors, private val enabled: Boolean) : @Composable () -> Unit {
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        HorizontalDivider(Modifier.padding(horizontal = 12.dp), thickness = 1.dp, color = if (enabled) colors.accent else colors.outline)
    }
}

/** The pin action row's body: a pin icon and the windows label (the pins label without detail). */
class PinActionContent(private val enabled: Boolean, private val colors: PrineRenColors, private val onClick: () -> Unit) : @Composable () -> Unit {
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        TextButton(onClick = onClick, Modifier.fillMaxWidth()) {
            Icon(Icons.Rounded.PushPin, null, tint = colors.accent)
            Text(tr(if (enabled) "workspace.windows" else "wb.tab_pins"), Modifier.padding(start = 8.dp), color = colors.ink)
        }
    }
}

/**
 * Three small contents, by constructor: the device dialog's confirm button (switch to that
 * computer: RemoteAppDeviceCardContent), the disconnect dialog's confirm button, and the search field's clear button.
 */
class ScreenContentLambda private constructor(private val kind: Int, private val a: Any?, private val b: Any?, private val c: Any?) : @Composable () -> Unit {
    constructor(model: OpenUUViewModel, entry: DeviceBookEntry, prompt: MutableState<String?>, kind: Int) : this(kind, model, entry, prompt)
    constructor(colors: PrineRenColors, confirm: MutableState<Boolean>, model: OpenUUViewModel) : this(1, colors, confirm, model)
    constructor(query: String, onChange: (String) -> Unit, colors: PrineRenColors, kind: Int) : this(kind, query, onChange, colors)

    @Suppress("UNCHECKED_CAST")
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        when (kind) {
            0 -> RemoteAppDeviceCardContent(a as OpenUUViewModel, b as DeviceBookEntry, c as MutableState<Boolean>)
            1 -> TextButton(onClick = {
                (b as MutableState<Boolean>).value = false
                (c as OpenUUViewModel).disconnect()
            }) { Text(tr("btn.disconnect"), color = (a as PrineRenColors).danger) }
            else -> if ((a as String).isNotEmpty()) {
                IconButton(onClick = { (b as (String) -> Unit)("") }) { ScreenContent(c as PrineRenColors, 11)() }
            }
        }
    }
}

/** The disconnect dialog's dismiss button, which closes the dialog. */
class ConfirmDismissContent(private val kind: Int, private val colors: PrineRenColors, private val confirm: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        TextButton(onClick = { confirm.value = false }) { Text(tr("btn.cancel"), color = colors.ink) }
    }
}

/** Fixed dialog texts and button contents of the workbench, in the function form its calls take. */
object ThemeLambdas {
    @JvmField val b = loweredRow { Text(tr("btn.cancel")) }
    @JvmField val deviceDialogText = lowered { Text(tr("workspace.switch_host")) }
    @JvmField val confirmDialogTitle = lowered { Text(tr("btn.disconnect")) }
    @JvmField val confirmDialogText = lowered { Text(tr("wb.disconnect_confirm")) }
    @JvmField val trailingButtonIcon = lowered { Icon(Icons.Rounded.PushPin, tr("candidates.title"), Modifier.padding(8.dp)) }
}

/**
 * The order of the watch list. Kind 0 puts pins with unread entries (or a live bot's pending
 * events) first, then watched ones; kind 1 keeps that order and falls back to the list position.
 */
class PinnedSummaryComparator(private val kind: Int, private val arg: Any) : Comparator<IndexedValue<CompanionPinSummary>> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: IndexedValue<CompanionPinSummary>, b: IndexedValue<CompanionPinSummary>): Int {
        if (kind == 1) {
            val first = (arg as Comparator<IndexedValue<CompanionPinSummary>>).compare(a, b)
            return if (first != 0) first else a.index.compareTo(b.index)
        }
        val rules = (arg as State<Map<String, PrineRenWatchRuleState>>).value
        fun rank(pin: CompanionPinSummary): Int {
            val pending = rules[pin.id]?.live?.bot?.pending.orEmpty()
            return when {
                pin.unreadAlertCount > 0 || pending.isNotEmpty() -> 0
                pin.isWatching -> 1
                else -> 2
            }
        }
        return rank(a.value).compareTo(rank(b.value))
    }
}

/** The backdrop of the workbench: the canvas of the theme, dark or light. */
@Composable
fun StatusIndicator(modifier: Modifier, isDark: Boolean) {
    Box(modifier.background((if (isDark) PrineRenColors.Dark else PrineRenColors.Light).canvas))
}

/** The alert count badge of a grouped alert card. */
class PinBadgeContent(private val kind: Int, private val color: Color, private val alerts: GroupedAlertItem) {
    @Composable
    operator fun invoke() {
        Text(alerts.count.toString(), Modifier.padding(horizontal = 7.dp, vertical = 2.dp), color = color, fontSize = 11.sp)
    }
}

/** Fixed button contents of the alert cards. */
object ContentSlots {
    val seeAllAction: @Composable () -> Unit = {
        Text(tr("detail.alerts"), Modifier.padding(horizontal = 10.dp, vertical = 4.dp), fontSize = 12.sp)
    }
    /** The empty watch page's action (HomeEmptyContent): pin a window. */
    val emptyWatchAction: @Composable () -> Unit = {
        Text(tr("candidates.title"), Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/** The switches of the device status card, checked in the given colour. */
@Composable
fun switchColors(color: Color) = SwitchDefaults.colors(checkedTrackColor = color)
