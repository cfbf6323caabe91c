/*
 * Stacks two full-width bordered surfaces in the calling column: first the content built by
 * ScreenContent, then the settings screen. Both use the canvas fill with a 1 dp elevated-colored
 * border and differ only in corner radius, 18 dp against 10 dp.
 */
package app.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ren.onekb.openuu.OpenUUViewModel
import app.ui.screens.ScreenContent
import app.ui.effects.PrineRenColors
import app.update.UpdateState

/**
 * The five states are held type-erased and are forwarded unchanged, in this same order, to
 * SettingsScreen. This class never reads or writes their values itself.
 */
class SettingsPageContent2(
    val colors: PrineRenColors,
    val viewModel: OpenUUViewModel,
    val channelState: MutableState<*>,
    val updateState: MutableState<*>,
    val lastVersionTap: MutableState<*>,
    val versionTaps: MutableState<*>,
    val versionUnlocked: MutableState<*>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Emitted first, so the caller's Column lays it out above the settings surface.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = colors.canvas,
            border = BorderStroke(1.dp, colors.elevated),
        ) {
            ScreenContent(colors, 14)()
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = colors.canvas,
            border = BorderStroke(1.dp, colors.elevated),
        ) {
            SettingsScreen(colors, viewModel, channelState as MutableState<String>, updateState as MutableState<UpdateState>, lastVersionTap, versionTaps, versionUnlocked)()
        }
    }
}
