/*
 * Routes a two-argument call to one of four handlers by kind, always with the view model as the
 * first handler parameter. Each case unboxes the pair as two Strings, two Integers, an Integer and
 * a Boolean, or two Booleans.
 */
package ren.onekb.openuu;

public final class SwitchableBiFunction implements S1.e_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final OpenUUViewModel model;

    /**
     * Argument order is model then kind, unlike classes that take kind first; a swap does not
     * compile because the types differ.
     */
    public SwitchableBiFunction(OpenUUViewModel openUUViewModel, int i) {
        this.kind = i;
        this.model = openUUViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                String str2 = (String) obj2;
                model.writeEnrollmentPref(model, str, str2);
                return kotlin.Unit.INSTANCE;
            case 1:
                int intValue = (Integer) obj;
                int intValue2 = (Integer) obj2;
                return RemoteWorkspaceViewKt.onIntPairChange(model, intValue, intValue2);
            case 2:
                int intValue3 = (Integer) obj;
                boolean booleanValue = (Boolean) obj2;
                return RemoteWorkspaceViewKt.onIndexToggle(model, intValue3, booleanValue);
            // Every kind from 3 upward reaches this branch; for example, kind 9 also expects two
            // Booleans.
            default:
                boolean booleanValue2 = (Boolean) obj;
                boolean booleanValue3 = (Boolean) obj2;
                return RemoteWorkspaceViewKt.onFlagsChange(model, booleanValue2, booleanValue3);
        }
    }
}
