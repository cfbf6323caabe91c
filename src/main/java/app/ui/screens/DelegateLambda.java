/*
 * One Function2 type for five deferred composable calls chosen by kind: ProgressIndicator,
 * progressBar, sectionTitle, ItemList and ActionBar. value and callback are untyped slots whose
 * roles change per kind, and every branch sets the lowest bit of the stored changed before
 * M.d_2.b0 while ignoring the changedArg passed in.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.remote.ui.PinComposablesKt;
import app.ui.effects.PrineRenColors;
import app.ui.main.MainScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import widgets.OpenUUComposables;

import java.util.List;

public final class DelegateLambda implements Function2 {
    public final int kind;
    public final Object callback;
    public final int changed;
    public final Object value;

    /**
     * Parameters arrive as changed, kind, value, callback, which differs from the field order;
     * swapping value and callback compiles but fails at the cast when invoked.
     */
    public DelegateLambda(int changed, int kind, Object value, Object callback) {
        super();
        this.kind = kind;
        this.value = value;
        this.callback = callback;
        this.changed = changed;
    }

    /**
     * Shortcut for kind 4, where callback is the Function0 and value the Function1 handed to
     * ActionBar.
     */
    public DelegateLambda(Function0 callback, Function1 value, int changed) {
        super();
        this.kind = 4;
        this.callback = callback;
        this.value = value;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        switch (kind) {
            case 0:
                composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int indicatorFlags = M.d_2.b0(changed | 1);
                // Kind 0 needs a Modifier in value and a Function0 in callback.
                Modifier modifier = (Modifier) value;
                Function0 action = (Function0) callback;
                OpenUUComposables.ProgressIndicator(modifier, action, composer, indicatorFlags);
                return Unit.INSTANCE;
            case 1:
                composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int barFlags = M.d_2.b0(changed | 1);
                // Kind 1 needs PrineRenColors in value and a Function0 in callback.
                PrineRenColors barColors = (PrineRenColors) value;
                Function0 barAction = (Function0) callback;
                PinComposablesKt.progressBar(barColors, barAction, composer, barFlags);
                return Unit.INSTANCE;
            case 2:
                composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int titleFlags = M.d_2.b0(changed | 1);
                // Kinds 2 and 3 reverse the pattern: the colors sit in callback, and value holds
                // the title String or the List.
                String title = (String) value;
                PrineRenColors titleColors = (PrineRenColors) callback;
                PinComposablesKt.sectionTitle(title, titleColors, composer, titleFlags);
                return Unit.INSTANCE;
            case 3:
                composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int listFlags = M.d_2.b0(changed | 1);
                List list = (List) value;
                PrineRenColors listColors = (PrineRenColors) callback;
                OpenUUComposables.ItemList(list, listColors, composer, listFlags);
                return Unit.INSTANCE;
            // Every kind above 3, not only 4, lands here.
            default:
                composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int actionFlags = M.d_2.b0(changed | 1);
                Function0 onAction = (Function0) callback;
                Function1 onValue = (Function1) value;
                MainScreenKt.ActionBar(onAction, onValue, composer, actionFlags);
                return Unit.INSTANCE;
        }
    }
}
