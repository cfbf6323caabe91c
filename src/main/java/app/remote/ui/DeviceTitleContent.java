/*
 * Composes the title text for a device book entry, with kind choosing the form. Kind 0 shows a
 * localized switch-host label joined to the entry's display alias; any other kind shows only the
 * alias.
 */
package app.remote.ui;

import ren.onekb.openuu.DeviceBookEntry;
import ren.onekb.openuu.OpenUUL10nKt;

public final class DeviceTitleContent implements S1.e_2 {
    public final DeviceBookEntry entry;
    public final int kind;

    public DeviceTitleContent(DeviceBookEntry entry, int kind) {
        this.kind = kind;
        this.entry = entry;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        M.m_2 c = (M.m_2) $composer;
        Number flags = (Number) $changed;
        switch (kind) {
            case 0:
                // When the low two bits of the flags equal 2 and B() on the composer returns true,
                // Q() is called and nothing is drawn; e.g. flags 6 give 6 & 3 = 2, while flags 3
                // give 3 and always draw.
                if ((flags.intValue() & 0b11) == 2
                        && ((M.q_2)c).B()) {
                    ((M.q_2)c).Q();
                } else {
                    String key = "workspace.switch_host";
                    Object[] empty = new Object[0];
                    M.m_2 composer = c;
                    // The key takes no format arguments, so an empty array is passed; the label
                    // and alias are then joined with a spaced middle dot between them.
                    String label = OpenUUL10nKt.tr(
                            key, empty, composer, 6);
                    DeviceBookEntry e = this.entry;
                    String alias = e.getDisplayAlias();
                    String title = label + " · " + alias;
                    // Only the text and the composer vary; every other argument is the same fixed
                    // value in both branches.
                    I.S1_2.b(title, null, 0L, 0L, null,
                            null, null, 0L, null, null,
                            0L, 0, false, 0, 0, null, null,
                            composer, 0, 0, 131070);
                }
                return F1.z_2.a;
            default:
                // Same skip check as kind 0, applied before drawing the bare alias.
                if ((flags.intValue() & 0b11) == 2
                        && ((M.q_2)c).B()) {
                    ((M.q_2)c).Q();
                } else {
                    DeviceBookEntry e = this.entry;
                    String alias = e.getDisplayAlias();
                    M.m_2 composer = c;
                    I.S1_2.b(alias, null, 0L, 0L, null,
                            null, null, 0L, null, null,
                            0L, 0, false, 0, 0, null, null,
                            composer, 0, 0, 131070);
                }
                return F1.z_2.a;
        }
    }
}
