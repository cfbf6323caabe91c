/*
 * Deferred call that re-renders DeviceSummaryCard for one captured pin summary and modifier when
 * invoked with a Composer.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.prineren.remote.core.protocol.CompanionPinSummary;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import widgets.OpenUUComposables;

public final class PinSummaryLambda implements Function2 {
    public final CompanionPinSummary summary;
    public final Modifier modifier;
    public final int flags;
    public final int changed;

    public PinSummaryLambda(CompanionPinSummary summary, Modifier modifier, int flags, int changed) {
        super();
        this.summary = summary;
        this.modifier = modifier;
        this.flags = flags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // flags gets its lowest bit set before M.d_2.b0, while changed is forwarded unchanged as
        // the last argument; the changedArg supplied by the caller is not used.
        int updated = M.d_2.b0(flags | 1);
        OpenUUComposables.DeviceSummaryCard(summary, modifier, composer, updated, changed);
        return Unit.INSTANCE;
    }
}
