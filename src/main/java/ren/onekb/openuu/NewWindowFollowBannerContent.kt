/*
 * Lays out a row holding the banner text, built from remote.window_follow_banner and banner.title,
 * then a return button and, when allowControl permits, a windows button. Both buttons keep their
 * click lambdas across calls, keyed on the view model, and take their text from WindowReturnLabel
 * and WorkspaceWindowsLabel. The return button calls returnToPreviousWindow; the windows button
 * requests the host app library and then sets showWindows to true.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors

/**
 * 新窗口跟随提示：窗口标题、「返回上一个窗口」按钮，允许控制时再加「窗口」按钮打开应用库。
 */
internal class NewWindowFollowBannerContent(
    private val banner: NewWindowFollowBanner,
    private val colors: PrineRenColors,
    private val model: OpenUUViewModel,
    private val allowControl: androidx.compose.runtime.State<Boolean>,
    private val showWindows: androidx.compose.runtime.MutableState<Boolean>
) : (M.m_2, Int) -> Unit {
    override fun invoke(composer: M.m_2, i: Int) {
        // This is the same skip test as in the label classes: low bits of i equal to 2 plus a true
        // B() return early through Q().
        if ((i and 3) == 2) {
            val skippingComposer = composer as M.q_2
            if (skippingComposer.B()) {
                skippingComposer.Q()
                return
            }
        }
        val baseModifier = Y.n_2.a
        val verticalPadding = 5f
        val rowModifier = androidx.compose.foundation.layout.a_2.o(
            baseModifier,
            12f,
            verticalPadding,
            6f,
            verticalPadding
        )
        val alignH = Y.b_2.n
        val arrangement = t.j_2.g(8f)
        val followBanner = banner
        val palette = colors
        val viewModel = model
        val allowControlState = allowControl
        val showWindowsState = showWindows

        // 横向布局节点
        val measurePolicy = t.U_2.a(arrangement, alignH, composer, 54)
        val composerImpl = composer as M.q_2
        val compoundKeyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materializedModifier = Y.a_2.d(composer, rowModifier)
        val nodeFactory = x0.i_2.b
        composerImpl.a0()
        // When O is true the node is created from nodeFactory, otherwise j0() is called; the
        // measure policy, locals and modifier are set in both cases.
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.j0()
        }
        M.d_2.X(composer, x0.i_2.e, measurePolicy)
        M.d_2.X(composer, x0.i_2.d, localMap)
        val setCompositeKeyHash = x0.i_2.f
        // The key hash is written on the creating pass, or when the value read by L() differs from
        // P, so an unchanged row skips it.
        if (composerImpl.O || composerImpl.L() != compoundKeyHash) {
            A.c0_2.q(compoundKeyHash, composerImpl, compoundKeyHash, setCompositeKeyHash)
        }
        M.d_2.X(composer, x0.i_2.c, materializedModifier)

        // Unlike the labels, this text comes from L10n.t with banner.title as its argument, not
        // from tr with an empty array.
        val bannerText = L10n.t("remote.window_follow_banner", followBanner.title)
        val bannerStyle = G0.q_2.R(11.5)
        val bannerFont = L0.k_2.h
        I.S1_2.b(
            bannerText,
            androidx.compose.foundation.layout.d_2.o(baseModifier, 172f),
            palette.text,
            bannerStyle,
            null,
            bannerFont,
            null, 0L, null, null, 0L,
            2,
            false,
            1,
            0, null, null,
            composer,
            199728,
            3120,
            120784
        )

        val pillRadius = 999f
        val returnShape = z.e_2.a(pillRadius)
        val borderWidth = 0.5f
        val returnBorder = i0.f_2.E(borderWidth, palette.outline)
        composerImpl.W(-2129901373)
        val modelChanged = composerImpl.h(viewModel)
        var onReturn = composerImpl.L()
        val empty = M.l_2.a
        // Because the lambda captures viewModel, it is rebuilt when the h check on the model
        // returns true or when the slot holds the empty marker; otherwise the stored lambda is
        // reused.
        if (modelChanged || onReturn === empty) {
            onReturn = { viewModel.returnToPreviousWindow() }
            composerImpl.g0(onReturn)
        }
        composerImpl.p(false)
        val returnLabel = U.f_2.b(2086813078, WindowReturnLabel(palette), composer)
        @Suppress("UNCHECKED_CAST")
        I.K1_2.b(
            onReturn as () -> Unit, null, false, returnShape, palette.panel, 0L, 0.0f, returnBorder, null,
            returnLabel, composer, 0, 742
        )

        composerImpl.W(-2129876049)
        // Without control allowed, only the return button is drawn; the W call before this test
        // and the p(false) after it run either way.
        if (`RemoteWorkspaceView$lambda$18`(allowControlState)) {
            val windowsShape = z.e_2.a(pillRadius)
            val windowsBorder = i0.f_2.E(borderWidth, f0.u_2.b(0.35f, palette.accent))
            composerImpl.W(-2129874629)
            val windowsModelChanged = composerImpl.h(viewModel)
            var onWindows = composerImpl.L()
            if (windowsModelChanged || onWindows === empty) {
                // The library request with false is sent before showWindowsState becomes true.
                onWindows = {
                    viewModel.requestHostAppLibrary(false)
                    `RemoteWorkspaceView$lambda$6`(showWindowsState, true)
                }
                composerImpl.g0(onWindows)
            }
            composerImpl.p(false)
            val windowsLabel = U.f_2.b(2004732849, WorkspaceWindowsLabel(palette), composer)
            @Suppress("UNCHECKED_CAST")
            I.K1_2.b(
                onWindows as () -> Unit, null, false, windowsShape, palette.accentPanel, 0L, 0.0f, windowsBorder,
                null, windowsLabel, composer, 0, 742
            )
        }
        // p(false) matches the W call made before the control check, and p(true) matches the a0
        // that opened the row, so any new child must be added above these two calls.
        composerImpl.p(false)
        composerImpl.p(true)
    }
}
