/*
 * Runs one of several composable bodies, chosen by caseId, each taking its only input from the
 * single captured value. p1 is always cast to Composer, and captured is cast to the type its case
 * expects, so pairing a caseId with the wrong object fails with ClassCastException. Cases 0 and 5
 * build a layout node by hand between startReusableNode and endNode. Cases 3, 4 and 5 cache
 * callbacks in replaceable groups. The last branch gathers view model state, picks a ScreenState
 * and passes both to the themed home content.
 */
package app.remote.ui

import androidx.activity.result.launch
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import app.prineren.remote.MainActivity
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.ui.screens.QrScannerActivity
import app.remote.ui2.HomeScreen
import app.remote.ui2.HomeScreenContent
import app.remote.ui2.MonitorScreen
import app.remote.ui2.PinDetail
import app.remote.ui2.RemoteScreen
import app.remote.ui2.SettingsScreen
import app.ui.effects.Palette
import app.ui.screens.ActionLambda

import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.tr
import ren.onekb.openuu.OpenUUViewModel

@OptIn(androidx.compose.runtime.InternalComposeApi::class)
internal class ScreenLambda(
    private val caseId: Int,
    private val captured: Any?,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        when (caseId) {
            0 -> {
                p1 as Composer
                // Column filling its parent that hosts the captured column content
                val measurePolicy = t.u_2.a(t.j_2.c, Y.b_2.p, p1, 0)
                val keyHash = p1.compoundKeyHash
                val localMap = p1.currentCompositionLocalMap
                val materialized = Y.a_2.d(p1, androidx.compose.foundation.layout.d_2.a)
                val factory = x0.i_2.b
                // The node is opened before any value is written to it. On first composition
                // (inserting) a new node is created from factory; otherwise the existing node is
                // reused. endNode closes it only after the content has been emitted inside.
                p1.startReusableNode()
                if (p1.inserting) {
                    p1.createNode(factory)
                } else {
                    p1.useNode()
                }
                M.d_2.X(p1, x0.i_2.e, measurePolicy)
                M.d_2.X(p1, x0.i_2.d, localMap)
                val setKeyHash = x0.i_2.f
                // This step runs only on first insertion or when the remembered value no longer
                // equals the current compoundKeyHash, so an unchanged node skips it.
                if (p1.inserting || p1.rememberedValue() != keyHash) {
                    A.c0_2.q(keyHash, p1, keyHash, setKeyHash)
                }
                M.d_2.X(p1, x0.i_2.c, materialized)
                // The captured content is invoked while the node is open, so whatever it emits
                // becomes this node's children.
                val content = captured as U.a_2
                content.invoke(t.y_2.a, p1, 6)
                p1.endNode()
            }
            1 -> {
                p1 as Composer
                val mode = captured as ConnectionMode
                I.S1_2.b(mode.label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p1, 0, 0, 131070)
            }
            2 -> {
                p1 as Composer
                // Case 2 takes the label from the captured Palette and its text from the localized
                // "lobby.device_options" string.
                val palette = captured as Palette
                I.d0_2.a(U1.a_2.A(), tr("lobby.device_options", emptyArray(), p1, 6), androidx.compose.foundation.layout.d_2.j(Modifier, 20f), palette.label.value.toLong(), p1, 384, 0)
            }
            3 -> {
                p1 as Composer
                p1.startReplaceableGroup(-1631215752)
                val vm = captured as OpenUUViewModel
                // A new bound reference is stored only when a different view model instance
                // arrives or the slot is still Composer.Empty on the first pass, so onDismiss
                // keeps the same identity across recompositions.
                val localOnDismiss = p1.changedInstance(vm)
                var tmpOnDismiss = p1.rememberedValue()
                if (localOnDismiss || tmpOnDismiss === Composer.Empty) {
                    tmpOnDismiss = vm::dismissPairingPinPrompt
                    p1.updateRememberedValue(tmpOnDismiss)
                }
                val onDismiss = tmpOnDismiss as () -> Unit
                p1.endReplaceableGroup()
                I.o0_2.g(onDismiss, null, false, null, null, null, null, null, null, ButtonLabelLambdas.cancelLabel as Function3<Any?, Any?, Any?, Any?>, p1, 805306368, 0x001FE)
            }
            4 -> {
                p1 as Composer
                p1.startReplaceableGroup(333149144)
                val activity = captured as QrScannerActivity
                // Each callback has its own replaceable group and remembered slot, both keyed on
                // the same activity instance, and the cached lambdas are reused until that
                // instance changes.
                val localOnBack = p1.changedInstance(activity)
                var tmpOnBack = p1.rememberedValue()
                if (localOnBack || tmpOnBack === Composer.Empty) {
                    tmpOnBack = { activity.finish() }
                    p1.updateRememberedValue(tmpOnBack)
                }
                val onBack = tmpOnBack as () -> Unit
                p1.endReplaceableGroup()
                p1.startReplaceableGroup(333153282)
                val localOnResult = p1.changedInstance(activity)
                var tmpOnResult = p1.rememberedValue()
                if (localOnResult || tmpOnResult === Composer.Empty) {
                    tmpOnResult = { value: String -> activity.onScanned(value) }
                    p1.updateRememberedValue(tmpOnResult)
                }
                val onResult = tmpOnResult as (String) -> Unit
                p1.endReplaceableGroup()
                p0.c_2.b(onBack, onResult, p1, 0)
            }
            5 -> {
                p1 as Composer
                // Centered column with the camera permission hint and its button
                val padded = androidx.compose.foundation.layout.a_2.l(Modifier, 20f)
                val horizontal = Y.b_2.q
                // The same 12f is passed both to the column spacing call and to the button shape
                // call further down.
                val spacing = 12f
                val measurePolicy = t.u_2.a(t.j_2.g(spacing), horizontal, p1, 54)
                val keyHash = p1.compoundKeyHash
                val localMap = p1.currentCompositionLocalMap
                val materialized = Y.a_2.d(p1, padded)
                val factory = x0.i_2.b
                p1.startReusableNode()
                if (p1.inserting) {
                    p1.createNode(factory)
                } else {
                    p1.useNode()
                }
                M.d_2.X(p1, x0.i_2.e, measurePolicy)
                M.d_2.X(p1, x0.i_2.d, localMap)
                val setKeyHash = x0.i_2.f
                if (p1.inserting || p1.rememberedValue() != keyHash) {
                    A.c0_2.q(keyHash, p1, keyHash, setKeyHash)
                }
                M.d_2.X(p1, x0.i_2.c, materialized)
                I.d0_2.a(p0.c_2.q(), null, androidx.compose.foundation.layout.d_2.j(Modifier, 32f), f0.N_2.d(4294244346L), p1, 3504, 0)
                I.S1_2.b(tr("pair.scan_cam_perm_hint", emptyArray(), p1, 6), null, f0.N_2.d(4291876317L), G0.q_2.S(13), null, null, null, 0L, null, R0.i_2(3), 0L, 0, false, 0, 0, null, null, p1, 3456, 0, 130546)
                p1.startReplaceableGroup(2042641660)
                val launch = captured as d.i_2<Unit, *>
                // The click lambda calls launch() on the captured object and is rebuilt only when
                // that object instance changes.
                val localOnClick = p1.changedInstance(launch)
                var tmpOnClick = p1.rememberedValue()
                if (localOnClick || tmpOnClick === Composer.Empty) {
                    tmpOnClick = { launch.launch() }
                    p1.updateRememberedValue(tmpOnClick)
                }
                val onClick = tmpOnClick as () -> Unit
                p1.endReplaceableGroup()
                val shape = z.e_2.a(spacing)
                I.o0_2.b(onClick, null, false, shape, I.t_2.a(f0.N_2.d(4294244346L), f0.N_2.d(4278848528L), p1), null, null, null, null, ButtonLabelLambdas.scanGrantCamLabel as Function3<Any?, Any?, Any?, Any?>, p1, 805306368, 486)
                // This closes the column only after the three children above have been emitted
                // into it.
                p1.endNode()
            }
            else -> {
                p1 as Composer
                val activity = captured as MainActivity
                // Every stream is read on each composition, and the holders themselves, not just
                // their values, are passed on to HomeScreenContent.
                val themeMode = M.d_2.x(activity.viewModel.themeMode, p1)
                val showLaunchIntro = M.d_2.x(activity.viewModel.showLaunchIntro, p1)
                val connectionPhase = M.d_2.x(activity.viewModel.connectionPhase, p1)
                val inRemoteWorkspace = M.d_2.x(activity.viewModel.inRemoteWorkspace, p1)
                val watchedPins = M.d_2.x(activity.viewModel.watchedPins, p1)
                val selectedPinIdState = M.d_2.x(activity.viewModel.selectedPinId, p1)
                val toastMessage = M.d_2.x(activity.viewModel.toastMessage, p1)
                val canUseApp = M.d_2.x(activity.viewModel.canUseApp, p1)
                val requiredUpdate = M.d_2.x(activity.viewModel.requiredUpdate, p1)
                val launchUpdate = M.d_2.x(activity.viewModel.launchUpdate, p1)
                val updateUiState = M.d_2.x(activity.viewModel.updateUiState, p1)
                val pins = watchedPins.value
                val selectedPinId = selectedPinIdState.value
                p1.startReplaceableGroup(1703450309)
                // `or` always evaluates both changed calls. With a short-circuit ||, the second
                // call would be skipped whenever the first is true, and the slots the two calls
                // consume would fall out of step between compositions.
                val localSelectedPin = p1.changed(pins) or p1.changed(selectedPinId)
                var tmpSelectedPin = p1.rememberedValue()
                if (localSelectedPin || tmpSelectedPin === Composer.Empty) {
                    // The lookup reruns only when pins or selectedPinId changes. A null id gives
                    // null, and an id missing from the list also gives null through firstOrNull.
                    tmpSelectedPin = selectedPinIdState.value?.let { id ->
                        watchedPins.value.firstOrNull { it.id == id }
                    }
                    p1.updateRememberedValue(tmpSelectedPin)
                }
                val selectedPin = tmpSelectedPin as CompanionPinSummary?
                p1.endReplaceableGroup()
                // The checks run in priority order. If canUseApp is false, the result is Blocked
                // even while connected. If it is true but the connection is down, the result is
                // Disconnected even when inRemoteWorkspace is true. If connected, outside the
                // workspace and id "a" is found in pins, the result is Pin with that summary; if
                // the id is absent, the result is Empty.
                val screenState = when {
                    !canUseApp.value -> HomeScreen
                    !connectionPhase.value.isConnected -> MonitorScreen
                    inRemoteWorkspace.value -> RemoteScreen
                    selectedPin != null -> PinDetail(selectedPin)
                    else -> SettingsScreen
                }
                // The theme is a composable function, so it is invoked through its restart lambda.
                ActionLambda(
                    themeMode.value,
                    false,
                    U.f_2.b(-1277350119, HomeScreenContent(activity, inRemoteWorkspace, canUseApp, showLaunchIntro, screenState, requiredUpdate, launchUpdate, watchedPins, toastMessage, updateUiState), p1),
                    384,
                    3,
                ).invoke(p1, 384)
            }
        }
    }
}
