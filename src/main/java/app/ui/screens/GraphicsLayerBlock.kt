/*
 * Graphics-layer block that scales both axes by one factor and sets alpha, both fixed at
 * construction.
 */
package app.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerBlock(
    private val scale: Float,
    private val alpha: Float,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.scaleX = scale
        scope.scaleY = scale
        scope.alpha = alpha
    }
}
