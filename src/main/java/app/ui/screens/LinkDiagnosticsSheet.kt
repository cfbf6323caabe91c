/*
 * Builds the link-diagnostics sheet content: a header, then either a compact start/cancel row or a
 * full form with a connection-mode selector, host field and tailnet field, then a progress line.
 * Once a probe report and its evaluation both exist, it also shows color-coded results with copy
 * and settings actions. All editable values live in MutableState objects owned by the caller, so
 * the sheet only reads and writes them and reports actions through callbacks. Clipboard copies go
 * through copyDiagnostics, which writes a confirmation into outputState. That text then replaces
 * the copy-report button label until the settings button clears it.
 */
package app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import app.remote.ui.ConditionalDismissAction
import app.remote.ui.DispatchLambda2
import app.remote.ui.LaunchPickerAction
import app.remote.ui.RemoteAppHubActions
import app.remote.ui.ViewModelActions
import app.remote.ui.WriteTextToUriAction
import app.ui.effects.ThemeContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ren.onekb.openuu.OpenUUViewModel
import app.diag.EvaluatedLinkDiagnosis
import app.diag.LinkDiagReport
import app.remote.ui.ConnectionModeSelector
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.L10n

/**
 * Renders the sheet as one scrolling column. compact selects the short layout, and busy disables
 * inputs and shows cancel buttons and a spinner. connectionMode and host are the values the mode
 * selector restores when the user switches back to that mode. Result sections appear only when
 * probeResult and summary are both non-null.
 */
@Composable
internal fun LinkDiagnosticsSheet(
    palette: PrineRenColors,
    compact: Boolean,
    busy: Boolean,
    modeState: MutableState<ConnectionMode>,
    hostState: MutableState<String>,
    connectionMode: ConnectionMode,
    host: String,
    probeResult: LinkDiagReport?,
    summary: EvaluatedLinkDiagnosis?,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    tailnetState: MutableState<String>,
    onClose: (String, String, ConnectionMode) -> Unit,
    hint: String,
    context: Context,
    outputState: MutableState<String>,
) {
    // navigationBarsPadding keeps the last buttons above the system navigation bar. verticalScroll
    // lets the full form plus many check rows overflow the sheet height, and the 28dp bottom
    // padding leaves room after the last row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            L10n.t("tab.link_diagnostics"),
            color = palette.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The compact layout always shows the generic probe description. The full layout switches
        // to the Tailscale text only while the selector holds TAILSCALE, so changing mode updates
        // this line on the next recomposition.
        Text(
            text = if (compact) {
                L10n.t("diag.mode_probe_desc")
            } else {
                if (modeState.value == ConnectionMode.TAILSCALE) {
                    L10n.t("connection.diag_tailscale")
                } else {
                    L10n.t("diag.mode_probe_desc")
                }
            },
            color = palette.muted,
            fontSize = 12.sp,
        )
        if (compact) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // In compact mode the primary button calls onDismiss and reads start until a
                // report exists, then rerun. It is disabled while busy, so the only action during
                // a run is the cancel button, which calls onRetry.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = palette.azure,
                        contentColor = Color.White,
                    ),
                ) {
                    Text(L10n.t(if (probeResult == null) "diag.start" else "diag.rerun"))
                }
                if (busy) {
                    OutlinedButton(
                        onClick = onRetry,
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, palette.border),
                    ) {
                        Text(L10n.t("diag.cancel"), color = palette.ink)
                    }
                }
            }
        } else {
            ConnectionModeSelector(
                mode = modeState.value,
                enabled = !busy,
                onSelect = { mode ->
                    modeState.value = mode
                    hostState.value = if (mode == connectionMode) host else ""
                },
            )
            // One color set is shared by both text fields so they match the palette in focused and
            // unfocused states.
            val fieldColors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = palette.ink,
                unfocusedTextColor = palette.ink,
                focusedContainerColor = palette.card,
                unfocusedContainerColor = palette.card,
                cursorColor = palette.azure,
                focusedBorderColor = palette.azure,
                unfocusedBorderColor = palette.border,
                focusedLabelColor = palette.azure,
                unfocusedLabelColor = palette.muted,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Writes straight into hostState. The label follows the selected mode, and the 1.3
                // to 1 weights give this field the wider share of the row.
                OutlinedTextField(
                    value = hostState.value,
                    onValueChange = { hostState.value = it },
                    modifier = Modifier.weight(1.3f),
                    label = {
                        Text(
                            L10n.t(
                                if (modeState.value == ConnectionMode.TAILSCALE) {
                                    "connection.tailscale_host_label"
                                } else {
                                    "connection.host_label"
                                }
                            )
                        )
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                )
                // The tailnet name may stay blank, in which case onClose receives an empty string
                // for it.
                OutlinedTextField(
                    value = tailnetState.value,
                    onValueChange = { tailnetState.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Tailscale machine name (optional)") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                )
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Starting requires no run in progress and a non-blank host; whitespace-only
                // counts as blank. The click reads the three states at click time and hands host,
                // tailnet name and mode to onClose.
                Button(
                    onClick = { onClose(hostState.value, tailnetState.value, modeState.value) },
                    modifier = Modifier.weight(1f),
                    enabled = !busy && !hostState.value.isBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = palette.azure,
                        contentColor = Color.White,
                    ),
                ) {
                    Text(L10n.t("diag.start"))
                }
                if (busy) {
                    OutlinedButton(
                        onClick = onRetry,
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, palette.border),
                    ) {
                        Text(L10n.t("diag.cancel"), color = palette.ink)
                    }
                }
            }
        }
        // The progress row shows the caller's hint, falling back to the generic running text when
        // the hint is empty or whitespace.
        if (busy) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = palette.azure,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = if (hint.isBlank()) L10n.t("diag.running_hint") else hint,
                    color = palette.azure,
                    fontSize = 12.sp,
                )
            }
        }
        if (probeResult != null && summary != null) {
            // Level order: 0 = success, 1 = warning, 2 = danger
            val levelColor = when (summary.overallLevel.ordinal) {
                0 -> palette.success
                1 -> palette.warning
                2 -> palette.danger
                else -> throw NoWhenBranchMatchedException()
            }
            // The soft variant of the same level fills the banner, while levelColor at 45% alpha
            // draws its border.
            val levelBackground = when (summary.overallLevel.ordinal) {
                0 -> palette.successSoft
                1 -> palette.warningSoft
                2 -> palette.dangerSoft
                else -> throw NoWhenBranchMatchedException()
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = levelBackground,
                border = BorderStroke(0.85.dp, levelColor.copy(alpha = 0.45f)),
            ) {
                // The banner shows the raw enum constant name rather than a localized string.
                Text(
                    summary.overallLevel.name,
                    modifier = Modifier.padding(12.dp),
                    color = palette.ink,
                )
            }
            // Draws one card per check in the evaluation, each tinted by its own level and showing
            // the check's category, headline and explanation.
            for (item in summary.items) {
                val itemColor = when (item.level.ordinal) {
                    0 -> palette.success
                    1 -> palette.warning
                    2 -> palette.danger
                    else -> throw NoWhenBranchMatchedException()
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = palette.card,
                    border = BorderStroke(0.75.dp, palette.border),
                    content = PanelHeaderLambda(item, itemColor, palette),
                )
            }
            // probeResult.linkMode is compared as a plain string below, so the tailscale branches
            // depend on that exact lowercase value.
            val mode = probeResult.linkMode
            // The metrics line appears only for a successful probe. Throughput is rounded to one
            // decimal, so 12.345 becomes 12.3, while RTT and jitter values are printed as they
            // are.
            if (probeResult.ok) {
                val throughput = String.format("%.1f", probeResult.downlinkMbps)
                Text(
                    text = mode + " \u00b7 " + probeResult.hostName + " \u00b7 " + probeResult.remoteAddr +
                        " \u00b7 RTT " + probeResult.rttMinMs + "/" + probeResult.rttAvgMs + "/" + probeResult.rttMaxMs +
                        " ms \u00b7 Jitter " + probeResult.jitterMs + " ms \u00b7 " + throughput + " Mbps",
                    color = palette.muted,
                    fontSize = 10.5.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
            // For any mode other than tailscale, this row offers the system wireless settings and
            // a copy of just the check lines.
            if (mode != "tailscale") {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Clearing outputState first restores the copy-report label. Android requires
                    // FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
                    // not an Activity.
                    OutlinedButton(
                        onClick = {
                            outputState.value = ""
                            context.startActivity(
                                Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, palette.border),
                    ) {
                        Text(L10n.t("diag.open_settings"), color = palette.ink)
                    }
                    // Copies only the checks, one per line through their toString, without the
                    // host or raw probe data.
                    OutlinedButton(
                        onClick = {
                            copyDiagnostics(context, summary.items.joinToString("\n"), outputState)
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, palette.border),
                    ) {
                        Text(L10n.t("diag.copy_summary"), color = palette.ink)
                    }
                }
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The raw copy joins the report's toString and the whole summary's toString with a
                // newline, and it is also hidden for tailscale.
                if (mode != "tailscale") {
                    OutlinedButton(
                        onClick = {
                            copyDiagnostics(context, probeResult.toString() + "\n" + summary, outputState)
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, palette.border),
                    ) {
                        Text(L10n.t("diag.copy_raw"), color = palette.ink)
                    }
                }
                // The full report is shown in every mode, as DiagnosticsReportAction writes it.
                // Because outputState is read in the label, the button shows the copied message
                // after a copy until the settings button resets it.
                Button(
                    onClick = DiagnosticsReportAction(probeResult, summary, hostState, context, outputState),
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = palette.azure,
                        contentColor = Color.White,
                    ),
                ) {
                    Text(outputState.value.ifBlank { L10n.t("diag.copy_report") })
                }
            }
            // Adds a small gap below the last action row, on top of the column's bottom padding.
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Places the text on the system clipboard as plain text labelled diagnostics, replacing the
 * current primary clip. It then stores the localized confirmation in outputState, which the
 * sheet's copy-report button displays.
 */
private fun copyDiagnostics(context: Context, text: String, outputState: MutableState<String>) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("diagnostics", text))
    outputState.value = L10n.t("diag.copied")
}

/**
 * Shows the sheet in a bottom sheet with the view model's diagnosis and the states it writes: the
 * compact form probes the live session, the full form the host typed in. Below it come the proxy
 * guides when the result asks for them, and the export of the connection debug log to a file.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST")
@Composable
fun LinkDiagnosticsBottomSheet(viewModel: OpenUUViewModel, compact: Boolean, onDismiss: () -> Unit) {
    val palette = ThemeContent.LocalColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy by viewModel.diagIsRunning.collectAsState()
    val hint by viewModel.diagProgressText.collectAsState()
    val report by viewModel.diagReport.collectAsState()
    val summary by viewModel.diagEvaluated.collectAsState()
    val phase by viewModel.connectionPhase.collectAsState()
    val savedTarget by viewModel.savedTargetInput.collectAsState()
    val modeState = remember { mutableStateOf(ConnectionMode.PRINEREN) }
    val hostState = remember { mutableStateOf(savedTarget) }
    val tailnetState = remember { mutableStateOf("") }
    val outputState = remember { mutableStateOf("") }
    // The chosen document receives diagnosticLog(); a toast tells whether it was written.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) scope.launch {
            val written = withContext(Dispatchers.IO, WriteTextToUriAction(context, uri, viewModel.diagnosticLog(), null) as suspend CoroutineScope.() -> Boolean)
            viewModel.showToast(L10n.t(if (written) "ui.export_done" else "ui.export_failed"))
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = palette.surface) {
        LinkDiagnosticsSheet(
            palette, compact, busy, modeState, hostState, ConnectionMode.PRINEREN, savedTarget, report, summary,
            ConditionalDismissAction(0, viewModel, phase.isConnected) as () -> Unit,
            ViewModelActions(viewModel, 7),
            tailnetState,
            DispatchLambda2(0, viewModel) as (String, String, ConnectionMode) -> Unit,
            hint, context, outputState,
        )
        val evaluation = summary
        if (report != null && evaluation != null && evaluation.showGuidesExpanded) {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(ViewModelAction(context, 0, outputState) as () -> Unit, Modifier.weight(1f), content = ButtonContent2(palette, 2))
                OutlinedButton(DiagnosticsAction(evaluation, context, outputState, 0), Modifier.weight(1f), content = ButtonContent2(palette, 3))
            }
        }
        Row(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            RemoteAppHubActions(LaunchPickerAction(exportLauncher as d.i_2<*, *>, 0) as () -> Unit, {}, palette)
        }
    }
}
