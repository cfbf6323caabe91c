/*
 * Runs one of six click actions chosen by kind, casting owner, extra and target to the types that
 * branch needs, so a wrong pairing fails with a ClassCastException only when invoked. The branches
 * copy a proxy help prompt, mark pin timeline items read, switch the video fit mode, save network
 * settings, connect to a discovered peer, or pause and resume a live task. Each branch works
 * through the view model or the clipboard helper.
 */
package app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.diag.EvaluatedLinkDiagnosis
import clipboard.ClipboardActions
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.DiscoveredPeer
import ren.onekb.openuu.L10n
import ren.onekb.openuu.NetworkOperationsSettings
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.VideoFitMode

class DiagnosticsAction(val owner: Any?, val extra: Any?, val target: Any?, val kind: Int) : () -> Unit {
    /**
     * Fixes the argument order for the save branch: the model becomes owner, the status state
     * becomes extra and the draft becomes target, with kind 3.
     */
    constructor(
        model: OpenUUViewModel,
        draft: MutableState<NetworkOperationsSettings>,
        saveResult: MutableState<String>
    ) : this(model, saveResult, draft, 3)

    override fun invoke() {
        when (kind) {
            0 -> {
                val report = owner as EvaluatedLinkDiagnosis
                // A blank proxy badge is replaced by a fixed default label before the template is
                // filled.
                val prompt = L10n.t(
                    "diag.proxy_ai_prompt_tpl",
                    "Android",
                    report.activeProxyBadge.ifBlank { "System Proxy / VPN" },
                    "Tally, Tally.exe",
                    ""
                )
                ClipboardActions.copyText(extra as Context, target as MutableState<String>, prompt)
            }
            1 -> {
                val model = extra as OpenUUViewModel
                val consumedByPin = owner as List<Pair<CompanionPinSummary, PrineRenWatchTimelineItem?>>
                // Pairs are grouped per pin id, so a pin that appears in several pairs still gets
                // exactly one call.
                consumedByPin.groupBy { (pin) -> pin.id }.forEach { (pinId, items) ->
                    val ids = items.mapNotNull { it.second?.id }
                    // When none of a pin's pairs carries a timeline item, the whole pin is marked
                    // read; otherwise only those item ids are, together with the bot id looked up
                    // in the current watch states, which may be null.
                    if (ids.isNotEmpty()) {
                        val watchStates = (target as MutableState<Map<String, PrineRenWatchRuleState>>).value
                        model.markVisibleRead(pinId, watchStates[pinId]?.live?.bot?.id, ids)
                    } else {
                        model.markPinAllRead(pinId)
                    }
                }
            }
            2 -> {
                // The view model is asked to toggle only when the current mode differs from the
                // chosen one, so choosing the already active mode does nothing.
                if ((target as MutableState<VideoFitMode>).value != owner as VideoFitMode) {
                    (extra as OpenUUViewModel).toggleVideoFitMode()
                }
            }
            3 -> {
                val draft = target as MutableState<NetworkOperationsSettings>
                // Result 0 maps to the saved key, -3 to the invalid key and any other code to the
                // failure key; the key itself, not translated text, is stored in the status state.
                val status = when ((owner as OpenUUViewModel).saveNetworkOperations(draft.value)) {
                    0 -> "ops.network.saved"
                    -3 -> "ops.network.invalid"
                    else -> "ops.network.save_failed"
                }
                (extra as MutableState<String>).value = status
            }
            4 -> {
                val model = owner as OpenUUViewModel
                val activePeer = extra as DiscoveredPeer
                // Surrounding spaces are trimmed from the typed id before connecting.
                val targetDeviceId = (target as MutableState<String>).value.trim()
                model.connectToDiscoveredPeer(activePeer, targetDeviceId)
            }
            else -> {
                val model = owner as OpenUUViewModel
                val id = extra as CompanionPinSummary
                val task = target as BotLive
                // A paused task is sent the resume action and a running one the pause action,
                // addressed by the pin id and the task id.
                model.updateLiveTask(
                    id.id,
                    if (task.paused) "botResume" else "botPause",
                    task.id,
                )
            }
        }
    }
}
