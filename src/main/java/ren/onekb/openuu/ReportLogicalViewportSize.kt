/*
 * Packs the logical width and height into one Size and hands it to the callback.
 */
package ren.onekb.openuu

import androidx.compose.ui.geometry.Size

/** 回报逻辑视口尺寸。 */
internal suspend fun reportLogicalViewportSize(
    onViewportLogicalSizeChanged: (Size) -> Unit,
    logicalW: Float,
    logicalH: Float,
) {
    onViewportLogicalSizeChanged(Size(logicalW, logicalH))
}
