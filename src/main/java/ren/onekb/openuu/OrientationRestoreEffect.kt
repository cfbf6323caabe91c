/*
 * On dispose, sets the host activity's requested orientation to -1, Android's unspecified value; a
 * null activity is skipped.
 */
package ren.onekb.openuu

import android.app.Activity

/** 离开页面时恢复屏幕方向。 */
class OrientationRestoreEffect(private val hostActivity: Activity?) : M.I_2 {
    override fun dispose() { hostActivity?.requestedOrientation = -1 }
}
