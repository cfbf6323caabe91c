/*
 * A two-argument suspend lambda that builds a TransformGestureHandler from the captured zoom, offset
 * and size states. It passes that callback, with the scope given as the first argument, to
 * i.c_2.i. The state field records whether that call has already suspended.
 */
package app.remote.ui

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class TransformGestureLambda(
    val zoomState: M.c0_2,
    val offsetState: M.f0_2<*>,
    val sizeState: M.f0_2<*>,
    continuation: J1.d_2<Any?>?,
) : L1.i_2(2, continuation), (Any?, Any?) -> Any? {
    // 0 = not started, 1 = resumed after suspension
    var state = 0
    var value: Any? = null

    public override fun invokeSuspend(result: Any?): Any? {
        val coroutine_SUSPENDED = COROUTINE_SUSPENDED
        when (state) {
            0 -> {
                p0.c_2.v(result)
                val scope = value as r0.v_2
                val callback = TransformGestureHandler(zoomState, offsetState, sizeState)
                // State is set before the call so that a resumption after suspension lands in
                // branch 1 and does not repeat the setup.
                state = 1
                // Returns COROUTINE_SUSPENDED when the call suspended, and Unit otherwise.
                return i.c_2.i(
                    scope,
                    q.b1_2(false, callback as Any as Function4<Any?, Any?, Any?, Any?, Any?>, null),
                    this,
                ).takeIf { it === coroutine_SUSPENDED }
                    ?: Unit
            }
            1 -> {
                p0.c_2.v(result)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    override fun create(result: Any?, continuation: J1.d_2<*>): J1.d_2<Unit> =
        TransformGestureLambda(
            zoomState,
            offsetState,
            sizeState,
            continuation as J1.d_2<Any?>,
        ).also { it.value = result } as J1.d_2<Unit>

    /**
     * Each invoke builds a fresh instance, so state starts at 0 and value holds p1.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(
            result = p1,
            continuation = p2 as J1.d_2<*>,
        ) as TransformGestureLambda).invokeSuspend(Unit)
}
