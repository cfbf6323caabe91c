/*
 * The remote workspace's window sheet: the windows of the app on screen with their previews, and
 * the dialog that confirms closing one. Previews are asked for while the sheet is open and cleared
 * when it closes.
 */
package ren.onekb.openuu

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.ui.effects.PrineRenColors

/**
 * The sheet lists the app whose bundleId matches adaptState's, compared case-insensitively. With
 * no match the title and the window list are empty.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppWindowSheet(viewModel: OpenUUViewModel, colors: PrineRenColors, show: MutableState<Boolean>) {
    val apps by viewModel.remoteApps.collectAsState()
    val adaptState by viewModel.activeAdaptState.collectAsState()
    val activeWindowId by viewModel.activeWindowId.collectAsState()
    val allowControl by viewModel.allowControl.collectAsState()
    val previews by viewModel.windowPreviews.collectAsState()
    val app = apps.firstOrNull { it.bundleId.equals(adaptState.bundleId, ignoreCase = true) }
    val windows = app?.windows.orEmpty()
    val menu = remember { mutableStateOf<Int?>(null) }
    val confirming = remember { mutableStateOf<AppWindowBrief?>(null) }
    // Previews are asked for again whenever the matched bundle id or its window list changes, and
    // never while no app matches.
    LaunchedEffect(app?.bundleId, windows) { if (app != null) viewModel.requestWindowPreviews(app, windows) }
    // This effect is keyed on viewModel alone, so a change of app or windows does not restart it.
    DisposableEffect(viewModel) { ClearWindowPreviewsEffect(viewModel) as DisposableEffectResult }
    // Dismissing only writes false into show; this function never reads show itself.
    ModalBottomSheet(onDismissRequest = { show.value = false }, containerColor = colors.surface) {
        // confirming is passed down as a holder, and the dialog below appears once it holds a
        // window.
        AppWindowSheetContent(
            colors, app?.name.orEmpty(), windows, activeWindowId, { show.value = false }, viewModel::switchAppWindow,
            allowControl, { previews[it] }, menu, confirming,
        )(this)
    }
    // The dialog is composed after the sheet, so it draws over it. With nothing to confirm, this
    // returns before the dialog.
    val win = confirming.value ?: return
    AlertDialog(
        onDismissRequest = { confirming.value = null },
        confirmButton = { AppWindowSheetActions(allowControl, windows, win, viewModel::requestWindowClose, { confirming.value = null }, colors)() },
        dismissButton = AppWindowSheetDismissConfirm(confirming),
        title = { Text(tr("workspace.close_window")) },
        text = { Text(win.title.ifBlank { "#" + win.windowId.toUInt() }) },
        containerColor = colors.surface,
    )
}
