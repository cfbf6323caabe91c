/*
 * Wraps the view model in a one-argument function object so one class can serve as several
 * callbacks. The type value fixed at construction picks which action receives the argument and
 * which type it is cast to.
 */
package app.remote.ui

import java.io.File
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel

class PairingActionHandler(
  private val viewModel: OpenUUViewModel,
  private val type: Int,
) : (Any?) -> Unit {
  /**
   * Forwards the single callback argument to the [viewModel] action
   * selected by [type].
   */
  override fun invoke(arg: Any?) {
    // For example, type 2 calls togglePrivacyCurtain(true, arg). Any type outside 0..6 connects to
    // a device book entry, and an argument of the wrong type throws ClassCastException.
    when (type) {
      0 -> viewModel.setSearchQuery(arg as String)
      1 -> viewModel.toggleHostKeepAwake(arg as Boolean)
      2 -> viewModel.togglePrivacyCurtain(true, arg as Boolean)
      3 -> viewModel.setAutoReconnectLastMac(arg as Boolean)
      4 -> viewModel.toggleVirtualDisplayAdapt(arg as Boolean)
      5 -> viewModel.setUpdateChannel(arg as String)
      6 -> viewModel.installDownloadedApk(arg as File)
      else -> viewModel.connectToDeviceBookEntry(arg as DeviceBookEntry)
    }
  }
}
