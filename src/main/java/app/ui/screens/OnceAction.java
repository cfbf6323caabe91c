/*
 * Action that runs a wrapped Function0 at most once per shared done state; both kind values behave
 * identically.
 */
package app.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OnceAction implements Function0 {
    public final int kind;
    public final Function0 action;
    public final M.f0_2 done;

    public OnceAction(Function0 action, M.f0_2 done, int kind) {
        super();
        this.kind = kind;
        this.action = action;
        this.done = done;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // done is set before the action runs, so a re-entrant call from inside the action
                // does nothing, and if the action throws, done stays true and it never runs again;
                // done must already hold a Boolean.
                if (!((Boolean) done.getValue()).booleanValue()) {
                    M.f0_2 state = done;
                    state.setValue(Boolean.TRUE);
                    action.invoke();
                }

                return Unit.INSTANCE;
            default:
                if (!((Boolean) done.getValue()).booleanValue()) {
                    M.f0_2 otherState = done;
                    otherState.setValue(Boolean.TRUE);
                    action.invoke();
                }

                return Unit.INSTANCE;
        }
    }
}
