/*
 * The pin switcher over the remote workspace: the watched pins of the app being adapted, in the
 * first commit's pin carousel (PinCarouselContent) at the top-end edge. A tap on its handle opens
 * the list of pins; tapping another pin opens it.
 */
package adapt

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.screens.PinCarouselContent
import ren.onekb.openuu.OpenUUViewModel

@Composable
fun ItemList(viewModel: OpenUUViewModel, pins: List<CompanionPinSummary>) {
    // A single pin is the one already shown, so there is nothing to switch to.
    if (pins.size < 2) return
    val view = LocalView.current
    // The carousel animates (it is not set to jump to its targets).
    BoxWithConstraints(Modifier.fillMaxSize()) { PinCarouselContent(ArrayList(pins), false, viewModel, view)(this) }
}
