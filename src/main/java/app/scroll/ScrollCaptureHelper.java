/*
 * Finds a scrollable candidate node and turns it into a ScrollCaptureTarget handed to a consumer.
 * startCapture walks the nodes from registry.a() into a stack, orders them by the vertical
 * selector and then the horizontal one, and takes the last entry. For that node it builds a
 * ScrollCaptureRunner on a scope made from the given context, passing this helper along. It then
 * derives the on-screen rect, the size point and the scroll bounds for the target.
 */
package app.scroll;

import E0.p_2;

import G0.u_2;

import M.X_2;
import M.m0_2;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ScrollCaptureTarget;
import android.view.View;

import d2.w_2;

import f0.N_2;

import java.util.function.Consumer;

import v0.U_2;

import x0.a0_2;

public final class ScrollCaptureHelper {

    /** Whether a capture session is in progress. */
    public final m0_2 isCapturing;

    public ScrollCaptureHelper() {
        Boolean initial = Boolean.FALSE;
        // The state starts at false and is created once per helper.
        this.isCapturing = M.d_2.P(
                initial, X_2.i);
    }

    /**
     * Collects the candidate nodes of the semantics tree, sorts them and
     * hands a capture target for the last one to the consumer.
     */
    public final void startCapture(View view, p_2 registry,
                                   J1.i_2 coroutineContext,
                                   Consumer<ScrollCaptureTarget> onResult) {
        O.d_2 stack = new O.d_2(new ScrollCaptureNode[16]);
        // CollectVisitor holds the stack, so the nodes it collects during the walk started by
        // p0.c_2.w land in this same stack.
        CollectVisitor visitor = new CollectVisitor(stack);
        p0.c_2.w(registry.a(), 0, visitor);
        S1.c_2[] selectors = {
                ScrollAxes.VERTICAL, ScrollAxes.HORIZONTAL};
        E.m0_2 filter = new E.m0_2(1, selectors);
        // The stack is ordered in place through stack.p, using the vertical selector first and the
        // horizontal one second, so this order decides which node ends up last.
        stack.p(filter);

        ScrollCaptureNode target = null;
        // An empty stack leaves target null, and the method then returns without ever calling
        // onResult, so the caller gets no target at all rather than a null one.
        if (!stack.k()) {
            // The entry at index f - 1 of d is taken, the last one after ordering.
            int index = stack.f - 1;
            Object elem = stack.d[index];
            target = (ScrollCaptureNode)elem;
        }
        if (target == null) {
            return;
        }

        // Each capture gets its own scope built from the given context, and the runner receives
        // this helper along with the node's modifier and size.
        i2.c_2 scope = w_2.a(coroutineContext);
        ScrollCaptureRunner runner = new ScrollCaptureRunner(
                target.modifier, target.size, scope, this);

        a0_2 node = target.layout;
        e0.d_2 bounds = U_2.g(node)
                .d(node, true);
        long size = u_2.d(target.size.a, target.size.b);
        // Bounds are rounded to the nearest pixel before forming the Rect, e.g. 10.5 becomes 11
        // and 10.4 becomes 10.
        int left = Math.round(bounds.a);
        int top = Math.round(bounds.b);
        int right = Math.round(bounds.c);
        int bottom = Math.round(bounds.d);
        // The packed size holds the width in the high 32 bits and the height in the low 32 bits;
        // for width 300 and height 800 the shift yields 300 and the mask yields 800.
        int width = (int)(size >> 32);
        int height = (int)(size & 0xffffffffL);
        Rect rect = new Rect(left, top, right, bottom);
        Point point = new Point(width, height);
        android.view.ScrollCaptureTarget captureTarget =
                ScrollTargetFactory.create(view, rect, point, runner);
        android.graphics.Rect scrollRect = N_2.C(target.size);
        // The scroll bounds come from the node's size alone, separate from the rounded on-screen
        // rect used to create the target.
        captureTarget.setScrollBounds(scrollRect);
        onResult.accept(captureTarget);
    }
}
