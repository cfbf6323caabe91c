/*
 * Icons of the buttons; stopCircleIcon holds the stop icon once it has been built.
 */
package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.ui.graphics.vector.ImageVector

object OpenUUComposables {
    fun boltIcon() = Icons.Rounded.Bolt
}

var stopCircleIcon: ImageVector? = null
