/*
 * Routes a three-argument callback to one of three actions chosen by kind. Kind 0 starts a link
 * diagnosis on the view model, kind 1 forwards a Throwable to a one-argument callback, and any other
 * kind ignores its arguments. Every branch returns Unit.
 */
package app.remote.ui

import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.OpenUUViewModel

/** Three-argument callback whose action is chosen by [kind]. */
internal class DispatchLambda2(
    private val kind: Int,
    private val target: Any,
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        when (kind) {
            0 -> {
                // A null or wrongly typed argument fails these casts with an exception before any
                // call is made.
                val linkTarget = p1 as String
                val pin = p2 as String
                val mode = p3 as ConnectionMode
                (target as OpenUUViewModel).startTargetLinkDiagnosis(linkTarget, pin, mode)
                return Unit
            }
            1 -> {
                val e = p1 as Throwable
                (target as (Throwable) -> Unit).invoke(e)
                return Unit
            }
            else -> {
                (target as l2.g_2).b()
                return Unit
            }
        }
    }
}
