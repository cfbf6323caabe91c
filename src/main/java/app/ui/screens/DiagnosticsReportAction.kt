/*
 * Turns a link diagnostics report and its evaluation into a multi-line text summary and copies it
 * through the clipboard helper, which also receives the result state.
 */
package app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.diag.EvaluatedLinkDiagnosis
import app.diag.LinkDiagReport
import clipboard.ClipboardActions
import ren.onekb.openuu.L10n

class DiagnosticsReportAction(val report: LinkDiagReport, val eval: EvaluatedLinkDiagnosis, val valueState: MutableState<String>, val context: Context, val resultState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Builds the plain-text diagnostics report and copies it.
        val host = valueState.value.ifBlank { report.hostName.orEmpty().ifBlank { report.remoteAddr.orEmpty() } }
        val lines = mutableListOf("=== Tally " + L10n.t("tab.link_diagnostics") + " ===")
        if (host.isNotBlank()) lines.add(host)
        lines.add("[" + eval.overallLevel.label() + "] " + eval.heroTitle)
        lines.add(eval.heroSummary)
        lines.add("${eval.localEnvBadge} | ${eval.remoteEnvBadge}")
        lines.add("")
        // Each evaluated item adds two lines: its category and headline, then an indented
        // explanation.
        eval.items.forEach { item ->
            lines.add("" + item.categoryTitle + "] " + item.headline)
            lines.add("  " + item.plainExplanation)
        }
        // Transport details and measured figures are appended only for a successful report, after
        // a blank separator line.
        if (report.ok) {
            lines.add("")
            lines.add("Mode: " + report.linkMode + " | Proto: " + report.transportProtocol + " | Remote: " + report.remoteAddr)
            val loss = String.format("", report.lossPercent)
            val downlink = String.format("", report.downlinkMbps)
            val builder = StringBuilder("")
            // Round-trip times are written as min/avg/max in ms, so 10, 15 and 30 appear as
            // 10/15/30 ms, followed by the jitter figure.
            builder.append(report.rttMinMs)
            builder.append("/")
            builder.append(report.rttAvgMs)
            builder.append("/")
            builder.append(report.rttMaxMs)
            builder.append(" ms \u00b7 Jitter ")
            builder.append(report.jitterMs)
            builder.append("")
            builder.append(loss)
            builder.append("")
            lines.add(builder.append(downlink).append("").toString())
        }
        // The lines are joined with newlines into one block before copying.
        ClipboardActions.copyText(context, resultState, lines.joinToString("\n"))
    }
}
