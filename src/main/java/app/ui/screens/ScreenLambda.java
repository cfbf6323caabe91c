/*
 * Function2 for two deferred composable calls: kind 0 renders ToastHost with the callback, and any
 * other kind delegates to restartActionGroup.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import app.pinwatch.ui.PinWatchUiKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import ren.onekb.openuu.RemoteWorkspaceViewKt;

public final class ScreenLambda implements Function2 {
    public final int kind;
    public final Function0 callback;
    public final int changed;

    public ScreenLambda(Function0 callback, int changed, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        int flags;
        switch (kind) {
            case 0:
                composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                // The stored changed gets its lowest bit set before M.d_2.b0; changedArg is only
                // unboxed.
                flags = M.d_2.b0(changed | 1);
                Function0 action = callback;
                PinWatchUiKt.ToastHost(action, composer, flags);
                return Unit.INSTANCE;
            default:
                // Here changedArg is passed on as its int value, changed goes through unmodified,
                // and the result of restartActionGroup is returned instead of Unit.
                flags = ((Number) changedArg).intValue();
                composer = (Composer) composerArg;
                return RemoteWorkspaceViewKt.restartActionGroup(callback, changed, composer, flags);
        }
    }
}
