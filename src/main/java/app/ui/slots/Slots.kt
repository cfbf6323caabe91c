/*
 * Composable content held as an object: a plain slot, and one drawn into a column.
 */
package app.ui.slots

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

interface ComposableSlot {
    @Composable
    operator fun invoke()
}

interface ButtonContentSlot {
    @Composable
    fun invoke(scope: ColumnScope)
}
