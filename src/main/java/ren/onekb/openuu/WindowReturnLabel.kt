/*
 * Renders the translated remote.window_return_prev string in colors.text at size 11, padded with 9
 * and 4. NewWindowFollowBannerContent uses it as the label inside its return button.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors

/**
 * 「返回上一个窗口」按钮内的文字。
 */
internal class WindowReturnLabel(private val colors: PrineRenColors) : (M.m_2, Int) -> Unit {
    override fun invoke(composer: M.m_2, i: Int) {
        // When the low two bits of i equal 2, such as i = 6, and B() is true, Q() runs and nothing
        // is drawn.
        if ((i and 3) == 2) {
            val composerImpl = composer as M.q_2
            if (composerImpl.B()) {
                composerImpl.Q()
                return
            }
        }
        val text = tr("remote.window_return_prev", arrayOf<Any>(), composer, 6)
        I.S1_2.b(
            text,
            androidx.compose.foundation.layout.a_2.m(Y.n_2.a, 9f, 4f),
            colors.text,
            G0.q_2.S(11),
            null,
            L0.k_2.i,
            null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer,
            199728,
            0,
            131024
        )
    }
}
