/*
 * Composes one device row by handing the captured entry, enabled flag, content and three callbacks
 * to LobbyComposablesKt.DeviceEditSheet, which then shows no connection-method item.
 */
package app.remote.ui;

import ren.onekb.openuu.DeviceBookEntry;

public final class DeviceEntryContent implements S1.e_2 {
    public final S1.e_2 content;
    public final DeviceBookEntry entry;
    public final boolean enabled;
    public final S1.a_2 onAction;
    public final int changed;
    public final S1.a_2 onSecondary;
    public final S1.a_2 onTertiary;

    public DeviceEntryContent(DeviceBookEntry entry, boolean enabled,
                              S1.e_2 content,
                              S1.a_2 onAction,
                              S1.a_2 onSecondary,
                              S1.a_2 onTertiary, int changed) {
        this.entry = entry;
        this.enabled = enabled;
        this.content = content;
        this.onAction = onAction;
        this.onSecondary = onSecondary;
        this.onTertiary = onTertiary;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        M.m_2 c = (M.m_2) $composer;
        ((Integer)$changed).intValue();
        // The incoming value is only cast and otherwise ignored; the lowest bit is set on the
        // stored value before M.d_2.b0 sees it, e.g. 4 becomes 5 and 5 stays 5.
        int newFlags = M.d_2.b0(this.changed | 1);
        DeviceBookEntry entry = this.entry;
        boolean enabled = this.enabled;
        S1.a_2 actionA = this.onAction;
        S1.a_2 actionB = this.onSecondary;
        S1.a_2 actionC = this.onTertiary;
        LobbyComposablesKt.DeviceEditSheet(entry, enabled, content,
                actionA, actionB, null, actionC, c, newFlags);
        return F1.z_2.a;
    }
}
