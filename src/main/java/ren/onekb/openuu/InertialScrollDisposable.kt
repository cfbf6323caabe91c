/*
 * Returned from a DisposableEffect, so cancelling the inertial scroll happens when the effect
 * leaves or restarts.
 */
package ren.onekb.openuu

import androidx.compose.runtime.DisposableEffectResult
import scroll.InertialScroll

/**
 * 释放时停止惯性滚动。
 */
class InertialScrollDisposable(
    private val inertialScroll: InertialScroll
) : DisposableEffectResult {
    override fun dispose() {
        inertialScroll.cancel()
    }
}
