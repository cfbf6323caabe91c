/*
 * Composables of the widgets facade that DelegateLambda restarts: a busy indicator that takes a tap,
 * and the item list, which is the tab bar; and the names FloatLambda, ListActionLambda and
 * PinSummaryLambda restart the pin switcher's handle, the switcher and a pin's icon by.
 */
@file:JvmName("OpenUUComposables")
@file:JvmMultifileClass

package widgets

import androidx.compose.foundation.clickable
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.remote.ui.NavTabItem
import app.ui.components.PinHandleBackground
import app.ui.components.PinIcon
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.OpenUUViewModel
import tabs.BottomTabBar

@Composable
fun ProgressIndicator(modifier: Modifier, onClick: () -> Unit) {
    CircularProgressIndicator(modifier.clickable(onClick = onClick))
}

@Composable
fun ItemList(list: List<NavTabItem>, colors: PrineRenColors) = BottomTabBar(list, colors)

@Composable
fun ToggleSwitch(modifier: Modifier, alpha: Float, enabled: Boolean) = PinHandleBackground(modifier, alpha, enabled)

@Composable
fun ConnectionFilterPanel(viewModel: OpenUUViewModel, pins: List<CompanionPinSummary>) = adapt.ItemList(viewModel, pins)

@Composable
fun DeviceSummaryCard(pin: CompanionPinSummary, modifier: Modifier = Modifier) = PinIcon(pin, modifier)
