/*
 * Finishes a link diagnosis by logging a summary, with the error sanitized against the current
 * target and pin. It then clears that target, pin, running flag and progress text. The report and
 * evaluation are published only when a report exists, so a null report keeps earlier results.
 */
package ren.onekb.openuu

import app.diag.EvaluatedLinkDiagnosis
import app.diag.LinkDiagReport
import support.redactSecrets

internal fun OpenUUViewModel.applyDiagResult(rep: LinkDiagReport?, eval: EvaluatedLinkDiagnosis) {
    rep?.let {
        connectionDebugLog.recordMessage(
            "诊断结果 ok=${it.ok} route=${it.linkMode} candidates=${it.candidatePathsCount} rtt=${it.rttAvgMs}ms " +
                redactSecrets(it.error, diagnosticTarget, diagnosticPin))
    }
    // Cleared only after logging, because sanitize receives these values.
    diagnosticTarget = ""
    diagnosticPin = ""
    _diagIsRunning.value = false
    _diagProgressText.value = ""
    if (rep != null) {
        _diagReport.value = rep
        _diagEvaluated.value = eval
    }
}
