/*
 * Value callback that writes what it is given into the state holder it was built on: the picked
 * connection mode (kind 7), the edited name, address, PIN or text (8 to 11) or a measured size (15).
 */
package app.ui.screens

import androidx.compose.runtime.MutableState

class StateSetterLambda(val state: MutableState<*>, val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        (state as MutableState<Any?>).value = value
    }
}
