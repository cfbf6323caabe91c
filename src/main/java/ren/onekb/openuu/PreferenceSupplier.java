/*
 * Pairs a SharedPreferences with one M.f0_2 and hands both to one of two handlers when invoked.
 * Kind 0 selects onBezelPreferences, and every other kind selects onPreferencesStateAction.
 */
package ren.onekb.openuu;

import android.content.SharedPreferences;

public final class PreferenceSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final SharedPreferences preferences;
    public final M.f0_2 store;

    /**
     * Kind comes last here, so call sites read preferences, state, kind.
     */
    public PreferenceSupplier(SharedPreferences sharedPreferences, M.f0_2 mutableState, int i) {
        this.kind = i;
        this.preferences = sharedPreferences;
        this.store = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RemoteWorkspaceViewKt.onBezelPreferences(this.preferences, this.store);
            default:
                return RemoteWorkspaceViewKt.onPreferencesStateAction(this.preferences, this.store);
        }
    }
}
