/*
 * The bottom tab bar of the lobby and the workbench.
 */
package tabs

import androidx.compose.runtime.Composable
import app.remote.ui.NavTabItem
import app.ui.effects.PrineRenColors
import app.ui.screens.PanelContentLambda

@Composable
fun BottomTabBar(items: List<NavTabItem>, colors: PrineRenColors) {
    PanelContentLambda(colors, items, 4)()
}
