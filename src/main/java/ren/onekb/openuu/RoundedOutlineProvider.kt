/*
 * The outline is rebuilt from the view's current width and height on each query, with the fixed
 * pixel radius at every corner.
 */
package ren.onekb.openuu

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Clips a view to a rounded rect using the view bounds. */
class RoundedOutlineProvider(private val cornerRadiusPx: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
    }
}
