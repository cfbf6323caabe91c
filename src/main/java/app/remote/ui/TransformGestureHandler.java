/*
 * Handles a transform gesture by updating the zoom and pan holders captured at construction. The
 * new zoom is the current value times the gesture's zoom factor, bounded through G0.q_2.q with 1
 * and 4. The pan limits are derived from the packed size in sizeState.
 */
package app.remote.ui;

import app.ui.screens.PairScanContent;

public final class TransformGestureHandler implements S1.g_2 {
    public final M.c0_2 zoomState;
    public final M.f0_2 offsetState;
    public final M.f0_2 sizeState;

    public TransformGestureHandler(M.c0_2 zoomState,
                                   M.f0_2 offsetState,
                                   M.f0_2 sizeState) {
        this.zoomState = zoomState;
        this.offsetState = offsetState;
        this.sizeState = sizeState;
    }

    /**
     * Applies the pinch zoom within 1..4 and keeps the pan offset inside the
     * area gained by zooming; at no zoom the offset is reset.
     */
    @Override
    public final Object b(Object rawCentroid, Object rawPan,
                          Object rawZoom, Object rawRotation) {
        e0.c_2 centroid = (e0.c_2)rawCentroid;
        e0.c_2 pan = (e0.c_2)rawPan;
        float zoomChange = ((Float)rawZoom).floatValue();
        Float rotChange = (Float)rawRotation;
        M.c0_2 zoomState = this.zoomState;
        float newScale = G0.q_2.q(
                ((M.i0_2)zoomState).g() * zoomChange, 1.f, 4.f);
        float newScaleFinal = newScale;

        M.f0_2 offsetState = this.offsetState;
        // A zoom at or below 1.01 is snapped to exactly 1 and the offset reset to a packed 0, so a
        // result of 1.005 is stored as 1 with no pan.
        if (newScaleFinal <= 1.01f) {
            PairScanContent.setFloatValue(zoomState, 1.f);
            offsetState.setValue(new e0.c_2(0L));
        } else {
            M.f0_2 sizeState = this.sizeState;
            S0.j_2 iv = (S0.j_2)sizeState.getValue();
            long word = iv.a;
            // Width is the high 32 bits of the packed size, and the height below is the low 32
            // bits.
            float width = (int)(word >> 32);
            float maxX = G0.q_2.n(
                    width * (newScaleFinal - 1.f) / 2.f, 0.f);
            S0.j_2 h = (S0.j_2)sizeState.getValue();
            long w2 = h.a;
            float height = (int)(w2 & 0xFFFFFFFFL);
            float maxY = G0.q_2.n(
                    height * (newScaleFinal - 1.f) / 2.f, 0.f);
            // The new zoom is stored in this branch only after both limits are computed.
            PairScanContent.setFloatValue(zoomState, newScaleFinal);

            float cx = e0.c_2.f(pan.a);
            float curX = e0.c_2.f(
                    ((e0.c_2)offsetState.getValue()).a);
            // Each pan component is added to the current offset and bounded by the same limit on
            // both sides.
            float newX = G0.q_2.q(curX + cx,
                    -maxX, maxX);
            float cy = e0.c_2.g(pan.a);
            float curY = e0.c_2.g(
                    ((e0.c_2)offsetState.getValue()).a);
            // The two bounded components are packed by G0.q_2.d into one long and stored as a new
            // e0.c_2.
            long packedPan = G0.q_2.d(newX,
                    G0.q_2.q(curY + cy, -maxY, maxY));
            offsetState.setValue(new e0.c_2(packedPan));
        }
        return F1.z_2.a;
    }
}
