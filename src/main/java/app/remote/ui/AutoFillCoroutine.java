/*
 * A suspending block shaped like AutoFillUrlCoroutine but without the "://" test. It copies the
 * source text into the URL state when A0 holds for the URL text and fails for the source text.
 * invoke creates a fresh instance from the given continuation and runs it once. The body never
 * suspends and always yields F1.z_2.a.
 */
package app.remote.ui;

// Copies the source text into the URL field while that field is blank.
public final class AutoFillCoroutine extends L1.i_2 implements S1.e_2 {
    public final M.f0_2 urlState;
    public final M.f0_2 sourceState;

    public AutoFillCoroutine(M.f0_2 urlState, M.f0_2 sourceState, J1.d_2 continuation) {
        super(2, continuation);
        this.urlState = urlState;
        this.sourceState = sourceState;
    }

    @Override
    public final J1.d_2 create(Object obj, J1.d_2 continuation) {
        M.f0_2 urlState = this.urlState;
        M.f0_2 sourceState = this.sourceState;
        return new AutoFillCoroutine(urlState, sourceState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AutoFillCoroutine coroutine = (AutoFillCoroutine) create((d2.u_2) obj, (J1.d_2) obj2);
        F1.z_2 unit = F1.z_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        K1.a_2 suspended = K1.a_2.COROUTINE_SUSPENDED;
        p0.c_2.v(o);
        M.f0_2 url = this.urlState;
        if (a2.k_2.A0((String) url.getValue())) {
            M.Y0_2 source = this.sourceState;
            // Both reads are cast to String, so either state holding another type throws
            // ClassCastException.
            if (!a2.k_2.A0((String) source.getValue())) {
                url.setValue(source.getValue());
            }
        }
        return F1.z_2.a;
    }
}
