/*
 * Implements a zero-argument function object that can stand in for many call sites, with `kind`
 * choosing what `invoke` does. `invoke` casts the bound `receiver` to the type that kind expects
 * and calls one or two methods on it. Most kinds return Unit, kind 15 returns a content-capture
 * helper or null, and the `else` branch returns whatever `x()` returns. Kind 9 drains three node
 * collections held by the receiver in a fixed order, where each phase fills a collection that the
 * next one reads. It then invokes a callback on the receiver and reports any collection that `g()`
 * flags afterwards.
 */
package app.remote.ui

import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import kotlin.jvm.internal.FunctionReferenceImpl
import ren.onekb.openuu.OpenUUViewModel

/**
 * Bound function reference shared by several call sites; [kind] selects the target that is invoked.
 */
class ActionReference(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Any? {

    /**
     * The receiver must have the type its kind casts to. A mismatched kind and receiver fails with
     * ClassCastException at the cast, not when the reference is built.
     */
    override fun invoke(): Any? {
        // Different kinds can behave the same: 0, 3, 4 and 12 all call `disconnect`, 1 and 2 both
        // dismiss the PIN prompt, and 7 and 8 both call `e()`. Keep each kind matched to what its
        // creator passes, such as the 0 used for disconnect in PairingSheetContent.
        return when (this.kind) {
            0 -> {
                (this.receiver as OpenUUViewModel).disconnect()
                Unit
            }
            1 -> {
                (this.receiver as OpenUUViewModel).dismissPairingPinPrompt()
                Unit
            }
            2 -> {
                (this.receiver as OpenUUViewModel).dismissPairingPinPrompt()
                Unit
            }
            3 -> {
                (this.receiver as OpenUUViewModel).disconnect()
                Unit
            }
            4 -> {
                (this.receiver as OpenUUViewModel).disconnect()
                Unit
            }
            5 -> {
                // `b()` runs before `i()` on the same receiver, and this order is kept.
                val sessionController = this.receiver as E.f0_2
                sessionController.b()
                sessionController.i()
                Unit
            }
            6 -> {
                (this.receiver as E.f0_2).k()
                Unit
            }
            7 -> {
                (this.receiver as c.A_2).e()
                Unit
            }
            8 -> {
                (this.receiver as c.A_2).e()
                Unit
            }
            9 -> {
                // Processes pending focus invalidations: properties nodes, then event nodes, then target nodes.
                val manager = this.receiver as d0.e_2
                // Phase one reads `manager.e`, where `b` holds the elements and `a` holds the
                // metadata longs. Each metadata long covers eight slots of `b`, one byte per slot.
                val propertiesNodes = manager.e
                val propertiesElements = propertiesNodes.b
                val propertiesMetadata = propertiesNodes.a
                // The metadata array is scanned as groups 0 to size - 2. If it has fewer than two
                // longs, the result is negative and the scan is skipped, though
                // `propertiesNodes.b()` still runs.
                val lastPropertiesGroup = propertiesMetadata.size - 2
                // Target nodes found in this phase are gathered into `manager.c` through `a(...)`.
                // Phases two and three read this same collection, so this phase must run first.
                val targetNodes = manager.c
                if (lastPropertiesGroup >= 0) {
                    var group = 0
                    while (true) {
                        var slots = propertiesMetadata[group]
                        // A group that fails this mask test is skipped whole. Only groups that
                        // pass have their slots examined one by one.
                        if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                            // This gives 8 for every group before the last one and 7 for the last.
                            // With lastPropertiesGroup = 2, group 0 gives 0 - 2 = -2, whose
                            // `inv()` is 1, and 1 ushr 31 is 0, so 8 slots. Group 2 gives `inv()`
                            // of 0, which is -1, and -1 ushr 31 is 1, so 7 slots.
                            val slotCount = 8 - ((group - lastPropertiesGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                // The slot's byte is the low eight bits of `slots`. Only a value
                                // below 128 leads to reading the element.
                                if ((slots and 0xffL) < 128L) {
                                    // The element index is group * 8 + slot. For example, group 2
                                    // slot 5 reads element 21.
                                    val propertiesNode = propertiesElements[(group shl 3) + slot] as Y.p_2
                                    val self = propertiesNode.d
                                    // Only a node whose `d.p` holds is walked. Other entries are
                                    // passed over, but they are still removed by the `b()` call
                                    // after the loop.
                                    if (self.p) {
                                        var node: Y.p_2? = self
                                        var branches: O.d_2<Y.p_2>? = null
                                        // This walks the node's own chain. Each `d0.s_2` found is
                                        // added to `targetNodes`.
                                        while (node != null) {
                                            if (node is d0.s_2) {
                                                targetNodes.a(node)
                                            } else if ((node.f and 0x400) != 0 && node is x0.m_2) {
                                                // The delegates are walked along `i_3`, counting
                                                // those whose `f` has bit 0x400. The first match
                                                // becomes `node`. On a second match, the first match
                                                // and every later match go into `branches` and
                                                // `node` becomes null. For example, with matching
                                                // delegates A, B and C, `branches` receives A, B and
                                                // C, and `matches` is 3.
                                                var delegate: Y.p_2? = node.r_2
                                                var matches = 0
                                                while (delegate != null) {
                                                    if ((delegate.f and 0x400) != 0) {
                                                        if (++matches == 1) {
                                                            node = delegate
                                                        } else {
                                                            if (branches == null) {
                                                                branches = O.d_2(arrayOfNulls<Y.p_2>(16))
                                                            }
                                                            if (node != null) {
                                                                branches.b(node)
                                                                node = null
                                                            }
                                                            branches.b(delegate)
                                                        }
                                                    }
                                                    delegate = delegate.i_3
                                                }
                                                // With exactly one match, the loop starts again on
                                                // that delegate directly, without consulting
                                                // `branches`.
                                                if (matches == 1) {
                                                    continue
                                                }
                                            }
                                            // With zero or several matches, the next node comes
                                            // from `x0.f_2.f(branches)`. While `branches` stays
                                            // null, this is the call that ends the walk.
                                            node = x0.f_2.f(branches)
                                        }
                                        // After the node's own chain, its descendants are visited.
                                        // The walk starts from `i_3` when present, otherwise from
                                        // `x0.f_2.b(stack, visitRoot)`.
                                        val visitRoot = propertiesNode.d
                                        if (!visitRoot.p) {
                                            throw IllegalStateException("visitChildren called on an unattached node")
                                        }
                                        val stack = O.d_2(arrayOfNulls<Y.p_2>(16))
                                        val child = visitRoot.i_3
                                        if (child == null) {
                                            x0.f_2.b(stack, visitRoot)
                                        } else {
                                            stack.b(child)
                                        }
                                        // Each round takes the entry at index `f - 1` of `stack`
                                        // and runs while `stack.l()` holds.
                                        while (stack.l()) {
                                            var current: Y.p_2? = stack.n(stack.f - 1)
                                            // When `g` lacks bit 0x400, this entry is handed to
                                            // `x0.f_2.b` instead of being scanned along `i_3`.
                                            if ((current!!.g and 0x400) == 0) {
                                                x0.f_2.b(stack, current)
                                                continue
                                            }
                                            while (current != null) {
                                                // Along the `i_3` chain, only the first node whose
                                                // `f` has bit 0x400 is processed, using the same
                                                // delegate handling as above. The break after it
                                                // ends the sibling walk for this entry.
                                                if ((current.f and 0x400) != 0) {
                                                    var nested: O.d_2<Y.p_2>? = null
                                                    while (current != null) {
                                                        if (current is d0.s_2) {
                                                            targetNodes.a(current)
                                                        } else if ((current.f and 0x400) != 0 && current is x0.m_2) {
                                                            var delegate: Y.p_2? = current.r_2
                                                            var matches = 0
                                                            while (delegate != null) {
                                                                if ((delegate.f and 0x400) != 0) {
                                                                    if (++matches == 1) {
                                                                        current = delegate
                                                                    } else {
                                                                        if (nested == null) {
                                                                            nested = O.d_2(arrayOfNulls<Y.p_2>(16))
                                                                        }
                                                                        if (current != null) {
                                                                            nested.b(current)
                                                                            current = null
                                                                        }
                                                                        nested.b(delegate)
                                                                    }
                                                                }
                                                                delegate = delegate.i_3
                                                            }
                                                            if (matches == 1) {
                                                                continue
                                                            }
                                                        }
                                                        current = x0.f_2.f(nested)
                                                    }
                                                    break
                                                }
                                                current = current.i_3
                                            }
                                        }
                                    }
                                }
                                // Shifting by eight brings the next slot's byte into the low bits
                                // for the next iteration.
                                slots = slots shr 8
                            }
                            // Only the last group scans fewer than eight slots, so reaching this
                            // break means the last group has been done.
                            if (slotCount != 8) {
                                break
                            }
                        }
                        if (group == lastPropertiesGroup) {
                            break
                        }
                        group++
                    }
                }
                // `b()` runs even when no group was scanned, and it runs before the event phase
                // begins.
                propertiesNodes.b()
                val eventNodes = manager.d
                val eventElements = eventNodes.b
                val eventMetadata = eventNodes.a
                val lastEventGroup = eventMetadata.size - 2
                // `manager.f` collects targets that phase two finds already present in
                // `targetNodes`. Phase three then calls `d0.d_2.A` on each of these even when its
                // state did not change.
                val invalidatedTargets = manager.f
                if (lastEventGroup >= 0) {
                    var group = 0
                    while (true) {
                        var slots = eventMetadata[group]
                        if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                            val slotCount = 8 - ((group - lastEventGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                if ((slots and 0xffL) < 128L) {
                                    val eventNode = eventElements[(group shl 3) + slot] as d0.c_2
                                    val eventModifierNode = eventNode as Y.p_2
                                    val self = eventModifierNode.d
                                    var node: Y.p_2? = self
                                    val attached = self.p
                                    val inactive = d0.r.Inactive
                                    // An event node that is not attached gets the Inactive state
                                    // directly, and no search is made for it.
                                    if (!attached) {
                                        eventNode.P(inactive)
                                    } else {
                                        // The event node and its descendants are searched for
                                        // targets. `focusTarget` ends as the last target found,
                                        // and `hasMultipleTargets` becomes true from the second
                                        // target onwards.
                                        var hasMultipleTargets = false
                                        var noTargetInvalidated = true
                                        var focusTarget: d0.s_2? = null
                                        var branches: O.d_2<Y.p_2>? = null
                                        while (node != null) {
                                            if (node is d0.s_2) {
                                                if (focusTarget != null) {
                                                    hasMultipleTargets = true
                                                }
                                                // When `targetNodes.c` holds for a target, that
                                                // target is queued in `invalidatedTargets` and this
                                                // event node's `P` call below is skipped.
                                                if (targetNodes.c(node)) {
                                                    invalidatedTargets.a(node)
                                                    noTargetInvalidated = false
                                                }
                                                focusTarget = node
                                            } else if ((node.f and 0x400) != 0 && node is x0.m_2) {
                                                var delegate: Y.p_2? = node.r_2
                                                var matches = 0
                                                while (delegate != null) {
                                                    if ((delegate.f and 0x400) != 0) {
                                                        if (++matches == 1) {
                                                            node = delegate
                                                        } else {
                                                            if (branches == null) {
                                                                branches = O.d_2(arrayOfNulls<Y.p_2>(16))
                                                            }
                                                            if (node != null) {
                                                                branches.b(node)
                                                                node = null
                                                            }
                                                            branches.b(delegate)
                                                        }
                                                    }
                                                    delegate = delegate.i_3
                                                }
                                                if (matches == 1) {
                                                    continue
                                                }
                                            }
                                            // The delegate handling is the same as in phase one:
                                            // one matching delegate continues the walk, and zero
                                            // or several fall back to `x0.f_2.f`.
                                            node = x0.f_2.f(branches)
                                        }
                                        val visitRoot = eventModifierNode.d
                                        if (!visitRoot.p) {
                                            throw IllegalStateException("visitChildren called on an unattached node")
                                        }
                                        val stack = O.d_2(arrayOfNulls<Y.p_2>(16))
                                        val child = visitRoot.i_3
                                        if (child == null) {
                                            x0.f_2.b(stack, visitRoot)
                                        } else {
                                            stack.b(child)
                                        }
                                        while (stack.l()) {
                                            var current: Y.p_2? = stack.n(stack.f - 1)
                                            // The descendant walk follows the same rules as phase
                                            // one, but here every target found also updates
                                            // `focusTarget`, `hasMultipleTargets` and
                                            // `noTargetInvalidated`.
                                            if ((current!!.g and 0x400) == 0) {
                                                x0.f_2.b(stack, current)
                                            } else {
                                                while (current != null) {
                                                    if ((current.f and 0x400) != 0) {
                                                        var nested: O.d_2<Y.p_2>? = null
                                                        while (current != null) {
                                                            if (current is d0.s_2) {
                                                                if (focusTarget != null) {
                                                                    hasMultipleTargets = true
                                                                }
                                                                if (targetNodes.c(current)) {
                                                                    invalidatedTargets.a(current)
                                                                    noTargetInvalidated = false
                                                                }
                                                                focusTarget = current
                                                            } else if ((current.f and 0x400) != 0 && current is x0.m_2) {
                                                                var delegate: Y.p_2? = current.r_2
                                                                var matches = 0
                                                                while (delegate != null) {
                                                                    if ((delegate.f and 0x400) != 0) {
                                                                        if (++matches == 1) {
                                                                            current = delegate
                                                                        } else {
                                                                            if (nested == null) {
                                                                                nested = O.d_2(arrayOfNulls<Y.p_2>(16))
                                                                            }
                                                                            if (current != null) {
                                                                                nested.b(current)
                                                                                current = null
                                                                            }
                                                                            nested.b(delegate)
                                                                        }
                                                                    }
                                                                    delegate = delegate.i_3
                                                                }
                                                                if (matches == 1) {
                                                                    continue
                                                                }
                                                            }
                                                            current = x0.f_2.f(nested)
                                                        }
                                                        break
                                                    }
                                                    current = current.i_3
                                                }
                                            }
                                        }
                                        // The state passed to `P` is chosen as follows. With two
                                        // or more targets, it comes from `d0.d_2.o(eventNode)`.
                                        // With one target, it is that target's `P0()`. With none,
                                        // it is Inactive. If any target was queued in
                                        // `invalidatedTargets`, no call is made here.
                                        if (noTargetInvalidated) {
                                            eventNode.P(
                                                if (hasMultipleTargets) {
                                                    d0.d_2.o(eventNode)
                                                } else if (focusTarget != null) {
                                                    focusTarget.P0()
                                                } else {
                                                    inactive
                                                }
                                            )
                                        }
                                    }
                                }
                                slots = slots shr 8
                            }
                            if (slotCount != 8) {
                                break
                            }
                        }
                        if (group == lastEventGroup) {
                            break
                        }
                        group++
                    }
                }
                eventNodes.b()
                val targetElements = targetNodes.b
                val targetMetadata = targetNodes.a
                val lastTargetGroup = targetMetadata.size - 2
                if (lastTargetGroup >= 0) {
                    var group = 0
                    while (true) {
                        var slots = targetMetadata[group]
                        if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                            val slotCount = 8 - ((group - lastTargetGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                if ((slots and 0xffL) < 128L) {
                                    val target = targetElements[(group shl 3) + slot] as d0.s_2
                                    // Targets that are not attached are skipped. They are still
                                    // removed by `targetNodes.b()` afterwards.
                                    if (target.p) {
                                        // The state is read before and after `S0()`. `d0.d_2.A`
                                        // runs when the state changed or when phase two queued
                                        // this target. For example, an unchanged target that is in
                                        // `invalidatedTargets` still gets the call.
                                        val previousState = target.P0()
                                        target.S0()
                                        if (previousState != target.P0() || invalidatedTargets.c(target)) {
                                            d0.d_2.A(target)
                                        }
                                    }
                                }
                                slots = slots shr 8
                            }
                            if (slotCount != 8) {
                                break
                            }
                        }
                        if (group == lastTargetGroup) {
                            break
                        }
                        group++
                    }
                }
                // Both target collections are passed to `b()` only after phase three has read
                // them.
                targetNodes.b()
                invalidatedTargets.b()
                // The `g()` checks below run after this callback. They therefore see the three
                // collections as they stand once `manager.b` has returned, and each false result
                // is reported through `i0.f_2.f0` with its message.
                manager.b.invoke()
                if (!propertiesNodes.g()) {
                    i0.f_2.f0("Unprocessed FocusProperties nodes")
                }
                if (!eventNodes.g()) {
                    i0.f_2.f0("Unprocessed FocusEvent nodes")
                }
                if (!targetNodes.g()) {
                    i0.f_2.f0("Unprocessed FocusTarget nodes")
                }
                Unit
            }
            10 -> {
                val focusNode = this.receiver as androidx.compose.ui.focus.b_2
                // `focusNode.c` is invoked only when `f.P0()` is Inactive. Any other state leaves
                // it alone.
                if (focusNode.f.P0() == d0.r.Inactive) {
                    focusNode.c.invoke()
                }
                Unit
            }
            11 -> {
                (this.receiver as OpenUUViewModel).exitRemoteToMonitor()
                Unit
            }
            12 -> {
                (this.receiver as OpenUUViewModel).disconnect()
                Unit
            }
            13 -> {
                (this.receiver as OpenUUViewModel).downloadAndInstallUpdate()
                Unit
            }
            14 -> {
                (this.receiver as OpenUUViewModel).dismissLaunchUpdate()
                Unit
            }
            15 -> {
                val view = this.receiver as View
                // `SDK_INT` is read once and compared twice. The API 30 call and the API 29
                // content-capture path are independent, so a device on 29 gets only the second.
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= 30) {
                    B0.h_2.a(view, 1)
                }
                // Content capture is only available from API 29 on.
                var contentCaptureHelper: B0.e_2? = null
                if (sdkInt >= 29) {
                    val session: ContentCaptureSession? = B0.g_2.a(view)
                    if (session != null) {
                        contentCaptureHelper = B0.e_2(session, view)
                    }
                }
                // This is null below API 29 or when `B0.g_2.a` yields no session. Callers of kind
                // 15 must accept a null result.
                contentCaptureHelper
            }
            16 -> {
                val focusableView = this.receiver as y0.u_2
                // `clearFocus` is called only when `isFocused()` or `hasFocus()` reports true.
                if (focusableView.isFocused() || focusableView.hasFocus()) {
                    focusableView.clearFocus()
                }
                Unit
            }
            else -> (this.receiver as y0.u_2).x()
        }
    }
}
