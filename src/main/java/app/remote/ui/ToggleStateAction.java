/*
 * Applies one of several coordinated updates to a pair of captured state holders, chosen by an
 * index fixed at construction, and always returns F1.z_2.a. Some branches write both holders in a
 * fixed order. One branch picks which holder to touch from the first holder's current tab, and the
 * default acts only when p0.c_2.c accepts the first holder.
 */
package app.remote.ui;

// Updates two related states; the index picks how.
public final class ToggleStateAction implements S1.a_2 {
    public final M.f0_2 firstState;
    public final int index;
    public final M.f0_2 secondState;

    public ToggleStateAction(M.f0_2 firstState, M.f0_2 secondState, int index) {
        this.index = index;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke() {
        F1.z_2 result = F1.z_2.a;
        switch (this.index) {
            case 0:
                M.f0_2 firstState = this.firstState;
                HomeTab current = (HomeTab) firstState.getValue();
                HomeTab watch = HomeTab.WATCH;
                // Choosing the tab that is already current does not reassign it. Instead
                // updateFlag is called with true on the second holder, so a repeated press has a
                // different effect from the first.
                if (current != watch) {
                    firstState.setValue(watch);
                } else {
                    PinComposablesKt.updateFlag(this.secondState, true);
                }
                break;
            case 1: {
                M.f0_2 state1 = this.firstState;
                // Indices 1, 2 and 3 behave the same: they clear the first holder to FALSE and
                // then set the second to TRUE.
                state1.setValue(Boolean.FALSE);
                M.f0_2 state2 = this.secondState;
                Boolean shown = Boolean.TRUE;
                state2.setValue(shown);
                break;
            }
            case 2: {
                M.f0_2 state1 = this.firstState;
                state1.setValue(Boolean.FALSE);
                M.f0_2 state2 = this.secondState;
                Boolean shown = Boolean.TRUE;
                state2.setValue(shown);
                break;
            }
            case 3: {
                M.f0_2 state1 = this.firstState;
                state1.setValue(Boolean.FALSE);
                M.f0_2 state2 = this.secondState;
                Boolean shown = Boolean.TRUE;
                state2.setValue(shown);
                break;
            }
            default:
                if (p0.c_2.c(this.firstState)) {
                    M.f0_2 state2 = this.secondState;
                    Boolean shown = p0.c_2.d(state2);
                    // Writes back the negation of the value that p0.c_2.d reads from the second
                    // holder.
                    state2.setValue(!shown);
                }
                break;
        }
        return result;
    }
}
