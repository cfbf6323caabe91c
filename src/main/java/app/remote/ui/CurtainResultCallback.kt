/*
 * Handles two kinds of result through one function type, chosen by the index fixed at
 * construction. Callers must pass a Boolean for index 0 and an ActivityResult otherwise, because
 * the casts throw on anything else.
 */
package app.remote.ui

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import ren.onekb.openuu.OpenUUViewModel

class CurtainResultCallback(
    val index: Int,
    val curtainState: MutableState<Boolean>,
    val viewModel: OpenUUViewModel
) : (Any?) -> Unit {
    // index 0 toggles the privacy curtain; any other index handles the QR scanner result
    override fun invoke(value: Any?) {
        when (index) {
            0 -> viewModel.togglePrivacyCurtain(value as Boolean, curtainState.value)
            else -> {
                val result = value as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    // A missing extra or a whitespace-only string becomes empty and is ignored.
                    val scanned = result.data?.getStringExtra("qr_result")?.trim() ?: ""
                    if (scanned.isNotEmpty()) {
                        viewModel.connectWithScannedQr(scanned, true)
                        // If connecting produced no scanned pairing, the curtain flag is cleared.
                        if (viewModel.scannedPairing.value == null) {
                            updateFlag(curtainState as M.f0_2<Boolean>, false)
                        }
                    }
                }
            }
        }
    }
}
