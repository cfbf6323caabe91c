/*
 * Undoes one of three kinds of registration, picked by kind when dispose runs. Kind 0, built by
 * the typed constructor, removes a LifecycleBinder observer from its owner's lifecycle, then turns
 * the barcode view's torch off and pauses it. Kind 1 writes an entry's map back into a holder map,
 * or removes the key when that map is empty, and drops a saved value. Any other kind removes item
 * as a key from owner and passes it to extra's d.g.
 */
package app.remote.ui;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import com.journeyapps.barcodescanner.BarcodeView;

public final class DisposableCleanup implements M.I_2 {

    public final int kind;
    public final Object owner;
    public final Object item;
    public final Object extra;

    public DisposableCleanup(Object owner, Object item, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Fixes kind 0 and puts state in extra, which dispose reads the BarcodeView from.
     */
    public DisposableCleanup(LifecycleOwner owner, LifecycleBinder item, M.J_2 effectScope, M.f0_2 state) {
        this(owner, item, state, 0);
    }

    @Override
    public final void dispose() {
        switch (kind) {
            case 0: {
                M.f0_2 preview = (M.f0_2) extra;
                LifecycleOwner lc = (LifecycleOwner) owner;
                // The observer is removed first and outside the try, so it is detached even if
                // stopping the view throws.
                lc.getLifecycle().removeObserver((LifecycleBinder) item);
                try {
                    // The holder is read twice, once for the torch and once for the pause, and a
                    // null value skips each step. Errors from either are sent to p0.c_2.i and not
                    // rethrown.
                    BarcodeView torchView = (BarcodeView) preview.getValue();
                    if (torchView != null) {
                        torchView.setTorch(false);
                    }

                    BarcodeView pauseView = (BarcodeView) preview.getValue();
                    if (pauseView != null) {
                        pauseView.pause();
                    }
                } catch (Throwable t) {
                    p0.c_2.i(t);
                }
                return;
            }
            case 1:
                Object saved = extra;
                V.g_2 holder = (V.g_2) item;
                Map entries = holder.a;
                V.f_2 entry = (V.f_2) owner;
                // The holder map is touched only when entry.b is true, and an empty map removes
                // the key instead of being stored. holder.b.remove(saved) runs in either case.
                if (entry.b) {
                    Map saved2 = entry.c.a();
                    boolean empty = saved2.isEmpty();
                    Object key = entry.a;
                    if (empty) {
                        entries.remove(key);
                    } else {
                        entries.put(key, saved2);
                    }
                }
                holder.b.remove(saved);
                return;
            default:
                break;
        }
        W.u_2 keyed = (W.u_2) owner;
        Object key = item;
        keyed.remove(key);
        ((m.n_2) extra).d.g(key);
    }
}
