/*
 * Semantics block that applies the enabled value, fixed at construction, to every receiver it is
 * invoked on.
 */
package app.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class SetFlagAction(private val enabled: Boolean) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Sets the boolean semantics property on the receiver
        E0.r.A.a(receiver, enabled)
    }
}
