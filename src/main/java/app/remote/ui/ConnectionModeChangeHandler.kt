/*
 * Binds one device book entry to a (mode, address) callback, and each call is forwarded to the
 * view model's changeConnectionMode for that entry.
 */
package app.remote.ui

import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel

internal class ConnectionModeChangeHandler(
    private val viewModel: OpenUUViewModel,
    private val entry: DeviceBookEntry,
) : (ConnectionMode, String) -> Unit {
    override fun invoke(mode: ConnectionMode, address: String) {
        viewModel.changeConnectionMode(entry, mode, address)
    }
}
