/*
 * Deferred call that re-renders UpdateScreen with nine captured values when invoked with a
 * Composer: a label, an UpdateState, a PrineRenColors kept in the field named items, five callbacks
 * and a modifier.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.ui.effects.PrineRenColors;
import app.ui.main.MainScreenKt;
import app.update.UpdateState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {
    public final String label;
    public final UpdateState state;
    public final PrineRenColors items;
    public final Function1 onSelect;
    public final Function0 onBack;
    public final Function0 onOpen;
    public final Function1 onChange;
    public final Function0 onDone;
    public final Modifier modifier;
    public final int changed;

    public ScreenContentLambda(String label, UpdateState state, PrineRenColors items, Function1 onSelect, Function0 onBack, Function0 onOpen, Function1 onChange, Function0 onDone, Modifier modifier, int changed) {
        super();
        this.label = label;
        this.state = state;
        this.items = items;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.onOpen = onOpen;
        this.onChange = onChange;
        this.onDone = onDone;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // The stored changed gets its lowest bit set before M.d_2.b0, and the changedArg supplied
        // at invocation is unboxed and dropped.
        int flags = M.d_2.b0(changed | 1);
        // Locals mirror UpdateScreen's parameter order; onSelect and onChange are both raw
        // Function1 and onBack, onOpen and onDone are all Function0, so swapping any of them would
        // still compile.
        String text = label;
        UpdateState updateState = state;
        PrineRenColors colors = items;
        Function1 select = onSelect;
        Function0 back = onBack;
        Function0 open = onOpen;
        Function1 change = onChange;
        Function0 done = onDone;
        Modifier screenModifier = modifier;
        MainScreenKt.UpdateScreen(text, updateState, colors, select, back, open, change, done, screenModifier, composer, flags);
        return Unit.INSTANCE;
    }
}
