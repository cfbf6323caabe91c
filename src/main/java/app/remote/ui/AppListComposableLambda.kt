/*
 * Renders one grouped-alert row of a lazy list. It casts the candidate at the index, finds the
 * icon by the primary pin's bundle id, and gives the card remembered actions for opening, watching
 * and marking read, which share the watching, watchRules and pinnedFlags state holders.
 */
package app.remote.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import app.ui.effects.PrineRenColors
import app.ui.screens.WatchedPinAction
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary

class AppListComposableLambda(private val candidates: ArrayList<*>,
               private val onPin: PrineRenColors,
               private val viewModel: OpenUUViewModel,
               private val watching: MutableState<Boolean>,
               private val watchRules: MutableState<List<ren.onekb.openuu.PrineRenWatchRuleState>?>,
               private val pinnedFlags: MutableState<Map<String, Boolean>>,
               private val remoteApps: MutableState<List<RemoteAppSummary>>,) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = candidates[index] as GroupedAlertItem
        val app = remoteApps.value.firstOrNull { it.bundleId == item.primaryPin.bundleID }
        val iconPngBase64 = app?.iconPngB64
        // Rules count as active only while watching is true and the rule list is loaded; watching
        // true with a null list gives false.
        val watchRuleActive = watching.value && watchRules.value != null
        // Remembered so the card gets the same lambda across recompositions until item or
        // viewModel changes.
        val onOpen = remember(viewModel, item) {
            { viewModel.openPinDetail(pinId = item.primaryPin.id, entryId = item.latestEntry?.id) }
        }
        val onWatch = remember(
            watching, watchRules, item, viewModel, pinnedFlags,
        ) {
            WatchedPinAction(item, viewModel, watching, watchRules as MutableState<List<*>?>, pinnedFlags as MutableState<Map<String, ren.onekb.openuu.PrineRenWatchRuleState>>)
        }
        val onRead = remember(item, viewModel, pinnedFlags) {
            WatchMarkReadAction(item, viewModel, pinnedFlags as M.f0_2<*>)
        }
        pinCard(
            item,
            iconPngBase64.orEmpty(),
            watchRuleActive,
            onPin,
            onOpen,
            onWatch,
            onRead as () -> Unit,
            currentComposer as M.m_2,
            0,
        )
    }


}
