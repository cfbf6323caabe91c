/*
 * Stateless two-argument function that casts both inputs to Float and passes them to
 * combineFloats.
 */
package ren.onekb.openuu;

public final class FloatPairFunction implements S1.e_2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return RemoteWorkspaceViewKt.combineFloats((Float) obj, (Float) obj2);
    }
}
