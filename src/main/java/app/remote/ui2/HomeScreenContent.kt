/*
 * Builds the main activity's root UI: the animated screen area, the pin list over the remote
 * screen, an error toast, the launch intro overlay and the update dialog. All state arrives as
 * State owned by the caller, and reading .value inside invoke makes Compose recompose when
 * it changes. Children of the Box draw in declaration order, so the toast, the intro and the
 * dialog cover the screen content. Two effects run alongside the UI and restart when their
 * observed values change.
 */
package app.remote.ui2

import adapt.ItemList
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.prineren.remote.MainActivity
import app.prineren.remote.core.protocol.CompanionPinSummary
import components.MessageToast
import ren.onekb.openuu.tr
import screens.LaunchIntroOverlay
import theme.LocalDingPinColors
import app.update.FunctionDispatch
import app.update.UpdateState.Checking as UpdateChecking
import app.update.UpdateState.Downloading as UpdateDownloading
import app.update.UpdateFailed
import app.update.UpdateReleaseInfo as UpdateInfo
import app.update.ReadyToInstall as UpdateReadyToInstall
import app.update.UpdateState
import app.update.UpdateState.Verifying as UpdateVerifying
import app.remote.ui.ConditionalDismissAction
import app.remote.ui.StatusContent
import app.ui.screens.UpdateBannerContent
import views.UpdateDialogText

class HomeScreenContent(
    val activity: MainActivity,
    val inRemoteWorkspace: State<Boolean>,
    val canUseApp: State<Boolean>,
    val showLaunchIntro: State<Boolean>,
    val currentScreen: ScreenState,
    val pendingUpdate: State<UpdateInfo?>,
    val availableUpdate: State<UpdateInfo?>,
    val pins: State<List<CompanionPinSummary>>,
    val errorMessage: State<String?>,
    val updateState: State<UpdateState?>
) : @Composable () -> Unit {

    @Composable
    @NonRestartableComposable
    override operator fun invoke() {
        // Reading the colors from the composition local means a theme switch recomposes this tree.
        val colors = LocalDingPinColors.current
        // Remembered on activity, colors and inRemoteWorkspace, so a new effect object is built only
        // when one of them changes.
        val appearanceEffect = remember(this.activity, colors, this.inRemoteWorkspace) {
            AppearanceEffect(this.activity, colors, this.inRemoteWorkspace, null)
        }
        // The effect restarts when dark mode, showLaunchIntro or inRemoteWorkspace flips;
        // appearanceEffect is the block it runs.
        LaunchedEffect(colors.isDark, this.showLaunchIntro.value, this.inRemoteWorkspace.value, appearanceEffect)
        // Runs readyEffect again every time canUseApp's value changes.
        val readyEffect = remember(this.canUseApp, this.activity) { ReadyEffect(this.activity, this.canUseApp, null) }
        LaunchedEffect(this.canUseApp.value, readyEffect)

        Box(
            modifier = Modifier.fillMaxSize().background(colors.canvas),
            contentAlignment = Y.b_2.d
        ) {
            // Both are remembered so the same instances survive recomposition and the animation
            // keeps a stable spec and key.
            val transitionSpec = remember { FunctionDispatch(19) as AnimatedContentTransitionScope<ScreenState>.() -> ContentTransform }
            val contentKey = remember { FunctionDispatch(20) as (ScreenState) -> Any? }
            // The content lambda also runs for the outgoing screen, so both the drawn target and
            // currentScreen are passed on.
            AnimatedContent(
                targetState = this@HomeScreenContent.currentScreen,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = transitionSpec,
                label = "Main page",
                contentKey = contentKey
            ) { screen ->
                AnimatedScreenContent(
                    colors,
                    this@HomeScreenContent.activity,
                    this@HomeScreenContent.currentScreen,
                    this@HomeScreenContent.showLaunchIntro,
                    this@HomeScreenContent.canUseApp,
                    this@HomeScreenContent.pendingUpdate,
                    this@HomeScreenContent.availableUpdate
                ).renderScreen(this, screen)
            }

            // The pin list only appears on the remote screen, above that screen's content.
            if (this@HomeScreenContent.currentScreen == RemoteScreen) {
                // Collecting the active adapt state makes a bundle id change recompose the filter.
                val currentAdaptState = this@HomeScreenContent.activity.viewModel.activeAdaptState.collectAsState()
                // A pin is kept when the active bundle id is non-empty and a2.r.e0 accepts the
                // pin's bundle id against it; with an empty bundle id the list is always empty.
                val matchingPins = this@HomeScreenContent.pins.value.filter {
                    currentAdaptState.value.bundleId.isNotEmpty() && a2.r.e0(it.bundleID, currentAdaptState.value.bundleId)
                }
                ItemList(this@HomeScreenContent.activity.viewModel, matchingPins)
            }

            // The toast stays visible while errorMessage is non-null, inset 24dp from the sides
            // and 86dp from the bottom so it sits above bottom controls.
            AnimatedVisibility(
                visible = this@HomeScreenContent.errorMessage.value != null,
                modifier = t.c_2.g(Modifier.align(Y.b_2.k)).padding(start = 24.dp, end = 24.dp, bottom = 86.dp),
                enter = m.E_2.a(null, 3),
                exit = m.E_2.b(null, 3)
            ) {
                // The state itself is passed, not its text, so the toast reads it as it changes.
                MessageToast(this@HomeScreenContent.errorMessage)
            }

            // While showLaunchIntro is true the intro overlay covers everything and the update dialog
            // below is held back.
            if (this@HomeScreenContent.showLaunchIntro.value) {
                // Remembered per activity so the overlay keeps one dismiss callback.
                val dismissLaunchIntro = remember(this@HomeScreenContent.activity) {
                    MainActivityAction(this@HomeScreenContent.activity, 0)
                }
                LaunchIntroOverlay(dismissLaunchIntro)
            }

            // A pending update wins over an available one; with both set, the dialog shows the
            // pending update's version.
            var update = this@HomeScreenContent.pendingUpdate.value
            if (update == null) {
                update = this@HomeScreenContent.availableUpdate.value
            }
            // The dialog also needs showLaunchIntro to be false, so it never opens over the intro
            // overlay.
            if (!this@HomeScreenContent.showLaunchIntro.value && update != null) {
                // A pending update makes the dialog mandatory, so it can't be dismissed.
                val required = this@HomeScreenContent.pendingUpdate.value != null
                // While checking, downloading or verifying, both buttons get isWorking so they can
                // block repeat actions.
                val isWorking = this@HomeScreenContent.updateState.value is UpdateChecking ||
                    this@HomeScreenContent.updateState.value is UpdateDownloading ||
                    this@HomeScreenContent.updateState.value is UpdateVerifying
                // A missing or unlisted state falls back to the required or available text with
                // the version prefixed by v, so version 2.1 shows v2.1; a failure shows its own
                // message untranslated, and downloads show the percent, such as 40%.
                val message = when (val state = this@HomeScreenContent.updateState.value) {
                    is UpdateChecking -> tr("update.checking")
                    is UpdateDownloading -> tr("update.downloading", "${state.percent}%")
                    is UpdateVerifying -> tr("update.verifying")
                    is UpdateReadyToInstall -> tr("update.ready_install")
                    is UpdateFailed -> state.message
                    else -> tr(if (required) "update.required_message" else "update.available", "v" + update.version)
                }
                val notRequired = !required
                // Rebuilt when required changes, so the dismiss handler always matches the
                // dialog's current mode.
                val onDismissRequest = remember(required, this@HomeScreenContent.activity) {
                    ConditionalDismissAction(2, this@HomeScreenContent.activity, required)
                }
                // Back press and taps outside close the dialog only when the update is not
                // required.
                AlertDialog(
                    onDismissRequest = { onDismissRequest() },
                    confirmButton = {
                        UpdateBannerContent(this@HomeScreenContent.activity, isWorking, this@HomeScreenContent.updateState)()
                    },
                    dismissButton = { StatusContent(required, this@HomeScreenContent.activity, isWorking, 2)() },
                    title = { UpdateDialogTitle(required) },
                    text = { UpdateDialogText(message) },
                    properties = DialogProperties(dismissOnBackPress = notRequired, dismissOnClickOutside = notRequired)
                )
            }
        }
    }

}
