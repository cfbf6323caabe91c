/*
 * Fixed contents of the lobby's empty saved-device block (SavedEmptyContent).
 */
package app.remote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object LobbyLambdas {
    @Suppress("UNCHECKED_CAST")
    val savedEmptyButton = ButtonLabelLambdas.addDeviceLabel as Any as @Composable RowScope.() -> Unit
}
