/*
 * The two effects the main activity's root runs beside its UI. AppearanceEffect gives the system
 * bars light or dark icons to match the screen under them; ReadyEffect tells the activity whether
 * the app is ready to be used. Each takes the continuation slot of its call form, unused.
 */
package app.remote.ui2

import androidx.compose.runtime.State
import androidx.core.view.WindowCompat
import app.prineren.remote.MainActivity
import app.ui.effects.PrineRenColors
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class AppearanceEffect(
    val activity: MainActivity,
    val colors: PrineRenColors,
    val inRemoteWorkspace: State<Boolean>,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val window = activity.window
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Dark icons only on the light theme outside the remote workspace, whose stage is dark.
        val lightBars = !colors.isDark && !inRemoteWorkspace.value
        controller.isAppearanceLightStatusBars = lightBars
        controller.isAppearanceLightNavigationBars = lightBars
    }
}

class ReadyEffect(
    val activity: MainActivity,
    val canUseApp: State<Boolean>,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.isReady = canUseApp.value
    }
}
