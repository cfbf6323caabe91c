/*
 * The pin switcher over the remote workspace: the watched pins of the app being adapted, in the
 * carousel at the top-end edge of the screen.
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
    if (pins.isEmpty()) return
    val view = LocalView.current
    BoxWithConstraints(Modifier.fillMaxSize()) {
        PinCarouselContent(ArrayList(pins), true, viewModel, view)(this)
    }
}
