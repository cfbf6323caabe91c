/*
 * The connect sheet's connect callback (kind 2): connects to the typed target with the PIN and the
 * mode the sheet holds.
 */
package app.ui.screens

import androidx.compose.runtime.MutableState
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.OpenUUViewModel

class MultiActionFunction(
    private val viewModel: OpenUUViewModel,
    private val pin: MutableState<String>,
    private val mode: MutableState<ConnectionMode>,
    kind: Int,
) : (String) -> Unit {
    override fun invoke(target: String) {
        viewModel.connectSmart(target, pin.value, mode.value)
    }
}
