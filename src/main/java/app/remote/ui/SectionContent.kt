/*
 * Builds three pieces of a remote-device screen as one function object, where kind picks which
 * body runs. Kind 0 lays out a row with an alert-count caption and an optional diagnostics button.
 * Kind 1 stacks the settings rows: connection mode, link diagnostics, advanced network and the
 * auto-reconnect toggle. Kind 2 shows one or two dropdown menu items for a bot. Each constructor
 * fixes the kind and maps its arguments onto the shared fields. Every body remembers its click
 * handlers.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.remote.ui.PairingActionHandler as ViewModelCallback
import app.remote.ui.StateUpdateAction as StateAction
import app.remote.ui.ToggleStateAction as StatePairAction
import app.ui.common.getPhoneAndroidIcon
import app.ui.effects.PrineRenColors
import app.ui.main.hubIcon as getHubIcon
import app.ui.screens.ButtonContent2
import app.ui.screens.DiagnosticsAction
import app.ui.screens.ScreenContent
import app.ui.components.ActionRow
import app.ui.components.DividerLine
import app.ui.components.SimpleActionRow as LabeledRow
import app.ui.components.ToggleRow
import app.ui.settings.getReconnectIcon
import app.ui.settings.getSpeedIcon
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

/**
 * The same fields carry different things per kind. For example, viewModel holds an OpenUUViewModel
 * for kinds 0 and 1 but the lifeProgress state for kind 2, and target holds a list, a
 * DeviceBookEntry or a BotLive.
 */
class SectionContent private constructor(
    val kind: Int,
    val target: Any?,
    val viewModel: Any?,
    val selectedState: MutableState<*>,
    val expandedState: MutableState<*>,
    val enabledState: MutableState<*>,
    val palette: PrineRenColors,
) : @Composable () -> Unit {

    /**
     * The parameter order (bot first) selects kind 2. lifeProgress is stored in viewModel and
     * later cast back to a MutableState when the second menu item is built.
     */
    constructor(
        bot: BotLive?,
        palette: PrineRenColors,
        detailVisible: MutableState<*>,
        codePadVisible: MutableState<*>,
        pairScanVisible: MutableState<*>,
        lifeProgress: MutableState<*>,
    ) : this(
        kind = 2,
        target = bot,
        viewModel = lifeProgress,
        selectedState = detailVisible,
        expandedState = codePadVisible,
        enabledState = pairScanVisible,
        palette = palette,
    )

    /**
     * The order starting with palette selects kind 0, and the alerts list is kept in target for
     * the caption count and the diagnostics action.
     */
    constructor(
        palette: PrineRenColors,
        detailVisible: MutableState<*>,
        codePadVisible: MutableState<*>,
        pairScanVisible: MutableState<*>,
        alerts: List<*>,
        viewModel: OpenUUViewModel,
    ) : this(
        kind = 0,
        target = alerts,
        viewModel = viewModel,
        selectedState = detailVisible,
        expandedState = codePadVisible,
        enabledState = pairScanVisible,
        palette = palette,
    )

    /**
     * The order starting with entry selects kind 1. The entry may be null, which only hides the
     * connection-mode row.
     */
    constructor(
        entry: DeviceBookEntry?,
        palette: PrineRenColors,
        detailVisible: MutableState<*>,
        codePadVisible: MutableState<*>,
        viewModel: OpenUUViewModel,
        pairScanVisible: MutableState<*>,
    ) : this(
        kind = 1,
        target = entry,
        viewModel = viewModel,
        selectedState = detailVisible,
        expandedState = codePadVisible,
        enabledState = pairScanVisible,
        palette = palette,
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> {
                // Row holding the alerts caption and its action button.
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    // An empty list still renders the caption, with a count of 0.
                    val alerts = target as List<*>
                    captionText("detail.alerts", alerts.size, currentComposer as M.m_2, 6)
                    // The button appears only when expandedState holds true and enabledState holds
                    // a non-null list. A null value in expandedState would fail this cast.
                    if (expandedState.value as Boolean && (enabledState.value as List<*>?) != null) {
                        val model = viewModel as OpenUUViewModel
                        // A new DiagnosticsAction is built on first composition or when the
                        // alerts, model or selectedState instance changes; otherwise the cached
                        // one is reused.
                        val onClick = remember(alerts, model, selectedState) {
                            DiagnosticsAction(alerts, model, selectedState, 1)
                        }
                        TextButton(onClick, content = ButtonContent2(palette, 6))
                    }
                }
            }

            1 -> {
                // The connection-mode row and its divider exist only for a non-null device.
                val device = target as DeviceBookEntry?
                if (device != null) {
                    val icon = getPhoneAndroidIcon()
                    val title = tr("connection.mode")
                    val label = device.connectionMode.label
                    // The handler is keyed on the expandedState object, so a different state
                    // instance gets a new StateAction.
                    val onClick = remember(expandedState) { StateAction(expandedState as M.f0_2<Any?>, 24) }
                    ActionRow(icon, palette.azure, palette.azureSoft, title, label, palette, onClick as () -> Unit)
                    DividerLine(palette)
                }
                // The rows from here on are always emitted, whether or not a device is
                // present.
                val speedIcon = getSpeedIcon()
                val diagnosticsTitle = tr("tab.link_diagnostics")
                val onDiagnostics = remember(selectedState) { StateAction(selectedState as M.f0_2<Any?>, 25) }
                LabeledRow(speedIcon, palette.azure, palette.azureSoft, diagnosticsTitle, palette, onDiagnostics as () -> Unit)
                DividerLine(palette)
                val hubIcon = getHubIcon
                val networkTitle = tr("wb.open_advanced_network")
                val onNetwork = remember(expandedState) { StateAction(expandedState as M.f0_2<Any?>, 26) }
                ActionRow(hubIcon, palette.azure, palette.azureSoft, networkTitle, "", palette, onNetwork as () -> Unit)
                DividerLine(palette)
                val reconnectIcon = getReconnectIcon()
                val reconnectTitle = tr("pair.auto_reconnect")
                val reconnectSubtitle = tr("connection.reconnect_method")
                // Auto-reconnect reads enabledState as a Boolean here, while kind 0 reads its
                // own enabledState as a list.
                val checked = enabledState.value as Boolean
                val model = viewModel as OpenUUViewModel
                // The toggle callback is rebuilt only when the view model instance changes.
                val onCheckedChange = remember(model) { ViewModelCallback(model, 3) }
                ToggleRow(
                    reconnectIcon,
                    palette.emerald,
                    palette.emeraldSoft,
                    reconnectTitle,
                    reconnectSubtitle,
                    checked,
                    palette,
                    onCheckedChange,
                )
            }

            else -> {
                val bot = target as BotLive?
                if (bot != null && bot.id.isNotEmpty()) {
                    val enabled = selectedState.value as Boolean
                    // There is no change check here: the StatePairAction is created once on
                    // first composition and then reused.
                    val onClick = remember { StatePairAction(expandedState as M.f0_2<Any?>, enabledState as M.f0_2<Any?>, 2) }
                    DropdownMenuItem(ScreenContent(palette, 20), onClick as () -> Unit, leadingIcon = ScreenContent(palette, 21), enabled = enabled)
                    // A 0.6 dp divider in palette.divider separates the bot-specific item from
                    // the always-present one.
                    HorizontalDivider(thickness = 0.6.dp, color = palette.divider)
                }
                // Both items take their enabled flag from selectedState, so they are enabled
                // or disabled together.
                val enabled = selectedState.value as Boolean
                // The second item pairs expandedState with the lifeProgress state held in
                // viewModel. Like the first, it is cached without a change check.
                val onClick = remember { StatePairAction(expandedState as M.f0_2<Any?>, viewModel as M.f0_2<Any?>, 3) }
                DropdownMenuItem(ScreenContent(palette, 22), onClick as () -> Unit, leadingIcon = ScreenContent(palette, 23), enabled = enabled)
            }
        }
    }
}
