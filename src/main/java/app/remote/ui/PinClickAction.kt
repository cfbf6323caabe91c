/*
 * Handles a tap on a candidate window: it hides the picker, then opens the window's existing pin
 * or creates a new one.
 */
package app.remote.ui

import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.OpenUUViewModel
import androidx.compose.runtime.MutableState

internal class PinClickAction(
    private val viewModel: OpenUUViewModel,
    private val candidateWindow: PrineRenCandidateWindow,
    private val visibleFlag: MutableState<Boolean>,
    private val pinsState: MutableState<List<CompanionPinSummary>>,
) : () -> Unit {
    /**
     * 列表里点击一个窗口时调用：先关掉弹层；该窗口已有 pin 则打开其详情页，
     * 否则为该窗口创建单窗口 pin。
     */
    override fun invoke() {
        visibleFlag.value = false
        // Only pins with a non-null windowId equal to the candidate's count as a match. If several
        // match, the first in list order is opened.
        val existing = pinsState.value.firstOrNull {
            it.windowId != null && it.windowId == candidateWindow.windowId
        }
        if (existing != null) {
            viewModel.openPinDetail(existing.id)
        } else {
            viewModel.createSingleWindowPin(candidateWindow.windowId)
        }
    }
}
