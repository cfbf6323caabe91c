/*
 * Runs at most one of two actions: actionA when flagA is set, otherwise actionB when flagB is set,
 * otherwise nothing. flagA wins when both are true.
 */
package app.remote.ui;

public final class ChoiceRunner implements S1.a_2 {
    public final S1.a_2 actionB;
    public final boolean flagA;
    public final boolean flagB;
    public final S1.a_2 actionA;

    public ChoiceRunner(boolean flagA, S1.a_2 actionA, boolean flagB, S1.a_2 actionB) {
        this.flagA = flagA;
        this.actionA = actionA;
        this.flagB = flagB;
        this.actionB = actionB;
    }

    @Override
    public final Object invoke() {
        S1.a_2 action = flagA ? actionA : flagB ? actionB : null;
        // The guard matches the selection above, so action is never null when invoked.
        if (flagA || flagB) {
            action.invoke();
        }
        return F1.z_2.a;
    }
}
