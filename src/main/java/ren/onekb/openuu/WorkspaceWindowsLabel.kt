/*
 * Renders the translated workspace.windows string in colors.accent at size 11, padded with 9 and
 * 4. It labels the windows button that NewWindowFollowBannerContent adds when control is allowed.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors

/**
 * 「窗口」按钮内的文字。
 */
internal class WorkspaceWindowsLabel(private val colors: PrineRenColors) : (M.m_2, Int) -> Unit {
    override fun invoke(composer: M.m_2, i: Int) {
        // With i = 2 or i = 6 the low bits are 2, so if B() is also true, Q() is called and the
        // text is skipped.
        if ((i and 3) == 2) {
            val composerImpl = composer as M.q_2
            if (composerImpl.B()) {
                composerImpl.Q()
                return
            }
        }
        val text = tr("workspace.windows", arrayOf<Any>(), composer, 6)
        I.S1_2.b(
            text,
            androidx.compose.foundation.layout.a_2.m(Y.n_2.a, 9f, 4f),
            colors.accent,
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
