/*
 * Fixed contents of the lobby's empty saved-device block (SavedEmptyContent).
 */
package app.remote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ren.onekb.openuu.tr

object LobbyLambdas {
    val savedEmptyButton: @Composable RowScope.() -> Unit = { Text(tr("lobby.add_device")) }
}
