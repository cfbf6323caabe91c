/*
 * Click action that opens a watched pin remote in one of two modes, chosen by the constructor.
 * Kind 0 holds a CompanionPinSummary: it resets the three state holders through resetState, then
 * opens that pin. Kind 1 holds a GroupedAlertItem: when visible and the read-state list is loaded,
 * it marks its rows read, key by key. It then opens the group's primary pin at its latest entry
 * id, which may be null.
 */
package app.ui.screens

import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.remote.ui.FPS_PATTERN
import app.remote.ui.GroupedAlertItem
import app.ui.screens.PinCarouselContent.Companion.resetState
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.OpenUUViewModel

class WatchedPinAction private constructor(
    private val kind: Int,
    private val target: Any,
    private val viewModel: OpenUUViewModel,
    private val visibleFlow: MutableState<Boolean>,
    private val readStateFlow: MutableState<List<*>?>,
    private val ruleFlow: MutableState<Map<String, PrineRenWatchRuleState>>,
) : () -> Unit {
    constructor(
        group: GroupedAlertItem,
        viewModel: OpenUUViewModel,
        visibleFlow: MutableState<Boolean>,
        readStateFlow: MutableState<List<*>?>,
        ruleFlow: MutableState<Map<String, PrineRenWatchRuleState>>,
    ) : this(1, group, viewModel, visibleFlow, readStateFlow, ruleFlow)

    constructor(
        viewModel: OpenUUViewModel,
        pin: CompanionPinSummary,
        visibleFlow: MutableState<Boolean>,
        readStateFlow: MutableState<List<*>?>,
        ruleFlow: MutableState<Map<String, PrineRenWatchRuleState>>,
    ) : this(0, pin, viewModel, visibleFlow, readStateFlow, ruleFlow)

    override fun invoke() {
        when (kind) {
            0 -> {
                resetState(visibleFlow, readStateFlow, ruleFlow)
                viewModel.openWatchedPinRemote(target as CompanionPinSummary)
            }
            else -> {
                val pins = FPS_PATTERN
                // If the flag is false or the read-state list is null, marking is skipped, but the
                // pin below is still opened.
                if (visibleFlow.value && readStateFlow.value != null) {
                    val group = target as GroupedAlertItem
                    // Rows are grouped by their first element's id. For example, rows (A,x),
                    // (A,null) and (B,null) give A→[x], marked with A's rule bot id or null, and
                    // B→[], marked all read.
                    group.rows.groupBy { it.first.id }.forEach { item ->
                        val ids = item.value.mapNotNull { it.second?.id }
                        if (ids.isNotEmpty()) {
                            viewModel.markVisibleRead(
                                item.key,
                                ruleFlow.value[item.key]?.live?.bot?.id,
                                ids,
                            )
                        } else {
                            viewModel.markPinAllRead(item.key)
                        }
                    }
                }
                viewModel.openWatchedPinRemote((target as GroupedAlertItem).primaryPin, (target as GroupedAlertItem).latestEntry?.id)
            }
        }
    }
}
