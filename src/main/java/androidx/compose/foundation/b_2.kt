/*
 * Builds a clickable modifier during composition: it fetches or creates a remembered k_2, passes
 * it with e to d_2.a, and then chains a ClickableElement that carries f, g, h and i.
 */
package androidx.compose.foundation

import S1.a_2
import S1.f_2
import Y.n_2
import kotlin.jvm.internal.l_2
import o.P_2
import s.k_2

class b_2(
    @JvmField val e: P_2?,
    @JvmField val f: Boolean,
    @JvmField val g: String?,
    @JvmField val h: E0.f_2?,
    @JvmField val i: a_2
) : l_2(3), f_2 {
    override fun invoke(modifier: Any?, composer: Any?, changed: Any?): Any? {
        val composerImpl = composer as M.q_2
        composerImpl.W(-1525724089)
        // The interaction source is remembered once and shared by the indication and the click element
        var cached = composerImpl.L()
        // M.l_2.a marks an empty slot, so k_2 is created and stored with g0 only on the first run;
        // later runs reuse it.
        if (cached === M.l_2.a) {
            cached = k_2()
            composerImpl.g0(cached)
        }
        val interactionSource = cached as k_2
        val result = d_2.a(n_2.a, interactionSource, e)
            .j(ClickableElement(interactionSource, null, f, g, h, i))
        composerImpl.p(false)
        return result
    }
}
