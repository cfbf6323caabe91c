/*
 * Deferred call that re-renders ToggleSwitch with the captured modifier, alpha and enabled state
 * when invoked with a Composer.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import widgets.OpenUUComposables;

public final class FloatLambda implements Function2 {
    public final Modifier modifier;
    public final float alpha;
    public final boolean enabled;
    public final int changed;

    public FloatLambda(Modifier modifier, float alpha, boolean enabled, int changed) {
        super();
        this.modifier = modifier;
        this.alpha = alpha;
        this.enabled = enabled;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // Only the stored changed value, with its lowest bit set and passed through M.d_2.b0,
        // reaches ToggleSwitch; the changedArg given at invocation is read and dropped.
        int flags = M.d_2.b0(changed | 1);
        OpenUUComposables.ToggleSwitch(modifier, alpha, enabled, composer, flags);
        return Unit.INSTANCE;
    }
}
