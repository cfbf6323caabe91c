/*
 * Stateless composable content, shared through INSTANCE, that passes the localized
 * "diag.pw_placeholder" text to I.S1_2.b.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ren.onekb.openuu.L10n;

public final class PlaceholderContent implements Function2 {
    public static final PlaceholderContent INSTANCE = new PlaceholderContent();

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Skip the group when nothing changed and the composer is skipping.
        if ((((Number) changedArg).intValue() & 3) == 2) {
            // The cast to M.q_2 happens only on this path, so the composer must be that type
            // whenever the low two changed bits equal 2.
            M.q_2 composerImpl = (M.q_2) composerArg;
            if (composerImpl.B()) {
                composerImpl.Q();
                return Unit.INSTANCE;
            }
        }

        Composer composer = (Composer) composerArg;
        String text = L10n.INSTANCE.t("diag.pw_placeholder");
        long color = 0L;
        // The size argument comes from G0.q_2.S(11); the rest are fixed nulls, zeros and the
        // constants 3072, 0 and 131062.
        I.S1_2.b(text, null, color, G0.q_2.S(11), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062);
        return Unit.INSTANCE;
    }
}
