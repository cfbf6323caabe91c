/*
 * Icons of the buttons; stopCircleIcon holds the stop icon once it has been built.
 */
package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.ui.graphics.vector.ImageVector

object OpenUUComposables {
    fun boltIcon() = Icons.Rounded.Bolt

    /** The torch-off icon of the scanner once it has been built. */
    var flashlightOffIconCache: l0.f_2? = null
}

var stopCircleIcon: ImageVector? = null
