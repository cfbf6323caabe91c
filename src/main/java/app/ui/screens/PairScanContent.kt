/*
 * Supplies several composable bodies from one invoke method, with caseIndex choosing which one
 * runs: a localized label whose key follows the connection mode, a button and a text field wired
 * to the shared state holder, a second button, a full-screen zoomable snapshot viewer with reset
 * and close controls, and a torch icon whose shape and tint follow a Boolean. Every branch takes
 * the composer as p1 and an Int flag word as p2. It may return early without drawing, and
 * otherwise reads or writes the one state field the object was built with. Callbacks and state
 * objects are kept in composer slots and rebuilt only when their keys change.
 */
package app.ui.screens

import app.remote.ui.ButtonLambdas
import app.remote.ui.ScaleAnimationHandler
import app.remote.ui.SnapshotGestureHandler
import app.remote.ui.DismissHandler as StateSetterAction
import app.remote.ui.StateUpdateAction
import app.remote.ui.ThemeLambdas
import app.remote.ui.TopBarLambdas
import app.remote.ui.TransformGestureLambda
import app.remote.ui.decodeThumbnail
import app.pinwatch.ui.flashlightOnIconCache
import app.ui.icons.OpenUUComposables
import app.ui.screens.ViewModelAction as DualStateAction
import androidx.compose.foundation.layout.FillElement
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr

/**
 * Each instance is bound to one state holder and one caseIndex at construction, and both are fixed
 * vals, so another body or holder needs a new instance. Any caseIndex other than 0 to 4, for
 * example 7, falls through to the torch branch.
 */
class PairScanContent(@JvmField val state: M.f0_2<*>, @JvmField val caseIndex: Int) : S1.e_2 {
    /**
     * p1 must be the composer and p2 a Number. Both are cast without checks, so other types throw
     * ClassCastException. Every path, skipped or not, returns the same unit value read below.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // These values are read once per call and shared by all branches. Each slot read below is
        // compared with emptyMarker by identity, and a match means nothing has been stored there
        // yet, so a fresh value is built and written back with g0.
        val modifierCompanion = Y.n_2.a
        val emptyMarker = M.l_2.a
        val unit = F1.z_2.a
        return when (caseIndex) {
            0 -> {
                // Any ConnectionMode other than TAILSCALE, and also a null value, picks the
                // pair.target_label key; a value of another type makes the cast throw.
                val composer = p1 as M.m_2
                // The low two bits of p2 decide whether skipping is considered at all. With p2 =
                // 6, 6 and 3 gives 2, so B() is asked and, if it returns true, Q() is called and
                // the branch returns without emitting anything. With p2 = 7 the result is 3 and
                // the body always runs. Every branch opens with this same check.
                if (((p2 as Number).toInt() and 3) == 2) {
                    val skipping = composer as M.q_2
                    if (skipping.B()) {
                        skipping.Q()
                        return unit
                    }
                }
                // The label depends on the selected connection mode
                I.S1_2.b(
                    L10n.t(if ((state.value as ConnectionMode?) == ConnectionMode.TAILSCALE) "connection.tailscale_address" else "pair.target_label"),
                    null, 0L, G0.q_2.S(11), null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062
                )
                unit
            }
            // Branch 1 emits a button whose click handler is a StateUpdateAction over state with
            // code 8.
            1 -> {
                val composer = p1 as M.m_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val skipping = composer as M.q_2
                    if (skipping.B()) {
                        skipping.Q()
                        return unit
                    }
                }
                val composerImpl = composer as M.q_2
                // Keep each W(key) paired with the p(false) that follows its slot handling; the
                // same pairing recurs around every cached value in this method.
                composerImpl.W(-1214954241)
                var remembered = composerImpl.L()
                // This slot is checked only for emptiness, not for changes, so the first
                // StateUpdateAction is reused for as long as the slot lives; that is enough
                // because state is a fixed val.
                if (remembered === emptyMarker) {
                    remembered = StateUpdateAction(state, 8)
                    composerImpl.g0(remembered)
                }
                val onClick = remembered as S1.a_2
                composerImpl.p(false)
                // ThemeLambdas.b supplies the button content; the trailing integers are fixed flag
                // words passed through unchanged.
                I.o0_2.g(onClick, null, false, null, null, null, null, null, null, ThemeLambdas.b, composerImpl, 805306374, 510)
                unit
            }
            // Branch 2 emits a text field showing state as String?, so a null value is handed to
            // the field as is.
            2 -> {
                val composer = p1 as M.m_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val skipping = composer as M.q_2
                    if (skipping.B()) {
                        skipping.Q()
                        return unit
                    }
                }
                val text = state.value as String?
                val transformation = M0.u_2()
                val keyboardOptions = A.o0_2(7, 123)
                val composerImpl = composer as M.q_2
                composerImpl.W(-1631235225)
                var remembered = composerImpl.L()
                // As in branch 1, the StateSetterLambda with code 11 is created only once and
                // never rebuilt, so every call of onValueChange reaches the same instance bound to
                // state.
                if (remembered === emptyMarker) {
                    remembered = StateSetterLambda(state, 11)
                    composerImpl.g0(remembered)
                }
                val onValueChange = remembered as S1.c_2
                composerImpl.p(false)
                I.f1_2.a(
                    text, onValueChange, null, false, false, null, ButtonLambdas.d, null, null, null, null, null, null, false, transformation,
                    keyboardOptions, null, true, 0, 0, null, null, null, composerImpl, 1572912, 12779520, 0, 8208316
                )
                unit
            }
            // Branch 3 emits a button whose handler is a StateSetterAction over state with code
            // 11.
            3 -> {
                val composer = p1 as M.m_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val skipping = composer as M.q_2
                    if (skipping.B()) {
                        skipping.Q()
                        return unit
                    }
                }
                val composerImpl = composer as M.q_2
                composerImpl.W(-142359816)
                val stateChanged = composerImpl.f(state)
                var remembered = composerImpl.L()
                // Unlike branch 1, this slot is keyed: when f(state) reports a change, the
                // StateSetterAction is rebuilt, and otherwise the stored one is reused.
                if (stateChanged || remembered === emptyMarker) {
                    remembered = StateSetterAction(state, 11)
                    composerImpl.g0(remembered)
                }
                val onClick = remembered as S1.a_2
                composerImpl.p(false)
                I.o0_2.g(onClick, null, false, null, null, null, null, null, null, ButtonLambdas.i, composerImpl, 805306368, 510)
                unit
            }
            4 -> {
                val composer = p1 as M.m_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val skipping = composer as M.q_2
                    if (skipping.B()) {
                        skipping.Q()
                        return unit
                    }
                }
                // Full-screen snapshot viewer with zoom and pan
                val snapshot = decodeThumbnail(state.value as String?, composer, 0)
                // The scale and offset slots are keyed on the current path. Switching images
                // therefore starts the new one at scale 1.0f and a fresh offset from e0.c_2(0L)
                // instead of inheriting the previous zoom.
                val path = state.value as String?
                val composerImpl = composer as M.q_2
                composerImpl.W(1126900397)
                val pathChanged = composerImpl.f(path)
                var scaleSlot = composerImpl.L()
                if (pathChanged || scaleSlot === emptyMarker) {
                    scaleSlot = M.d_2.N(1.0f)
                    composerImpl.g0(scaleSlot)
                }
                // The same scale object is later cast to M.i0_2 for the reset check, so it must
                // satisfy both types.
                val scale = scaleSlot as M.c0_2
                composerImpl.p(false)
                val offsetPath = state.value as String?
                composerImpl.W(1126903089)
                val offsetPathChanged = composerImpl.f(offsetPath)
                var offsetSlot = composerImpl.L()
                val policy = M.X_2.i
                if (offsetPathChanged || offsetSlot === emptyMarker) {
                    offsetSlot = M.d_2.P(e0.c_2(0L), policy)
                    composerImpl.g0(offsetSlot)
                }
                val offset = offsetSlot as M.f0_2<androidx.compose.ui.geometry.Offset?>
                // The size slot is filled only when empty and is not keyed on the path, so the
                // measured box size carries over between images; onSizeChanged below keeps it
                // current.
                var sizeSlot = A.c0_2.g(composerImpl, false, 1126906109)
                if (sizeSlot === emptyMarker) {
                    sizeSlot = M.d_2.P(S0.j_2(0L), policy)
                    composerImpl.g0(sizeSlot)
                }
                val size = sizeSlot as M.f0_2<*>
                composerImpl.p(false)
                // fill is the base for the dark background, the size-reporting modifier and the
                // padded image alike.
                val fill: FillElement = androidx.compose.foundation.layout.d_2.c
                val background = androidx.compose.foundation.a_2.a(fill, f0.N_2.d(4026927117L), f0.N_2.a)
                val boxPolicy = t.o_2.e(Y.b_2.d, false)
                val hash = composerImpl.P
                val locals = composerImpl.m()
                val materialized = Y.a_2.d(composerImpl, background)
                val constructor = x0.i_2.b
                // The same node sequence recurs for the outer box, the inner box, the control row
                // and the torch box: a0(), then l(constructor) when O is set or j0() otherwise,
                // then the measure policy, locals and modifier setters. The hash setter runs only
                // when O is set or the slot differs from hash, which avoids rewriting an unchanged
                // value.
                composerImpl.a0()
                if (composerImpl.O) {
                    composerImpl.l(constructor)
                } else {
                    composerImpl.j0()
                }
                val setMeasurePolicy = x0.i_2.e
                M.d_2.X(composerImpl, setMeasurePolicy, boxPolicy)
                val setLocals = x0.i_2.d
                M.d_2.X(composerImpl, setLocals, locals)
                val setHash = x0.i_2.f
                if (composerImpl.O || composerImpl.L() != hash) {
                    A.c0_2.q(hash, composerImpl, hash, setHash)
                }
                val setModifier = x0.i_2.c
                M.d_2.X(composerImpl, setModifier, materialized)
                // boxScope is used only to align the control row inside the outer box.
                val boxScope = androidx.compose.foundation.layout.b_2.a
                composerImpl.W(-1688561911)
                var sizeCallbackSlot = composerImpl.L()
                // This is created once. The callback writes into size through StateSetterLambda
                // with code 15, and since the size holder never changes identity, no key is
                // needed.
                if (sizeCallbackSlot === emptyMarker) {
                    sizeCallbackSlot = StateSetterLambda(size, 15)
                    composerImpl.g0(sizeCallbackSlot)
                }
                val onSizeChanged = sizeCallbackSlot as S1.c_2
                composerImpl.p(false)
                val sized = androidx.compose.ui.layout.a_2.e(fill, onSizeChanged)
                val zoomKey = state.value as String?
                composerImpl.W(-1688558323)
                // or is used instead of || so that f runs for both scale and offset on every pass;
                // short-circuiting would skip the second call whenever the first reports a change.
                val zoomChanged = composerImpl.f(scale) or composerImpl.f(offset)
                var zoomSlot = composerImpl.L()
                if (zoomChanged || zoomSlot === emptyMarker) {
                    // The zoom handler receives scale, offset and size together, so it can use the
                    // box size recorded by onSizeChanged. It is rebuilt when scale or offset
                    // changes but not when size does, since the size holder is fixed.
                    zoomSlot = TransformGestureLambda(scale, offset, size, null)
                    composerImpl.g0(zoomSlot)
                }
                val zoomHandler = zoomSlot as S1.e_2
                composerImpl.p(false)
                // The modifier chain wraps in order: fill, then size reporting, then the zoom
                // handler keyed on the path, then the tap handler below.
                val zoomable = r0.y_2.a(sized, zoomKey, zoomHandler)
                val tapKey = state.value as String?
                composerImpl.W(-1688525106)
                // SnapshotGestureHandler also receives state, so it is keyed on state as well as
                // on scale and offset.
                val tapChanged = composerImpl.f(scale) or composerImpl.f(offset) or composerImpl.f(state)
                var tapSlot = composerImpl.L()
                if (tapChanged || tapSlot === emptyMarker) {
                    tapSlot = SnapshotGestureHandler(scale, offset, state, null)
                    composerImpl.g0(tapSlot)
                }
                val tapHandler = tapSlot as S1.e_2
                composerImpl.p(false)
                val gestures = r0.y_2.a(zoomable, tapKey, tapHandler)
                val centerPolicy = t.o_2.e(Y.b_2.h, false)
                val innerHash = composerImpl.P
                val innerLocals = composerImpl.m()
                val innerModifier = Y.a_2.d(composerImpl, gestures)
                composerImpl.a0()
                if (composerImpl.O) {
                    composerImpl.l(constructor)
                } else {
                    composerImpl.j0()
                }
                M.d_2.X(composerImpl, setMeasurePolicy, centerPolicy)
                M.d_2.X(composerImpl, setLocals, innerLocals)
                if (composerImpl.O || composerImpl.L() != innerHash) {
                    A.c0_2.q(innerHash, composerImpl, innerHash, setHash)
                }
                M.d_2.X(composerImpl, setModifier, innerModifier)
                composerImpl.W(-740705277)
                // When decoding yields null, the inner box stays empty, but the control row is
                // still emitted, so the close button remains reachable.
                if (snapshot != null) {
                    val description = tr("detail.hd_snapshot", arrayOf<Any>(), composerImpl, 6)
                    val contentScale = v0.i_2.b
                    val padded = androidx.compose.foundation.layout.a_2.m(fill, 4, 16)
                    composerImpl.W(-740691437)
                    val layerChanged = composerImpl.f(scale) or composerImpl.f(offset)
                    var layerSlot = composerImpl.L()
                    if (layerChanged || layerSlot === emptyMarker) {
                        // ScaleAnimationHandler kind 0 captures scale and offset and is applied as
                        // a layer over the padded image, so the image is transformed without
                        // changing its layout size.
                        layerSlot = ScaleAnimationHandler(scale, offset, 0)
                        composerImpl.g0(layerSlot)
                    }
                    val layerBlock = layerSlot as S1.c_2
                    composerImpl.p(false)
                    i0.f_2.I(snapshot, description, androidx.compose.ui.graphics.a_2.a(padded, layerBlock), contentScale, 0.0f, composerImpl, 24576, 232)
                }
                // p(false) closes the group around the optional image and p(true) balances the
                // inner box's a0(). The row that follows must come after this point to be a
                // sibling of the inner box rather than its child.
                composerImpl.p(false)
                composerImpl.p(true)
                // Row of control buttons
                val controlsModifier = androidx.compose.foundation.layout.a_2.l(t.c_2.h(boxScope.a(modifierCompanion, Y.b_2.f)), 16)
                // The row is spaced by 8 between its buttons.
                val rowPolicy = t.U_2.a(t.j_2.g(8), Y.b_2.n, composerImpl, 54)
                val rowHash = composerImpl.P
                val rowLocals = composerImpl.m()
                val rowModifier = Y.a_2.d(composerImpl, controlsModifier)
                composerImpl.a0()
                if (composerImpl.O) {
                    composerImpl.l(constructor)
                } else {
                    composerImpl.j0()
                }
                M.d_2.X(composerImpl, setMeasurePolicy, rowPolicy)
                M.d_2.X(composerImpl, setLocals, rowLocals)
                if (composerImpl.O || composerImpl.L() != rowHash) {
                    A.c0_2.q(rowHash, composerImpl, rowHash, setHash)
                }
                M.d_2.X(composerImpl, setModifier, rowModifier)
                composerImpl.W(-740668428)
                // Reset button shown only while zoomed in
                if ((scale as M.i0_2).g() > 1.05f) {
                    // The reset button appears only above 1.05f, not above any value greater than
                    // 1.0f, so a scale of 1.02 keeps it hidden while 1.2 shows it.
                    val buttonColor = f0.N_2.d(3424000032L)
                    val shape = z.e_2.a(3)
                    val border = i0.f_2.E(0.75f, f0.N_2.c(872415231))
                    composerImpl.W(-740666223)
                    val resetChanged = composerImpl.f(scale) or composerImpl.f(offset)
                    var resetSlot = composerImpl.L()
                    if (resetChanged || resetSlot === emptyMarker) {
                        // DualStateAction with code 16 receives both scale and offset, so one tap
                        // reaches both holders.
                        resetSlot = DualStateAction(scale, 16, offset)
                        composerImpl.g0(resetSlot)
                    }
                    val onReset = resetSlot as S1.a_2
                    composerImpl.p(false)
                    I.K1_2.b(onReset, null, false, shape, buttonColor, 0L, 0.0f, border, null, TopBarLambdas.b, composerImpl, 100687872, 742)
                }
                // This p(false) runs whether or not the reset button was emitted, so the group
                // stays balanced on both paths.
                composerImpl.p(false)
                val closeColor = f0.N_2.d(3424000032L)
                val closeShape = z.e_2.a(3)
                val closeBorder = i0.f_2.E(0.75f, f0.N_2.c(872415231))
                composerImpl.W(-740639504)
                val closeChanged = composerImpl.f(state)
                var closeSlot = composerImpl.L()
                if (closeChanged || closeSlot === emptyMarker) {
                    // The close handler is a StateSetterAction over state with code 21, rebuilt
                    // only when f(state) reports a change.
                    closeSlot = StateSetterAction(state, 21)
                    composerImpl.g0(closeSlot)
                }
                val onClose = closeSlot as S1.a_2
                composerImpl.p(false)
                I.K1_2.b(onClose, null, false, closeShape, closeColor, 0L, 0.0f, closeBorder, null, TopBarLambdas.c, composerImpl, 100687872, 742)
                // These two p(true) calls balance the row's and the outer box's a0() calls, in
                // reverse order of opening.
                composerImpl.p(true)
                composerImpl.p(true)
                unit
            }
            else -> {
                // In the torch branch, state must hold a non-null Boolean, because the casts below
                // throw on null or on any other type.
                val composer = p1 as M.m_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val skipping = composer as M.q_2
                    if (skipping.B()) {
                        skipping.Q()
                        return unit
                    }
                }
                // Torch toggle icon
                val centerPolicy = t.o_2.e(Y.b_2.h, false)
                val composerImpl = composer as M.q_2
                val hash = composerImpl.P
                val locals = composerImpl.m()
                // The box uses the bare modifierCompanion, so it adds no size of its own around
                // the icon.
                val materialized = Y.a_2.d(composer, modifierCompanion)
                val constructor = x0.i_2.b
                composerImpl.a0()
                if (composerImpl.O) {
                    composerImpl.l(constructor)
                } else {
                    composerImpl.j0()
                }
                M.d_2.X(composer, x0.i_2.e, centerPolicy)
                M.d_2.X(composer, x0.i_2.d, locals)
                val setHash = x0.i_2.f
                if (composerImpl.O || composerImpl.L() != hash) {
                    A.c0_2.q(hash, composerImpl, hash, setHash)
                }
                M.d_2.X(composer, x0.i_2.c, materialized)
                var icon: l0.f_2?
                if (state.value as Boolean) {
                    // Each icon is built at most once and stored in its own variable outside the
                    // method, and later calls with the same Boolean reuse the stored vector
                    // instead of rebuilding it.
                    icon = flashlightOnIconCache
                    if (icon == null) {
                        // The on icon has a 24 by 24 viewport and two solid black shapes: the
                        // first comes from the nodes list, and the second is assembled with M.X0_2
                        // and handed over through pathBuilder.d.
                        val builder = l0.e_2("Rounded.FlashlightOn", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                        val fillType = l0.G.a
                        val black = f0.u_2.b
                        val solidColor = f0.V_2(black)
                        val nodes = ArrayList<Any?>(32)
                        nodes.add(l0.n_2(6f, 4f))
                        nodes.add(l0.z_2(1f))
                        nodes.add(l0.t_2(12f))
                        nodes.add(l0.A_2(4f))
                        nodes.add(l0.s_2(0f, -1.1f, -0.9f, -2f, -2f, -2f))
                        nodes.add(l0.l_2(8f))
                        nodes.add(l0.k_2(6.9f, 2f, 6f, 2.9f, 6f, 4f))
                        nodes.add(l0.j_2.c)
                        l0.e_2.a(builder, nodes, solidColor)
                        val solidColor2 = f0.V_2(black)
                        val pathBuilder = M.X0_2(1)
                        pathBuilder.i(6f, 7f)
                        pathBuilder.m(1f)
                        pathBuilder.h(2f, 3f)
                        pathBuilder.m(9f)
                        pathBuilder.d(0f, 1.1f, 0.9f, 2f, 2f, 2f)
                        pathBuilder.f(4f)
                        pathBuilder.d(1.1f, 0f, 2f, -0.9f, 2f, -2f)
                        pathBuilder.m(-9f)
                        pathBuilder.h(2f, -3f)
                        pathBuilder.l(7f)
                        pathBuilder.e(6f)
                        pathBuilder.b()
                        pathBuilder.i(12f, 15.5f)
                        pathBuilder.d(-0.83f, 0f, -1.5f, -0.67f, -1.5f, -1.5f)
                        pathBuilder.k(0.67f, -1.5f, 1.5f, -1.5f)
                        pathBuilder.k(1.5f, 0.67f, 1.5f, 1.5f)
                        pathBuilder.j(12.83f, 15.5f, 12f, 15.5f)
                        pathBuilder.b()
                        l0.e_2.a(builder, pathBuilder.d, solidColor2)
                        icon = builder.b()
                        flashlightOnIconCache = icon
                    }
                } else {
                    // The off icon uses a separate cache from the on icon, so toggling back and
                    // forth rebuilds neither once both exist.
                    icon = OpenUUComposables.flashlightOffIconCache
                    if (icon == null) {
                        // The off icon stacks three solid black shapes in the same 24 by 24
                        // viewport: two from node lists and one from the path builder.
                        val builder = l0.e_2("Rounded.FlashlightOff", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                        val fillType = l0.G.a
                        val black = f0.u_2.b
                        val solidColor = f0.V_2(black)
                        val nodes = ArrayList<Any?>(32)
                        nodes.add(l0.n_2(18f, 5f))
                        nodes.add(l0.A_2(4f))
                        nodes.add(l0.s_2(0f, -1.1f, -0.9f, -2f, -2f, -2f))
                        nodes.add(l0.l_2(8f))
                        nodes.add(l0.k_2(7.14f, 2f, 6.42f, 2.54f, 6.13f, 3.3f))
                        nodes.add(l0.m_2(7.83f, 5f))
                        nodes.add(l0.l_2(18f))
                        // The same close node instance ends both node lists.
                        val close = l0.j_2.c
                        nodes.add(close)
                        l0.e_2.a(builder, nodes, solidColor)
                        val solidColor2 = f0.V_2(black)
                        val nodes2 = ArrayList<Any?>(32)
                        nodes2.add(l0.n_2(16f, 11f))
                        nodes2.add(l0.u_2(2f, -3f))
                        nodes2.add(l0.u_2(0f, -1f))
                        nodes2.add(l0.u_2(-8.17f, 0f))
                        nodes2.add(l0.u_2(6.17f, 6.17f))
                        nodes2.add(close)
                        l0.e_2.a(builder, nodes2, solidColor2)
                        val solidColor3 = f0.V_2(black)
                        val pathBuilder = M.X0_2(1)
                        pathBuilder.i(2.1f, 3.51f)
                        pathBuilder.g(2.1f, 3.51f)
                        pathBuilder.d(-0.39f, 0.39f, -0.39f, 1.02f, 0f, 1.41f)
                        pathBuilder.h(5.9f, 5.9f)
                        pathBuilder.g(8f, 20f)
                        pathBuilder.d(0f, 1.1f, 0.9f, 2f, 2f, 2f)
                        pathBuilder.f(4f)
                        pathBuilder.d(1.1f, 0f, 2f, -0.9f, 2f, -2f)
                        pathBuilder.m(-1.17f)
                        pathBuilder.h(3.07f, 3.07f)
                        pathBuilder.d(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0f)
                        pathBuilder.h(0f, 0f)
                        pathBuilder.d(0.39f, -0.39f, 0.39f, -1.02f, 0f, -1.41f)
                        pathBuilder.g(3.51f, 3.51f)
                        pathBuilder.c(3.12f, 3.12f, 2.49f, 3.12f, 2.1f, 3.51f)
                        pathBuilder.b()
                        l0.e_2.a(builder, pathBuilder.d, solidColor3)
                        icon = builder.b()
                        OpenUUComposables.flashlightOffIconCache = icon
                    }
                }
                // The description text is the same for both states; only the shape and the tint
                // change with the Boolean.
                val label = tr("pair.scan_torch", arrayOf<Any>(), composer, 6)
                // The tint is chosen by the same Boolean as the icon, so the shape and the colour
                // always switch together.
                val tint = f0.N_2.d(if (state.value as Boolean) 4278848528L else 4294244346L)
                // The icon is drawn at size 19 with the chosen tint, and the trailing integers are
                // fixed flag words.
                I.d0_2.a(icon, label, androidx.compose.foundation.layout.d_2.j(modifierCompanion, 19), tint, composer, 384, 0)
                // This p(true) balances the a0() of the box that holds the icon.
                composerImpl.p(true)
                unit
            }
        }
    }

    companion object {
        /**
         * Casts floatState to M.i0_2 and passes value to its h method. A holder of any other type
         * makes the cast throw ClassCastException.
         */
        @JvmStatic
        fun setFloatValue(floatState: androidx.compose.runtime.MutableFloatState, value: Float) {
            (floatState as M.i0_2).h(value)
        }
    }
}
