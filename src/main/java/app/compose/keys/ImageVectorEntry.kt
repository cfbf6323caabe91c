/*
 * Pairs an image vector with the integer configuration flags kept beside it.
 */
package app.compose.keys

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ImageVectorEntry(
    val imageVector: ImageVector,
    val configFlags: Int
)
