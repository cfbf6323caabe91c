/*
 * Builds a scroll modifier. ScrollSemanticsElement goes through i0.a_2.u together with the state
 * e, the flags h, f and g, and e.c, and ScrollingLayoutElement is chained after it. W and p
 * bracket the work.
 */
package androidx.compose.foundation

import S1.f_2
import kotlin.jvm.internal.l_2
import o.t0_2
import q.X_2
import q.n_2

class e_2(
    @JvmField val e: t0_2,
    @JvmField val f: Boolean,
    @JvmField val g: n_2?,
    @JvmField val h: Boolean,
    @JvmField val i: Boolean
) : l_2(3), f_2 {
    override fun invoke(modifier: Any?, composer: Any?, changed: Any?): Any? {
        val composerImpl = composer as M.q_2
        composerImpl.W(1478351300)
        val result = i0.a_2.u(
            ScrollSemanticsElement(e, f, g, h, i),
            e,
            if (i) X_2.Vertical else X_2.Horizontal,
            h,
            f,
            g,
            e.c,
            composerImpl
        ).j(ScrollingLayoutElement(e, f, i))
        composerImpl.p(false)
        return result
    }
}
