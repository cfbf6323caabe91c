/*
 * Returned from a DisposableEffect, so dispose runs when the effect leaves composition or
 * restarts.
 */
package ren.onekb.openuu

import androidx.compose.runtime.DisposableEffectResult

/**
 * 释放时解除弹窗预览解码器绑定的输出 Surface。
 */
class PopDecoderDisposable(
    private val popDecoder: VideoDecoderSurface
) : DisposableEffectResult {
    override fun dispose() {
        popDecoder.attachSurface(null)
    }
}
