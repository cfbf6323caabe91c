/*
 * Composables of the widgets facade that DelegateLambda restarts: a busy indicator that takes a tap,
 * and the item list, which is the tab bar.
 */
@file:JvmName("OpenUUComposables")
@file:JvmMultifileClass

package widgets

import androidx.compose.foundation.clickable
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.remote.ui.NavTabItem
import app.ui.effects.PrineRenColors
import tabs.BottomTabBar

@Composable
fun ProgressIndicator(modifier: Modifier, onClick: () -> Unit) {
    CircularProgressIndicator(modifier.clickable(onClick = onClick))
}

@Composable
fun ItemList(list: List<NavTabItem>, colors: PrineRenColors) = BottomTabBar(list, colors)
