/*
 * Holds the arguments for one of two rendering calls and replays them on invoke. The
 * String-content constructor sets kind 0 and routes to SettingsRowsKt.ItemList. The l0.f_2
 * constructor sets kind 1 and routes to RemoteWorkspaceViewKt.workspaceActionButton. The untyped
 * content and extra fields are cast back to the types their constructor accepted, so the kind and
 * the field types always agree.
 */
package app.remote.ui;

import app.ui.components.SettingsRowsKt;
import ren.onekb.openuu.RemoteWorkspaceViewKt;
import app.ui.effects.PrineRenColors;

public final class ComposeEffectWrapper implements S1.e_2 {
    public final S1.a_2 action;
    public final Object content;
    public final boolean enabled;
    public final Object extra;
    public final String label;
    public final int changedFlags;
    /**
     * Only the constructors set this, to 0 or 1, and any value other than 0 takes the default
     * branch.
     */
    public final int kind;

    public ComposeEffectWrapper(l0.f_2 content, String label, boolean enabled, Y.q_2 extra, S1.a_2 action, int flags) {
        this.kind = 1;
        this.content = content;
        this.label = label;
        this.enabled = enabled;
        this.extra = extra;
        this.action = action;
        this.changedFlags = flags;
    }

    public ComposeEffectWrapper(String label, String content, boolean enabled, PrineRenColors extra, S1.a_2 action, int flags) {
        this.kind = 0;
        this.label = label;
        this.content = content;
        this.enabled = enabled;
        this.extra = extra;
        this.action = action;
        this.changedFlags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0: {
                M.m_2 composer2 = (M.m_2) composer;
                ((Integer) changed).intValue();
                int flags = M.d_2.b0(this.changedFlags | 1);
                String value = (String) this.content;
                PrineRenColors colors = (PrineRenColors) this.extra;
                SettingsRowsKt.ItemList(this.label, value, this.enabled, colors, this.action, composer2, flags);
                return F1.z_2.a;
            }
            default: {
                M.m_2 composerValue = (M.m_2) composer;
                int changedValue = ((Integer) changed).intValue();
                S1.a_2 action = this.action;
                int flags = this.changedFlags;
                // This branch passes the stored flags unchanged along with the caller's integer,
                // and it returns the called function's result instead of F1.z_2.a.
                return RemoteWorkspaceViewKt.workspaceActionButton((androidx.compose.ui.graphics.vector.ImageVector) this.content, this.label, this.enabled, (Y.q_2) this.extra, action, flags, composerValue, changedValue);
            }
        }
    }
}
