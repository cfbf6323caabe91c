/*
 * The fixed contents of the saved-device sheet (ConnectionSheetContent) and its reset dialog's
 * buttons and text.
 */
package app.remote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.tr

internal object ConnectionSheetComposables {
    val addressLabel: @Composable () -> Unit = { Text(tr("connection.tailscale_address")) }
    @Suppress("UNCHECKED_CAST")
    val saveLabel = ButtonLabelLambdas.saveLabelAlt as Any as @Composable RowScope.() -> Unit
    val resetDialogTitle: @Composable () -> Unit = { Text(tr("btn.reset")) }
}

@Composable
internal fun ResetButtonLabel(colors: PrineRenColors) {
    Text(tr("btn.reset"), color = colors.danger)
}

/** Resets the device, then closes the sheet as a save does. */
@Composable
internal fun ResetConfirmButton(onReset: () -> Unit, onSubmit: () -> Unit, colors: PrineRenColors) {
    TextButton(onClick = { onReset(); onSubmit() }) { ResetButtonLabel(colors) }
}

@Composable
internal fun ResetDismissButton(visibleState: MutableState<Boolean>) {
    TextButton(onClick = { visibleState.value = false }) { Text(tr("btn.cancel")) }
}

/** Names the device whose connection is reset. */
@Composable
internal fun ResetDialogText(entry: DeviceBookEntry) {
    Text(entry.displayAlias)
}
