/*
 * One Function2 type standing in for four deferred composable calls chosen by kind: 0
 * ActionButton, 1 pinActionRow, 2 PinDetailScreen, and anything else Theme. target, flag and
 * payload are untyped holders whose meaning depends on kind, and each branch casts them back
 * before the call, so a wrongly built instance fails with ClassCastException only when invoked.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import app.prineren.remote.core.protocol.CompanionPinSummary;
import app.pinwatch.ui.PinWatchUiKt;
import app.remote.ui.PinComposablesKt;
import app.ui.effects.PrineRenColors;
import app.ui.effects.ThemeContent;
import app.ui.effects.ThemeMode;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import ren.onekb.openuu.OpenUUViewModel;

public final class ActionLambda implements Function2 {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object payload;
    public final int changed;

    /**
     * General constructor; kind 0 needs a String target and a Function0 payload, and kinds above 2
     * need a ThemeMode target and a U.a_2 payload.
     */
    public ActionLambda(Object target, boolean flag, Function payload, int changed, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.changed = changed;
    }

    /**
     * Fixes kind 2, storing the view model as target and the summary as payload, since the general
     * constructor only accepts a Function payload.
     */
    public ActionLambda(OpenUUViewModel model, CompanionPinSummary summary, boolean flag, int changed) {
        super();
        this.kind = 2;
        target = model;
        payload = summary;
        this.flag = flag;
        this.changed = changed;
    }

    /**
     * Fixes kind 1, with the colors as target and the action as payload.
     */
    public ActionLambda(boolean flag, PrineRenColors colors, Function0 action, int changed) {
        super();
        this.kind = 1;
        this.flag = flag;
        target = colors;
        payload = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        Integer changedValue;
        int flags;
        boolean enabled;
        Function0 action;
        switch (kind) {
            case 0:
                composer = (Composer) composerArg;
                // changedArg is cast to Integer here, not Number, and its value is unused; flags
                // always come from the stored changed with its lowest bit set.
                changedValue = (Integer) changedArg;
                changedValue.intValue();
                flags = M.d_2.b0(changed | 1);
                String text = (String) target;
                enabled = flag;
                action = (Function0) payload;
                widgets.ActionButtonKt.ActionButton(text, enabled, action, composer, flags);
                return Unit.INSTANCE;
            case 1:
                composer = (Composer) composerArg;
                changedValue = (Integer) changedArg;
                changedValue.intValue();
                flags = M.d_2.b0(changed | 1);
                enabled = flag;
                PrineRenColors colors = (PrineRenColors) target;
                action = (Function0) payload;
                PinComposablesKt.pinActionRow(enabled, colors, action, composer, flags);
                return Unit.INSTANCE;
            case 2:
                composer = (Composer) composerArg;
                changedValue = (Integer) changedArg;
                changedValue.intValue();
                flags = M.d_2.b0(changed | 1);
                OpenUUViewModel model = (OpenUUViewModel) target;
                CompanionPinSummary summary = (CompanionPinSummary) payload;
                enabled = flag;
                PinWatchUiKt.PinDetailScreen(model, summary, enabled, composer, flags);
                return Unit.INSTANCE;
            default:
                changedValue = (Integer) changedArg;
                changedValue.intValue();
                flags = M.d_2.b0(changed | 1);
                ThemeMode mode = (ThemeMode) target;
                enabled = flag;
                U.a_2 content = (U.a_2) payload;
                // Unlike the other branches, the composer is cast inline in the call.
                ThemeContent.Theme(mode, enabled, content, (Composer) composerArg, flags);
                return Unit.INSTANCE;
        }
    }
}
