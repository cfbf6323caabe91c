/*
 * Draws the body of one screen for the animated screen switcher. HomeScreenContent creates one per
 * AnimatedContent frame and passes the current screen, shared flags and update states;
 * renderScreen receives the target that frame draws. During a transition the outgoing screen is
 * still drawn while currentScreen already holds the new value, so each screen gets a flag saying
 * whether it is the one now current. Screens read and act on the activity's view model directly.
 */
package app.remote.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import app.prineren.remote.MainActivity
import ren.onekb.openuu.RemoteWorkspaceView
import app.pinwatch.ui.PinDetailScreen
import app.remote.ui.LobbyScreen
import app.remote.ui.workbenchScreen
import app.ui.effects.PrineRenColors
import app.update.UpdateReleaseInfo as UpdateInfo

class AnimatedScreenContent(
    val colors: PrineRenColors,
    val activity: MainActivity,
    val currentScreen: ScreenState,
    val showLaunchIntro: State<Boolean>,
    val canUseApp: State<Boolean>,
    val pendingUpdate: State<UpdateInfo?>,
    val availableUpdate: State<UpdateInfo?>
) {

    @Composable
    fun renderScreen(scope: AnimatedContentScope, target: ScreenState) {
        when (target) {
            // The home screen is an empty canvas-colored box apart from the spinner.
            HomeScreen -> {
                Box(
                    modifier = Modifier.fillMaxSize().background(this@AnimatedScreenContent.colors.canvas),
                    contentAlignment = Y.b_2.h
                ) {
                    // The spinner only shows while nothing else covers the home screen.
                    if (!this@AnimatedScreenContent.showLaunchIntro.value && !this@AnimatedScreenContent.canUseApp.value && this@AnimatedScreenContent.pendingUpdate.value == null && this@AnimatedScreenContent.availableUpdate.value == null) {
                        CircularProgressIndicator(color = this@AnimatedScreenContent.colors.azure)
                    }
                }
            }

            MonitorScreen -> {
                LobbyScreen(this.activity.viewModel)
            }

            // The remote workspace gets callbacks to go back to the monitor or to disconnect.
            RemoteScreen -> {
                val viewModel = this.activity.viewModel
                // The last argument is true only while this screen is current, so the copy
                // animating out receives false.
                RemoteWorkspaceView(
                    viewModel,
                    { viewModel.exitRemoteToMonitor() },
                    { viewModel.disconnect() },
                    this.currentScreen == RemoteScreen
                )
            }

            is PinDetail -> {
                val viewModel = this.activity.viewModel
                // Active only when the current screen is a pin detail for the same pin id; current
                // pin 5 and target pin 7 gives false, so the old detail page knows it is leaving.
                PinDetailScreen(
                    viewModel,
                    target.pin,
                    (this.currentScreen as? PinDetail)?.pin?.id == target.pin.id
                )
            }

            // The workbench gets the same current-screen flag as the other screens; it is written
            // in the decompiled form, so it takes the composer by hand.
            SettingsScreen -> {
                workbenchScreen(
                    this.activity.viewModel,
                    this.currentScreen == SettingsScreen,
                    currentComposer as M.m_2,
                    0
                )
            }
        }
    }

}
