/*
 * Builds three pieces of a remote-device screen as one function object, where kind picks which
 * body runs. Kind 0 lays out a row with an alert-count caption and an optional diagnostics button.
 * Kind 1 stacks the settings rows: connection mode, link diagnostics, advanced network and the
 * auto-reconnect toggle. Kind 2 shows one or two dropdown menu items for a bot. Each constructor
 * fixes the kind and maps its arguments onto the shared fields. Every body checks the skip flags
 * first and caches its click handlers in the composer's remembered slots.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import app.ui.common.getPhoneAndroidIcon
import app.ui.effects.PrineRenColors
import app.ui.icons.getHubIcon
import app.ui.screens.ButtonContent2
import app.ui.screens.DiagnosticsAction
import app.ui.screens.ScreenContent
import app.ui.settings.ActionRow
import app.ui.settings.DividerLine
import app.ui.settings.LabeledRow
import app.ui.settings.ToggleRow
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
) : (Any?, Any?, Any?) -> Any? {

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
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // The body is skipped only when the masked flags equal 16 and the composer allows
                // skipping. For example, changed = 16 gives 16 and 17 = 16, so it skips; changed =
                // 17 gives 17, so it recomposes.
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Row layout node holding the alerts caption and its action button.
                    val measurePolicy = rowMeasurePolicy(
                        Arrangement.SpaceBetween,
                        Alignment.CenterVertically,
                        composer,
                        54,
                    )
                    val compositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val modifier = composer.materializeModifier(Modifier.fillMaxWidth())
                    val factory = ComposeUiNode.Constructor
                    // The node is started before any property is set. It is created on first
                    // insertion and reused otherwise, so the Updater calls below target the right
                    // layout node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written to the node only on insertion or when it differs
                    // from the remembered one, which avoids re-applying an unchanged value.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, setCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                    // An empty list still renders the caption, with a count of 0.
                    val alerts = target as List<*>
                    captionText("detail.alerts", alerts.size, composer as M.m_2, 6)
                    // The optional button lives in its own replace group, so showing or hiding it
                    // does not shift the slots of what follows.
                    composer.startReplaceGroup(-1134301823)
                    // The button appears only when expandedState holds true and enabledState holds
                    // a non-null list. A null value in expandedState would fail this cast.
                    if (expandedState.value as Boolean && (enabledState.value as List<*>?) != null) {
                        composer.startReplaceGroup(-1134298482)
                        val model = viewModel as OpenUUViewModel
                        // This uses or rather than ||, so all three changed checks run on every
                        // pass and each keeps its own slot in step.
                        val invalid = composer.changedInstance(alerts) or
                            composer.changedInstance(model) or
                            composer.changed(selectedState)
                        var onClick = composer.rememberedValue()
                        // A new DiagnosticsAction is built on first composition or when the
                        // alerts, model or selectedState instance changes; otherwise the cached
                        // one is reused.
                        if (invalid || onClick === Composer.Empty) {
                            onClick = DiagnosticsAction(alerts, model, selectedState, 1)
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        TextButton(
                            onClick as () -> Unit,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            rememberComposableLambda(1691989641, true, ButtonContent2(palette, 6), composer),
                            composer,
                            805306368,
                            510,
                        )
                    }
                    composer.endReplaceGroup()
                    // endNode closes the row only after the caption and button have been emitted,
                    // so both become its children.
                    composer.endNode()
                }
            }

            1 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The connection-mode row and its divider sit in a replace group, because they
                    // exist only for a non-null device.
                    composer.startReplaceGroup(-1606303734)
                    val device = target as DeviceBookEntry?
                    if (device != null) {
                        val icon = getPhoneAndroidIcon()
                        val title = tr("connection.mode", arrayOf(), composer, 6)
                        val label = device.connectionMode.label
                        composer.startReplaceGroup(-1439263537)
                        // The handler is keyed on the expandedState object, so a different state
                        // instance gets a new StateAction.
                        val invalid = composer.changed(expandedState)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick === Composer.Empty) {
                            onClick = StateAction(expandedState, 24)
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        ActionRow(
                            icon,
                            palette.azure,
                            palette.azureSoft,
                            title,
                            label,
                            palette,
                            onClick as () -> Unit,
                            composer,
                            0,
                        )
                        DividerLine(palette, composer, 0)
                    }
                    composer.endReplaceGroup()
                    // The rows from here on are always emitted, whether or not a device is
                    // present.
                    val speedIcon = getSpeedIcon()
                    val diagnosticsTitle = tr("tab.link_diagnostics", arrayOf(), composer, 6)
                    composer.startReplaceGroup(-1606275452)
                    val diagnosticsInvalid = composer.changed(selectedState)
                    var onDiagnostics = composer.rememberedValue()
                    if (diagnosticsInvalid || onDiagnostics === Composer.Empty) {
                        onDiagnostics = StateAction(selectedState, 25)
                        composer.updateRememberedValue(onDiagnostics)
                    }
                    composer.endReplaceGroup()
                    LabeledRow(
                        speedIcon,
                        palette.azure,
                        palette.azureSoft,
                        diagnosticsTitle,
                        palette,
                        onDiagnostics as () -> Unit,
                        composer,
                        0,
                    )
                    DividerLine(palette, composer, 0)
                    val hubIcon = getHubIcon()
                    val networkTitle = tr("wb.open_advanced_network", arrayOf(), composer, 6)
                    composer.startReplaceGroup(-1606260650)
                    val networkInvalid = composer.changed(expandedState)
                    var onNetwork = composer.rememberedValue()
                    if (networkInvalid || onNetwork === Composer.Empty) {
                        onNetwork = StateAction(expandedState, 26)
                        composer.updateRememberedValue(onNetwork)
                    }
                    composer.endReplaceGroup()
                    ActionRow(
                        hubIcon,
                        palette.azure,
                        palette.azureSoft,
                        networkTitle,
                        "",
                        palette,
                        onNetwork as () -> Unit,
                        composer,
                        24576,
                    )
                    DividerLine(palette, composer, 0)
                    val reconnectIcon = getReconnectIcon()
                    val reconnectTitle = tr("pair.auto_reconnect", arrayOf(), composer, 6)
                    val reconnectSubtitle = tr("connection.reconnect_method", arrayOf(), composer, 6)
                    // Auto-reconnect reads enabledState as a Boolean here, while kind 0 reads its
                    // own enabledState as a list.
                    val checked = enabledState.value as Boolean
                    composer.startReplaceGroup(-1606242507)
                    val model = viewModel as OpenUUViewModel
                    // The toggle callback is rebuilt only when the view model instance changes.
                    val toggleInvalid = composer.changedInstance(model)
                    var onCheckedChange = composer.rememberedValue()
                    if (toggleInvalid || onCheckedChange === Composer.Empty) {
                        onCheckedChange = ViewModelCallback(model, 3)
                        composer.updateRememberedValue(onCheckedChange)
                    }
                    composer.endReplaceGroup()
                    ToggleRow(
                        reconnectIcon,
                        palette.emerald,
                        palette.emeraldSoft,
                        reconnectTitle,
                        reconnectSubtitle,
                        checked,
                        palette,
                        onCheckedChange as (Any?) -> Any?,
                        composer,
                        0,
                    )
                }
            }

            else -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-1703513685)
                    val bot = target as BotLive?
                    if (bot != null && bot.id.isNotEmpty()) {
                        val enabled = selectedState.value as Boolean
                        val text = rememberComposableLambda(1824529144, true, ScreenContent(palette, 20), composer)
                        composer.startReplaceGroup(-1703501790)
                        var onClick = composer.rememberedValue()
                        // There is no change check here: the StatePairAction is created once on
                        // first composition and then reused.
                        if (onClick === Composer.Empty) {
                            onClick = StatePairAction(expandedState, enabledState, 2)
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        DropdownMenuItem(
                            text,
                            onClick as () -> Unit,
                            null,
                            rememberComposableLambda(-2018349253, true, ScreenContent(palette, 21), composer),
                            null,
                            enabled,
                            null,
                            null,
                            null,
                            composer,
                            3126,
                            468,
                        )
                        // A 0.6 dp divider in palette.divider separates the bot-specific item from
                        // the always-present one.
                        HorizontalDivider(null, 0.6.dp, palette.divider, composer, 48, 1)
                    }
                    composer.endReplaceGroup()
                    // Both items take their enabled flag from selectedState, so they are enabled
                    // or disabled together.
                    val enabled = selectedState.value as Boolean
                    val text = rememberComposableLambda(1059766813, true, ScreenContent(palette, 22), composer)
                    composer.startReplaceGroup(-1703482411)
                    var onClick = composer.rememberedValue()
                    if (onClick === Composer.Empty) {
                        // The second item pairs expandedState with the lifeProgress state held in
                        // viewModel. Like the first, it is cached without a change check.
                        onClick = StatePairAction(expandedState, viewModel as MutableState<*>, 3)
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceGroup()
                    DropdownMenuItem(
                        text,
                        onClick as () -> Unit,
                        null,
                        rememberComposableLambda(-1672872416, true, ScreenContent(palette, 23), composer),
                        null,
                        enabled,
                        null,
                        null,
                        null,
                        composer,
                        3126,
                        468,
                    )
                }
            }
        }
        return Unit
    }
}
