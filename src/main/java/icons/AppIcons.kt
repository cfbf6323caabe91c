/*
 * The app's named icons that the first commit's cards call.
 */
package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Computer

object AppIcons {
    /** The remote computer's icon, the one the workbench's device tab shows. */
    fun remoteIcon() = Icons.Rounded.Computer
}
