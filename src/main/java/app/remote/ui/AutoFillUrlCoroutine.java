/*
 * A suspending block that copies the source state's text into the URL state under three
 * conditions: A0 holds for the URL text, A0 fails for the source text, and p0 finds no "://" in
 * the source. invoke builds a fresh instance through create and runs invokeSuspend once. The body
 * never suspends and always returns F1.z_2.a.
 */
package app.remote.ui;

// Copies the source text into the empty URL field unless it already contains a scheme.
public final class AutoFillUrlCoroutine extends L1.i_2 implements S1.e_2 {
    public final M.f0_2 urlState;
    public final M.f0_2 sourceState;

    public AutoFillUrlCoroutine(M.f0_2 urlState, M.f0_2 sourceState, J1.d_2 continuation) {
        super(2, continuation);
        this.urlState = urlState;
        this.sourceState = sourceState;
    }

    @Override
    public final J1.d_2 create(Object obj, J1.d_2 continuation) {
        M.f0_2 urlState = this.urlState;
        M.f0_2 sourceState = this.sourceState;
        return new AutoFillUrlCoroutine(urlState, sourceState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to d2.u_2 even though create ignores it, so any other type
        // throws ClassCastException.
        AutoFillUrlCoroutine coroutine = (AutoFillUrlCoroutine) create((d2.u_2) obj, (J1.d_2) obj2);
        F1.z_2 unit = F1.z_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        K1.a_2 suspended = K1.a_2.COROUTINE_SUSPENDED;
        p0.c_2.v(o);
        M.f0_2 url = this.urlState;
        // Both states must hold String values, because each read is cast before it is tested.
        if (a2.k_2.A0((String) url.getValue())) {
            M.Y0_2 source = this.sourceState;
            if (!a2.k_2.A0((String) source.getValue())) {
                if (!a2.k_2.p0((String) source.getValue(), "://", false)) {
                    url.setValue(source.getValue());
                }
            }
        }
        return F1.z_2.a;
    }
}
