/*
 * Calls StateScreen or StatePanel again with the captured state and changed value, so one class
 * serves both composables.
 */
package app.ui.lambda

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.state.UiState
import app.ui.components.StatePanel
import kotlin.jvm.internal.Lambda

// Restart lambda shared by two composables; [variant] selects which one is invoked again.
class ComposableLambda(val state: UiState, val changed: Int, val variant: Int) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        when (variant) {
            // The lowest bit is forced on before updateChangedFlags, so a captured changed of 4 is
            // passed as 5.
            0 -> StateScreen(state, composer, updateChangedFlags(changed or 1))
            else -> StatePanel(state, composer, updateChangedFlags(changed or 1))
        }
    }
}
