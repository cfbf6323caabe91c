/*
 * Deferred call that re-runs ConnectionFilterPanel with the captured view model and item list when
 * invoked with a Composer.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ren.onekb.openuu.OpenUUViewModel;
import widgets.OpenUUComposables;

import java.util.ArrayList;

public final class ListActionLambda implements Function2 {
    public final int kind;
    public final OpenUUViewModel model;
    public final ArrayList items;
    public final int index;

    public ListActionLambda(OpenUUViewModel model, ArrayList items, int index, int kind) {
        super();
        this.kind = kind;
        this.model = model;
        this.items = items;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // kind only chooses between two identical branches, so any value behaves the same.
        switch (kind) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                // The incoming changedArg is unboxed and ignored; the flags come from the stored
                // index with its lowest bit set, passed through M.d_2.b0.
                int flags = M.d_2.b0(index | 1);
                OpenUUComposables.ConnectionFilterPanel(model, items, composer, flags);
                return Unit.INSTANCE;
            default:
                Composer otherComposer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int otherFlags = M.d_2.b0(index | 1);
                OpenUUComposables.ConnectionFilterPanel(model, items, otherComposer, otherFlags);
                return Unit.INSTANCE;
        }
    }
}
