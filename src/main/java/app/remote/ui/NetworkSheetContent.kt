/*
 * Renders a scrollable sheet for editing the coordinator URL, relay URL and relay token, testing
 * whether they can be reached, and saving them. All state lives in MutableStates owned by the
 * caller, and this composable only reads and writes them. Editing any field clears the last
 * reachability result and error. The test button raises the busy flag while the view model probe
 * runs, which disables the inputs. The save button writes the view model's return value into the
 * error state.
 */
package app.remote.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.prineren.remote.ui.screens.QrScannerActivity
import app.ui.effects.ThemeContent
import app.ui.effects.PrineRenColors
import app.ui.screens.DiagnosticsAction
import kotlinx.coroutines.CoroutineScope
import ren.onekb.openuu.NetworkOperationsSettings
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

/**
 * Nothing here is remembered locally, so every value lasts as long as the caller's states do. The
 * probe coroutine runs in the caller's scope, which must stay alive for busy to be cleared again.
 */
@Composable
fun ColumnScope.NetworkSheetContent(
  scope: CoroutineScope,
  viewModel: OpenUUViewModel,
  palette: PrineRenColors,
  onDismiss: () -> Unit,
  launcher: ManagedActivityResultLauncher<Unit, *>,
  settingsState: MutableState<NetworkOperationsSettings>,
  busyState: MutableState<Boolean>,
  reachabilityState: MutableState<Int?>,
  errorState: MutableState<String?>,
) {
  // System-bar and keyboard insets are applied outside the scroll, so the whole sheet stays clear
  // of them while still scrolling. The inner padding sits inside the scrolled content.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .navigationBarsPadding()
      .imePadding()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = 20.dp, vertical = 12.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    Text(
      text = tr("ops.network.title"),
      fontSize = 20.sp,
      fontWeight = FontWeight.SemiBold,
    )
    // Each edit replaces one field in a copy of the settings and clears reachability and error.
    // This way a probe result or save error from older values is never shown next to edited ones.
    OutlinedTextField(
      value = settingsState.value.coordUrl,
      onValueChange = { value ->
        settingsState.value = settingsState.value.copy(coordUrl = value)
        reachabilityState.value = null
        errorState.value = null
      },
      modifier = Modifier.fillMaxWidth(),
      enabled = !busyState.value,
      label = { Text(tr("ops.network.coord")) },
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
      singleLine = true,
    )
    OutlinedTextField(
      value = settingsState.value.relayUrl,
      onValueChange = { value ->
        settingsState.value = settingsState.value.copy(relayUrl = value)
        reachabilityState.value = null
        errorState.value = null
      },
      modifier = Modifier.fillMaxWidth(),
      enabled = !busyState.value,
      label = { Text(tr("ops.network.relay")) },
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
      singleLine = true,
    )
    // The token is masked on screen and uses a password keyboard, but it is stored unmasked in the
    // settings state.
    OutlinedTextField(
      value = settingsState.value.relayToken,
      onValueChange = { value ->
        settingsState.value = settingsState.value.copy(relayToken = value)
        reachabilityState.value = null
        errorState.value = null
      },
      modifier = Modifier.fillMaxWidth(),
      enabled = !busyState.value,
      label = { Text(tr("ops.network.token")) },
      visualTransformation = PasswordVisualTransformation(),
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
      singleLine = true,
    )
    OutlinedButton(
      // NetworkCheckJob raises busy, which disables the fields, test, reset and save controls
      // while it runs; a result of 0 or more replaces the reachability bitmask decoded below, and
      // a failure sets the error key instead.
      onClick = {
        NetworkCheckAction(
          CoroutineScope(scope.coroutineContext) as i2.c_2, viewModel, busyState as M.f0_2<*>,
          reachabilityState as M.f0_2<*>, errorState as M.f0_2<*>, settingsState as M.f0_2<*>,
        ).invoke()
      },
      enabled = !busyState.value,
    ) {
      // While busy, a small spinner takes the place of the button label.
      if (busyState.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
      } else {
        Text(tr("ops.network.test"))
      }
    }
    val reachability = reachabilityState.value
    if (reachability != null) {
      // Bit 0 reports the coordinator, bit 1 the relay.
      val coordKey = if ((reachability and 1) != 0) "ops.network.reachable" else "ops.network.unreachable"
      // For example, 1 shows the coordinator as reachable and the relay as unreachable, 3 shows
      // both reachable, and 0 shows neither.
      val relayKey = if ((reachability and 2) != 0) "ops.network.reachable" else "ops.network.unreachable"
      Text(
        text = tr("ops.network.coord") + " \u00b7 " + tr(coordKey),
        color = palette.subtleText,
      )
      Text(
        text = tr("ops.network.relay") + " \u00b7 " + tr(relayKey),
        color = palette.subtleText,
      )
    }
    // Reset puts back the managed default settings and clears any result and error. It is
    // blocked while a probe runs.
    OutlinedButton(
      onClick = {
        settingsState.value = NetworkOperationsSettings.defaults()
        reachabilityState.value = null
        errorState.value = null
      },
      enabled = !busyState.value,
    ) {
      Text(tr("ops.network.reset"))
    }
    HorizontalDivider(color = palette.divider)
    // Close and scan have no enabled flag, so they stay usable during a probe.
    OutlinedButton(onClick = onDismiss) {
      Text(tr("ops.network.close"))
    }
    // Starts the caller's activity-result launcher with no input.
    OutlinedButton(onClick = { launcher.launch(Unit) }) {
      Text(tr("ops.network.scan"))
    }
    val error = errorState.value
    // The error value is treated as a translation key and passed through tr before display.
    if (error != null) {
      Text(
        text = tr(error),
        color = palette.subtleText,
      )
    }
    // Save runs at once on the click, with no coroutine, and its result is shown as a translated key.
    Button(
      onClick = DiagnosticsAction(viewModel, settingsState, errorState as MutableState<String>),
      modifier = Modifier.fillMaxWidth(),
      enabled = !busyState.value,
    ) {
      Text(tr("ops.network.save"))
    }
  }
}

/** Reads a QR code with the scanner screen; the result is the decoded text, or null when none came back. */
private object ScanQrCodeContract : ActivityResultContract<Unit, String?>() {
  override fun createIntent(context: Context, input: Unit) = Intent(context, QrScannerActivity::class.java)

  override fun parseResult(resultCode: Int, intent: Intent?) =
    if (resultCode == Activity.RESULT_OK) intent?.getStringExtra("qr_result") else null
}

/**
 * Shows the sheet in a bottom sheet, starting from the endpoints the view model has saved. A
 * scanned code is read as the endpoints' JSON, the form NetworkOperationsSettings.fromJson reads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NetworkSettingsSheet(viewModel: OpenUUViewModel, onDismiss: () -> Unit) {
  val palette = ThemeContent.LocalColors.current
  val scope = rememberCoroutineScope()
  val settingsState = remember { mutableStateOf(viewModel.networkOperationsSettings()) }
  val busyState = remember { mutableStateOf(false) }
  val reachabilityState = remember { mutableStateOf<Int?>(null) }
  val errorState = remember { mutableStateOf<String?>(null) }
  val scanLauncher = rememberLauncherForActivityResult(ScanQrCodeContract) { text ->
    if (text != null) {
      settingsState.value = NetworkOperationsSettings.fromJson(text)
      reachabilityState.value = null
      errorState.value = null
    }
  }
  ModalBottomSheet(onDismissRequest = onDismiss, containerColor = palette.surface) {
    NetworkSheetContent(scope, viewModel, palette, onDismiss, scanLauncher, settingsState, busyState, reachabilityState, errorState)
  }
}
