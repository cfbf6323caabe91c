/*
 * Acts as a one-argument callback: kind 0 stores an incoming string into the state it holds, and
 * kind 1 copies an incoming Boolean into a ToggleState's checked flag.
 */
package app.remote.ui

import androidx.compose.runtime.MutableState
import app.ui.input.ToggleState

class PinDismissCallback private constructor(
    val kind: Int,
    var target: Any?,
) : (Any?) -> Any? {

    constructor() : this(kind = 1, target = null)
    constructor(state: MutableState<String>) : this(kind = 0, target = state)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val value = p1 as String
                @Suppress("UNCHECKED_CAST")
                (target as MutableState<String>).value = value
            }

            else -> {
                // With the no-argument constructor, target starts null, so nothing happens here
                // until target is assigned, which its var declaration allows.
                val toggle = p1 as Boolean
                val state = target as ToggleState?
                if (state != null) {
                    state.checked = toggle
                }
            }
        }
        return Unit
    }
}
