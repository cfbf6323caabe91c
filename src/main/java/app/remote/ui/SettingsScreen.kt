/*
 * Lays out the main settings content, padded 14 dp from the top-start corner, and wires it to the
 * view model. The current channel and update status are read from their states and passed as plain
 * values. The remaining three states go to an action object instead of being read here.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.update.UpdateState
import app.ui.effects.AppPalette
import app.ui.main.UpdateScreen
import app.ui.screens.TapCounterAction
import app.ui.slots.ComposableSlot
import ren.onekb.openuu.OpenUUViewModel

class SettingsScreen(
    val palette: AppPalette,
    val viewModel: OpenUUViewModel,
    val channelState: MutableState<String>,
    val statusState: MutableState<UpdateState>,
    val lastVersionTap: MutableState<*>,
    val versionTaps: MutableState<*>,
    val versionUnlocked: MutableState<*>,
) : ComposableSlot {

    @Composable
    override fun invoke() {
        Box(
            modifier = Modifier.padding(14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Reading channelState.value and statusState.value here makes this slot recompose
            // whenever either one changes.
            UpdateScreen(
                channelState.value,
                statusState.value,
                palette,
                remember(viewModel) {
                    // Each view-model handler is remembered with viewModel as its key, so it
                    // survives recomposition and is rebuilt only for a different view model.
                    PairingActionHandler(
                        viewModel, 5
                    )
                },
                remember(viewModel) {
                    ViewModelActions(
                        viewModel, 9
                    )
                },
                remember(viewModel) {
                    ViewModelActions(
                        viewModel, 10
                    )
                },
                remember(viewModel) {
                    PairingActionHandler(viewModel, 6)
                },
                remember {
                    // This remember has no keys, so the action keeps the three state holders from
                    // the first composition even if this slot is later built with different ones.
                    TapCounterAction(
                        lastVersionTap as M.f0_2<*>,
                        versionTaps as M.f0_2<*>,
                        versionUnlocked as M.f0_2<*>,
                        4
                    ) as () -> Unit
                },
                null,
            )
        }
    }
}
