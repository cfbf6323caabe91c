/*
 * Fills a lazy list for one pin in a fixed order. An optional hero item and an optional start item
 * come first, then a header when the timeline has entries, then a bot-result or empty-state item
 * when it has none, and finally one row per timeline entry. The class is itself the LazyListScope
 * builder lambda, so the caller hands it to a lazy list. Every state, callback and context it
 * needs travels through its fields into the per-item content objects.
 */
package app.remote.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import androidx.compose.runtime.currentComposer
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel
import app.ui.effects.PrineRenColors

class PinListContent(
    val showHero: Boolean,
    val pin: CompanionPinSummary,
    val startAction: String?,
    val timeline: List<*>,
    val botLive: BotLive?,
    val viewModel: OpenUUViewModel,
    val heroFlag: Boolean,
    val compact: Boolean,
    val colors: PrineRenColors,
    val selectedState: MutableState<*>,
    val expandedState: MutableState<*>,
    val startState: MutableState<*>,
    val showEmpty: Boolean,
    val selectedIds: Set<*>,
    val context: Context,
    val toastMessage: String,
    val pendingState: MutableState<*>,
    val menuState: MutableState<*>,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(list: LazyListScope) {
        // These locals are captured by the item lambdas below, so each item closes over the same
        // values instead of re-reading the fields.
        val summary = pin
        val colors = colors
        val selected = selectedState
        val expanded = expandedState
        val live = botLive
        if (showHero) {
            // The hero and start keys embed the pin id, so they differ per pin. The other single
            // items use fixed keys, so each of them may appear only once in a list.
            val key = "hero:" + summary.id
            list.item(key) {
                BotItemContent(viewModel, summary, live, heroFlag, compact, colors, selected as MutableState<Boolean>, expanded as MutableState<String?>)
            }
        }

        startAction?.let { action ->
            val key = "start:" + summary.id
            list.item(key) {
                PinSettingsContent(summary, colors, action, viewModel, startState as MutableState<Any?>)(this)
            }
        }

        if (timeline.isNotEmpty()) {
            list.item("timeline_hdr") {
                RulesHeaderItem(timeline, colors, compact, showHero, viewModel, summary)(this)
            }
        }

        // For example, an empty timeline with a non-empty live result yields bot_result. With no
        // live result and startAction null it yields empty_activity. With startAction set, neither
        // item appears.
        if (timeline.isEmpty() && live != null && live.result.isNotEmpty()) {
            list.item("bot_result") {
                decompiled(BotResultContent(live, colors, 5))()
            }
        } else if (timeline.isEmpty()) {
            val result = live?.result
            if (result.isNullOrEmpty() && startAction == null) {
                list.item("empty_activity") {
                    WorkspaceStatusItem(showEmpty, colors, selected)(this, currentComposer, 0)
                }
            }
        }
        // Rows are created lazily: a count of 0 adds nothing, and the index selects the entry
        // inside TimelineItemLambda.
        list.items(
            count = timeline.size,
            key = { (timeline[it] as PrineRenWatchTimelineItem).id },
            contentType = IndexedListAccessor(timeline, 2),
        ) { index ->
            TimelineItemLambda(
                timeline as List<PrineRenWatchTimelineItem>,
                selectedIds as Set<String>,
                colors,
                summary,
                live,
                context,
                viewModel,
                toastMessage,
                pendingState as MutableState<Boolean>,
                expanded as MutableState<String?>,
                selected as MutableState<Boolean>,
                menuState as MutableState<List<*>?>,
            )(this, index)
        }
    }
}
