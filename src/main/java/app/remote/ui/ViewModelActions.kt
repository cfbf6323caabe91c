/*
 * Dispatches a click to one OpenUUViewModel call chosen by index, with several indices sharing the
 * same call.
 */
package app.remote.ui

import ren.onekb.openuu.OpenUUViewModel

class ViewModelActions(
  private val viewModel: OpenUUViewModel,
  private val index: Int,
) : () -> kotlin.Unit {
  override fun invoke() {
    // Indices 0, 2 and 4, and any unlisted value such as 20, wake the host display.
    when (index) {
      0 -> viewModel.wakeHostDisplay()
      // Indices 1 and 3 both refresh the snapshot and then the host app library.
      1 -> {
        viewModel.requestPrineRenSnapshot()
        viewModel.requestHostAppLibrary()
      }
      2 -> viewModel.wakeHostDisplay()
      3 -> {
        viewModel.requestPrineRenSnapshot()
        viewModel.requestHostAppLibrary()
      }
      4 -> viewModel.wakeHostDisplay()
      5 -> viewModel.openFullDesktopFallback()
      6 -> viewModel.requestCandidateWindows()
      7 -> viewModel.cancelLinkDiagnosis()
      8 -> viewModel.requestRestoreAllHostWindows()
      9 -> viewModel.checkForUpdates()
      10 -> viewModel.downloadAndInstallUpdate()
      11 -> viewModel.refreshDiscoveryAndProbes()
      12 -> viewModel.closePinDetail()
      13 -> viewModel.closePinDetail()
      else -> viewModel.wakeHostDisplay()
    }
  }
}
