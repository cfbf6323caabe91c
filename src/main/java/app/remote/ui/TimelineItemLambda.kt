/*
 * Renders one row of a lazy timeline list. An instance holds the list, the unread ids, the theme,
 * the summary and the shared mutable states, and its invoke receives an item index. Items of kind
 * user render as a section title. Every other item renders as a card whose copy, open, dismiss and
 * toggle callbacks are remembered action objects, so they are reused across recompositions until
 * their keys change.
 */
package app.remote.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import app.pinwatch.ui.SectionTitle
import app.pinwatch.ui.TimelineItemCard
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.OpenUUViewModel

class TimelineItemLambda(
    val timelineItems: List<PrineRenWatchTimelineItem>,
    val unreadIds: Set<String>,
    val colors: PrineRenColors,
    val pinSummary: CompanionPinSummary,
    val botLive: BotLive?,
    val appContext: Context,
    val viewModel: OpenUUViewModel,
    val toastMessage: String,
    val actionsState: MutableState<Boolean>,
    val selectedId: MutableState<String?>,
    val swipeState: MutableState<Boolean>,
    val pendingState: MutableState<out List<*>?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within timelineItems, or the lookup throws.
        val item = timelineItems[index]
        // An item counts as unread if its id is in unreadIds or its own flag is true; a null flag
        // counts as false.
        val unread = unreadIds.contains(item.id) || item.unread == true
        val selected = selectedId.value == item.id

        if (item.kind == "user") {
            SectionTitle(item.headline, item.summary, item.timeText, colors)
        } else {
            // A blank bot name falls back to the app name
            val sourceName = botLive?.name?.takeIf { it.isNotBlank() } ?: pinSummary.appName
            TimelineItemCard(
                item = item,
                summary = pinSummary,
                sourceName = sourceName,
                unread = unread,
                selected = selected,
                showSwipeRemovePrompt = unread && swipeState.value && (pendingState.value != null),
                theme = colors,
                onCopy = remember(appContext, viewModel, toastMessage) { CopyTextAction(appContext, viewModel, toastMessage) },
                onOpen = remember(viewModel, pinSummary, item) { WatchMarkReadAction(viewModel, pinSummary, item, 0) },
                onDismiss = remember(viewModel, pinSummary, item) { WatchMarkReadAction(viewModel, pinSummary, item, 1) },
                onToggleActions = remember(actionsState) { { shown: Any? -> actionsState.value = shown as Boolean } }
            )
        }
    }
}
