/*
 * Draws a quality preset's shortLabel inside a box node, styled by whether that preset is
 * selected. The box node is set up the same way as the banner row, but with the measure policy
 * from t.o_2.e and a padded modifier.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors

/** 清晰度预设按钮内的文字。 */
internal class StreamQualityLabel(
    private val preset: StreamQualityPreset,
    private val selected: Boolean,
    private val colors: PrineRenColors
) : (M.m_2, Int) -> Unit {
    override fun invoke(composer: M.m_2, i: Int) {
        // The low-bit test on i skips the label through Q() when the bits equal 2 and B() is true.
        if ((i and 3) == 2) {
            val skippingComposer = composer as M.q_2
            if (skippingComposer.B()) {
                skippingComposer.Q()
                return
            }
        }
        val paddedModifier = androidx.compose.foundation.layout.a_2.n(Y.n_2.a, 0.0f, 7f, 1)
        val alignH = Y.b_2.h
        val qualityPreset = preset
        val isSelected = selected
        val palette = colors

        // 盒式布局节点
        val measurePolicy = t.o_2.e(alignH, false)
        val composerImpl = composer as M.q_2
        val compoundKeyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materializedModifier = Y.a_2.d(composer, paddedModifier)
        val nodeFactory = x0.i_2.b
        composerImpl.a0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.j0()
        }
        M.d_2.X(composer, x0.i_2.e, measurePolicy)
        M.d_2.X(composer, x0.i_2.d, localMap)
        val setCompositeKeyHash = x0.i_2.f
        // The key hash is set on the creating pass, or when the value from L() no longer equals P.
        if (composerImpl.O || composerImpl.L() != compoundKeyHash) {
            A.c0_2.q(compoundKeyHash, composerImpl, compoundKeyHash, setCompositeKeyHash)
        }
        M.d_2.X(composer, x0.i_2.c, materializedModifier)

        val shortLabel = qualityPreset.shortLabel
        val fontSize = G0.q_2.S(12)
        // Selected presets use L0.k_2.i and palette.azureSoft, others use L0.k_2.g and
        // palette.muted, so toggling selected changes weight and color together.
        val fontWeight = if (isSelected) L0.k_2.i else L0.k_2.g
        I.S1_2.b(
            shortLabel,
            null,
            if (isSelected) palette.azureSoft else palette.muted,
            fontSize,
            null,
            fontWeight,
            null, 0L, null, null, 0L,
            2,
            false,
            1,
            0, null, null,
            composer,
            3072,
            3120,
            120786
        )
        // p(true) matches the a0 at the start of the box node.
        composerImpl.p(true)
    }
}
