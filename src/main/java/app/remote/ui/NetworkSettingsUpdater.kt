/*
 * Applies a text edit to one network settings field and then clears two related states. Variant 0
 * writes primary, 1 writes secondary, and any other value, such as 2, writes tertiary, always
 * through a copy that gives the state a new object.
 */
package app.remote.ui

import androidx.compose.runtime.MutableState
import ren.onekb.openuu.NetworkOperationsSettings

class NetworkSettingsUpdater(
    private val settingsState: MutableState<NetworkOperationsSettings>,
    private val draftState: MutableState<Any?>,
    private val resultState: MutableState<Any?>,
    private val variant: Int
) : (String) -> Unit {
    override fun invoke(value: String) {
        when (variant) {
            0 -> settingsState.value = settingsState.value.copy(coordUrl = value)
            1 -> settingsState.value = settingsState.value.copy(relayUrl = value)
            else -> settingsState.value = settingsState.value.copy(relayToken = value)
        }
        // Both states are cleared on every edit, so an older draft or result never stays beside
        // the new value.
        draftState.value = null
        resultState.value = null
    }
}
