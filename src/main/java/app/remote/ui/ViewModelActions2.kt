/*
 * The connect sheet's callback for a saved or scanned entry (kind 7): connects to that entry.
 */
package app.remote.ui

import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel

class ViewModelActions2(private val viewModel: OpenUUViewModel, kind: Int) : (DeviceBookEntry) -> Unit {
    override fun invoke(entry: DeviceBookEntry) {
        viewModel.connectToDeviceBookEntry(entry)
    }
}
