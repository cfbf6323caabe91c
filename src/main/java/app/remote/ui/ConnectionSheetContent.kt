/*
 * Renders the body of a sheet for one saved device entry. In it the user picks a connection mode,
 * edits a Tailscale address, saves, runs the entry's main action or asks for a reset. The mode,
 * the address and the dialog flag are caller-owned MutableState objects. Edits therefore survive
 * recomposition, and the caller can read them back. Saving hands the current mode and address to
 * onAddressChanged and then calls onSubmit. Reset goes through a confirmation dialog that
 * visibleState shows or hides.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import app.ui.screens.DiagnosticsButtonContent
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.tr

/** Bottom-sheet body for choosing how a saved device is reached. */
internal class ConnectionSheetContent(
    private val visibleState: MutableState<Boolean>,
    private val entry: DeviceBookEntry,
    private val colors: PrineRenColors,
    private val modeState: MutableState<ConnectionMode>,
    private val addressState: MutableState<String>,
    private val tailscaleEnabledOnPhone: Boolean,
    private val onAddressChanged: (ConnectionMode, String) -> Unit,
    private val onSubmit: () -> Unit,
    private val onDone: () -> Unit,
    private val onReset: () -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The column scrolls vertically and pads below the status bar, so every control stays
        // reachable when the content is taller than the space it gets.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(entry.displayAlias, color = colors.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
            Text(tr("connection.mode"), color = colors.textSecondary, fontSize = 13.sp)
            // Picking a segment only writes modeState. Nothing is stored until save is pressed,
            // but recomposition re-runs the branch below and the changed check with the new mode.
            ConnectionModeSelector(
                modeState.value,
                onSelect = { modeState.value = it },
            )
            // Branches are tested in order and the first match wins. Tailscale mode always shows
            // the address field, even when PrineRen is unavailable. Otherwise an unavailable
            // PrineRen shows its hint, a non-blank target shows the derived target text, and a
            // blank target shows nothing extra.
            when {
                modeState.value == ConnectionMode.TAILSCALE -> {
                    OutlinedTextField(
                        value = addressState.value,
                        onValueChange = { addressState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = ConnectionSheetComposables.addressLabel,
                        singleLine = true,
                    )
                    // The hint appears alongside the address field, which stays editable while
                    // Tailscale is off on the phone.
                    if (!tailscaleEnabledOnPhone) {
                        HintText(tr("connection.tailscale_enable_phone"))
                    }
                }

                !entry.prineRenAvailable -> {
                    HintText(tr("connection.prineren_enable_computer"))
                }

                // Copying the entry with the selected mode previews displayTarget under the
                // unsaved choice and leaves the stored entry untouched.
                !entry.target.isBlank() -> {
                    Text(
                        entry.copy(connectionMode = modeState.value).displayTarget,
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
            // Saving is only offered once the mode or the trimmed address differs from the stored entry.
            val changed = modeState.value != entry.connectionMode ||
                addressState.value.trim() != entry.tailscaleAddress
            // Suppose the mode is unchanged and the user types a trailing space after the stored
            // address. The button stays disabled because the comparison trims. When it is enabled,
            // the callback gets addressState.value exactly as typed, before onSubmit runs.
            Button(
                onClick = {
                    onAddressChanged(modeState.value, addressState.value)
                    onSubmit()
                },
                modifier = Modifier.align(Alignment.End),
                enabled = changed,
                content = ConnectionSheetComposables.saveLabel,
            )
            HorizontalDivider(color = colors.divider)
            Button(onClick = onDone) {
                DiagnosticsButtonContent(1, entry)(this, currentComposer, 0)
            }
            // This button only sets visibleState, which shows the confirmation dialog drawn after
            // the column.
            Button(onClick = { visibleState.value = true }) {
                ResetButtonLabel(colors)
            }
        }
        // Dismissing by back or an outside tap clears visibleState. The confirm button receives
        // both onReset and onSubmit.
        if (visibleState.value) {
            AlertDialog(
                onDismissRequest = { visibleState.value = false },
                confirmButton = { ResetConfirmButton(onReset, onSubmit, colors) },
                dismissButton = { ResetDismissButton(visibleState) },
                title = ConnectionSheetComposables.resetDialogTitle,
                text = { ResetDialogText(entry) },
            )
        }
    }
}
