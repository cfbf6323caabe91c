/*
 * Builds the pairing sheet's content on each call. It takes the current value of every state
 * holder, builds or reuses one callback per user action, and passes values and callbacks together
 * to `PinSummaryComposeWrapper.content`. Each callback block follows the same pattern: `W(key)`
 * opens it, `L()` returns the stored lambda, a new lambda is built and stored with `g0` when a
 * dependency check reports true or `L()` returned `M.l_2.a`, and `p(false)` closes it. The
 * callbacks capture the state holders themselves, not their values, so they write back into the
 * same holders this sheet reads.
 */
package app.remote.ui

import android.content.Context
import app.ui.screens.MultiActionFunction
import app.ui.screens.StateSetterLambda
import app.ui.screens.ViewModelAction
import app.ui.effects.PrineRenColors
import app.ui.effects.Palette
import kotlin.reflect.KFunction
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel

class PairingSheetContent(
    val sheetState: PrineRenColors,
    val sheetContent: Palette,
    val colorScheme: I.O1_2,
    val compact: Boolean,
    val title: String,
    val connectionMode: M.f0_2<ConnectionMode>,
    val deviceName: M.f0_2<String>,
    val deviceAddress: M.f0_2<String>,
    val pairingPin: M.f0_2<String>,
    val busy: M.f0_2<Boolean>,
    val navigator: d.i_2<*, *>,
    val context: Context,
    val viewModel: OpenUUViewModel,
    val selectedTab: M.f0_2<String>,
    val showPinPrompt: Boolean,
    val bookEntry: M.f0_2<DeviceBookEntry?>,
    val sheetVisible: M.f0_2<Boolean>,
    val statusText: M.f0_2<String?>,
) : (t.x_2, M.m_2, Int) -> Unit {

    /**
     * `intValue` is the flag word passed by the caller. Only bits 0x10 and 0x01 are tested here.
     */
    override fun invoke(x: t.x_2, composer: M.m_2, intValue: Int) {
        // The whole body is skipped, calling `Q()` instead, only when the masked bits equal 16 and
        // `B()` holds. For example, 0x10 masks to 16 and reaches the `B()` check, while 0x11 masks
        // to 17 and 0 masks to 0, and both always build the content.
        if ((intValue and 0x11) == 16 && (composer as M.q_2).B()) {
            (composer as M.q_2).Q()
        } else {
            // Every state value is read once here. These locals, not fresh reads, are what
            // `content` receives.
            val pinEntry = bookEntry.value
            val pined = sheetVisible.value
            val pinStatus = statusText.value
            val pinMode = connectionMode.value
            val pinDeviceName = deviceName.value
            val pinDeviceAddress = deviceAddress.value
            val pinPin = pairingPin.value
            val pinBusy = busy.value
            val pinPrompt = showPinPrompt
            val composerImpl = composer as M.q_2

            // Each `W` call has its own key and must be paired with the `p(false)` that follows.
            // Adding, removing or reordering blocks changes the sequence of these calls.
            composerImpl.W(-1631286391)
            val onModeChange = composerImpl.f(connectionMode)
            var modeChangeLambda = composerImpl.L()
            // `or` is Kotlin's non-short-circuit Boolean operator. Every check call therefore runs
            // on every pass, which would not happen with `||`.
            if (onModeChange or (modeChangeLambda == M.l_2.a)) {
                modeChangeLambda = StateSetterLambda(connectionMode, 7)
                composerImpl.g0(modeChangeLambda as Any?)
            }
            val onConnectionModeChange = modeChangeLambda as (ConnectionMode) -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631284662)
            val onDeviceNameChange = composerImpl.f(deviceName)
            var deviceNameChangeLambda = composerImpl.L()
            if (onDeviceNameChange or (deviceNameChangeLambda == M.l_2.a)) {
                deviceNameChangeLambda = StateSetterLambda(deviceName, 8)
                composerImpl.g0(deviceNameChangeLambda as Any?)
            }
            val onDeviceNameChange2 = deviceNameChangeLambda as (String) -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631282803)
            val onDeviceAddressChange = composerImpl.f(deviceAddress)
            var deviceAddressChangeLambda = composerImpl.L()
            if (onDeviceAddressChange or (deviceAddressChangeLambda == M.l_2.a)) {
                deviceAddressChangeLambda = StateSetterLambda(deviceAddress, 9)
                composerImpl.g0(deviceAddressChangeLambda as Any?)
            }
            val onDeviceAddressChange2 = deviceAddressChangeLambda as (String) -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631281049)
            val onPairingPinChange = composerImpl.f(pairingPin)
            var pairingPinChangeLambda = composerImpl.L()
            if (onPairingPinChange or (pairingPinChangeLambda == M.l_2.a)) {
                pairingPinChangeLambda = StateSetterLambda(pairingPin, 10)
                composerImpl.g0(pairingPinChangeLambda as Any?)
            }
            val onPairingPinChange2 = pairingPinChangeLambda as (String) -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631279348)
            val onBusyChange = composerImpl.f(busy)
            var busyChangeLambda = composerImpl.L()
            if (onBusyChange or (busyChangeLambda == M.l_2.a)) {
                // The busy callback takes no argument, unlike the four setters above, and is cast
                // to `() -> Unit`.
                busyChangeLambda = DismissHandler(busy, 6)
                composerImpl.g0(busyChangeLambda as Any?)
            }
            val onBusyChange2 = busyChangeLambda as () -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631277669)
            // The confirm lambda depends only on `navigator` and `context`, so it is rebuilt when
            // either check reports true.
            val onConfirmAction = composerImpl.h(navigator) or composerImpl.h(context)
            var confirmActionLambda = composerImpl.L()
            if (onConfirmAction or (confirmActionLambda == M.l_2.a)) {
                confirmActionLambda = ViewModelAction(navigator, context)
                composerImpl.g0(confirmActionLambda as Any?)
            }
            val onConfirmAction2 = confirmActionLambda as () -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631274316)
            // This lambda captures `viewModel`, `pairingPin` and `connectionMode`. All three are
            // checked, so a change to any of them yields a new lambda.
            val onPinChange = composerImpl.h(viewModel) or composerImpl.f(pairingPin) or composerImpl.f(connectionMode)
            var pinChangeLambda = composerImpl.L()
            if (onPinChange or (pinChangeLambda == M.l_2.a)) {
                pinChangeLambda = MultiActionFunction(viewModel, pairingPin, connectionMode, 2)
                composerImpl.g0(pinChangeLambda as Any?)
            }
            val onPinChange2 = pinChangeLambda as Function1<*, *>
            composerImpl.p(false)

            composerImpl.W(-1631271244)
            val onSubmitAction = composerImpl.h(viewModel)
            var submitActionLambda = composerImpl.L()
            if (onSubmitAction or (submitActionLambda == M.l_2.a)) {
                // The submit and dismiss callbacks are both `DispatchLambda` over the same
                // `viewModel`, differing only in the leading 1 or 0. Swapping these values swaps
                // their behaviour.
                submitActionLambda = DispatchLambda(1, viewModel)
                composerImpl.g0(submitActionLambda as Any?)
            }
            val onSubmitAction2 = submitActionLambda as Function2<*, *, *>
            composerImpl.p(false)

            composerImpl.W(-1631268050)
            val onDismissAction = composerImpl.h(viewModel)
            var dismissActionLambda = composerImpl.L()
            if (onDismissAction or (dismissActionLambda == M.l_2.a)) {
                dismissActionLambda = DispatchLambda(0, viewModel)
                composerImpl.g0(dismissActionLambda as Any?)
            }
            val onDismissAction2 = dismissActionLambda as Function2<*, *, *>
            composerImpl.p(false)

            composerImpl.W(-1631264084)
            val onHostSelect = composerImpl.h(viewModel)
            var hostSelectLambda = composerImpl.L()
            if (onHostSelect or (hostSelectLambda == M.l_2.a)) {
                hostSelectLambda = PairingActionHandler(viewModel, 7)
                composerImpl.g0(hostSelectLambda as Any?)
            }
            val onHostSelect2 = hostSelectLambda as Function1<*, *>
            composerImpl.p(false)

            composerImpl.W(-1631261237)
            val onDisconnectAction = composerImpl.h(viewModel)
            var disconnectActionLambda = composerImpl.L()
            if (onDisconnectAction or (disconnectActionLambda == M.l_2.a)) {
                // The last argument is the kind. ActionReference's `invoke` maps kind 0 to
                // `OpenUUViewModel.disconnect()`, which matches the name and signature passed
                // here. Arity 0 matches its `() -> Any?` shape.
                disconnectActionLambda = ActionReference(0, viewModel, OpenUUViewModel::class.java, "disconnect", "disconnect()V", 0, 0)
                composerImpl.g0(disconnectActionLambda as Any?)
            }
            val onDisconnectAction2 = disconnectActionLambda as KFunction<*>
            composerImpl.p(false)
            // ActionReference is both a function reference and a `() -> Any?`. That allows the
            // stored object to be viewed first as `KFunction` and then as the `() -> Unit` that
            // `content` takes.
            val onDisconnectAction3 = onDisconnectAction2 as () -> Unit

            composerImpl.W(-1631259282)
            val onMainTabChange = composerImpl.h(viewModel) or composerImpl.f(selectedTab)
            var mainTabChangeLambda = composerImpl.L()
            if (onMainTabChange or (mainTabChangeLambda == M.l_2.a)) {
                mainTabChangeLambda = ConnectionActions(2, selectedTab, viewModel)
                composerImpl.g0(mainTabChangeLambda as Any?)
            }
            val onMainTabChange2 = mainTabChangeLambda as () -> Unit
            composerImpl.p(false)

            composerImpl.W(-1631254450)
            // `pinPrompt` is a plain Boolean captured by value, so its own check is needed for a
            // changed prompt flag to rebuild this lambda. The state holders and `viewModel` are
            // checked alongside it.
            val onPairConfirmAction = composerImpl.g(pinPrompt) or composerImpl.f(selectedTab) or composerImpl.f(bookEntry) or composerImpl.h(viewModel)
            var pairConfirmActionLambda = composerImpl.L()
            if (onPairConfirmAction or (pairConfirmActionLambda == M.l_2.a)) {
                pairConfirmActionLambda = PairingDismissAction(pinPrompt, viewModel, selectedTab, bookEntry, 1)
                composerImpl.g0(pairConfirmActionLambda as Any?)
            }
            val onPairConfirmAction2 = pairConfirmActionLambda as () -> Unit
            composerImpl.p(false)

            val sheetColors = sheetState
            val palette = sheetContent
            val theme = colorScheme
            val entry = pinEntry
            val open = pined
            val statusMessage = pinStatus
            // The arguments are positional, and their order must match ConnectSheetContent's parameter list.
            runIn(composerImpl) { ConnectSheetContent(
                sheetColors,
                palette,
                theme as Any as androidx.compose.material3.TextFieldColors,
                entry,
                open,
                compact,
                statusMessage,
                title,
                pinMode,
                pinDeviceName,
                pinDeviceAddress,
                pinPin,
                pinBusy,
                onConnectionModeChange,
                onDeviceNameChange2,
                onDeviceAddressChange2,
                onPairingPinChange2,
                onBusyChange2,
                onConfirmAction2,
                onPinChange2 as (String) -> Unit,
                onSubmitAction2 as (DeviceBookEntry, ConnectionMode) -> Unit,
                onDismissAction2 as (DeviceBookEntry, String) -> Unit,
                onHostSelect2 as (DeviceBookEntry) -> Unit,
                onDisconnectAction3,
                onMainTabChange2,
                onPairConfirmAction2,
            ) }
        }
    }
}
