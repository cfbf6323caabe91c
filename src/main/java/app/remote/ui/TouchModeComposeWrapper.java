/*
 * Replays one of three rendering calls with arguments captured by whichever constructor built the
 * instance. Each constructor fixes the index and fills the generic primary to quaternary fields
 * with different types, and invoke casts them back per index. Index 0 goes to
 * PinComposablesKt.deviceInfoRow, index 1 to LobbyComposables.renderSavedDevice and index 2 to
 * RemoteWorkspaceViewKt.touchModeSection.
 */
package app.remote.ui;

import ren.onekb.openuu.DeviceBookEntry;
import ren.onekb.openuu.RemoteWorkspaceViewKt;
import ren.onekb.openuu.TouchMode;
import app.ui.effects.PrineRenColors;

// Recomposition callback shared by three composables; the constructor sets the index.
public final class TouchModeComposeWrapper implements S1.e_2 {
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final S1.a_2 actionOne;
    public final S1.a_2 actionTwo;
    public final int changedFlags;
    /**
     * Only the constructors set this. The String constructor sets 0, the DeviceBookEntry
     * constructor sets 1 and the TouchMode constructor sets 2, which is reached through the
     * default branch.
     */
    public final int index;
    /**
     * Holds a String for indices 0 and 1 and a TouchMode for index 2.
     */
    public final Object primary;
    /**
     * Holds a String for index 0, a DeviceBookEntry for index 1 and the first extra action for
     * index 2.
     */
    public final Object secondary;
    /**
     * Holds a String for index 0, an S1.c_2 callback for index 1 and the second extra action for
     * index 2.
     */
    public final Object tertiary;
    /**
     * Holds PrineRenColors for index 0, the second S1.c_2 callback for index 1 and the third extra
     * action for index 2.
     */
    public final Object quaternary;

    public TouchModeComposeWrapper(
        String primary,
        String secondary,
        String tertiary,
        boolean flagOne,
        boolean flagTwo,
        boolean flagThree,
        PrineRenColors quaternary,
        S1.a_2 actionOne,
        S1.a_2 actionTwo,
        int changedFlags
    ) {
        this.index = 0;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.quaternary = quaternary;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.changedFlags = changedFlags;
    }

    /**
     * Stores the three trailing actions in secondary, tertiary and quaternary, in that order.
     * invoke passes them after actionOne and actionTwo.
     */
    public TouchModeComposeWrapper(TouchMode mode, boolean flagOne, boolean flagTwo, boolean flagThree, S1.a_2 actionOne, S1.a_2 actionTwo, S1.a_2 action1, S1.a_2 action2, S1.a_2 action3, int changedFlags) {
        this.index = 2;
        this.primary = mode;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.secondary = action1;
        this.tertiary = action2;
        this.quaternary = action3;
        this.changedFlags = changedFlags;
    }

    /**
     * The entry goes to secondary and the String goes to primary, the reverse of their order in
     * this parameter list. invoke reads them back by field, not by argument position.
     */
    public TouchModeComposeWrapper(DeviceBookEntry secondary, boolean flagOne, boolean flagTwo, boolean flagThree, String primary, S1.c_2 tertiary, S1.c_2 quaternary, S1.a_2 actionOne, S1.a_2 actionTwo, int changedFlags) {
        this.index = 1;
        this.secondary = secondary;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.primary = primary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.index) {
            case 0:
                M.m_2 composer2 = (M.m_2) composer;
                ((Integer) changed).getClass();
                // The low bit is forced on before M.d_2.b0, as in branch 1. Branch 2 instead
                // passes the stored flags untouched.
                int flags = M.d_2.b0(this.changedFlags | 1);
                String primary = (String) this.primary;
                String secondary = (String) this.secondary;
                String tertiary = (String) this.tertiary;
                PrineRenColors colors = (PrineRenColors) this.quaternary;
                PinComposablesKt.deviceInfoRow(primary, secondary, tertiary, this.flagOne, this.flagTwo, this.flagThree, colors, this.actionOne, this.actionTwo, composer2, flags);
                return F1.z_2.a;
            case 1:
                M.m_2 composer4 = (M.m_2) composer;
                ((Integer) changed).intValue();
                int flags2 = M.d_2.b0(this.changedFlags | 1);
                LobbyComposablesKt.SavedDeviceConnect((DeviceBookEntry) this.secondary, this.flagOne, this.flagTwo, this.flagThree, (String) this.primary, (S1.c_2) this.tertiary, (S1.c_2) this.quaternary,
                    this.actionOne, this.actionTwo, composer4, flags2);
                return F1.z_2.a;
            default:
                M.m_2 composer3 = (M.m_2) composer;
                int changed2 = ((Integer) changed).intValue();
                S1.a_2 quaternary = (S1.a_2) this.quaternary;
                int flags3 = this.changedFlags;
                // Returns whatever touchModeSection returns rather than F1.z_2.a, and hands over
                // both the raw stored flags and the caller's integer.
                return RemoteWorkspaceViewKt.touchModeSection((TouchMode) this.primary, this.flagOne, this.flagTwo, this.flagThree, this.actionOne, this.actionTwo, (S1.a_2) this.secondary, (S1.a_2) this.tertiary, quaternary, flags3, composer3, changed2);
        }
    }
}
