/*
 * Captures the six arguments of a connect-button render call and, when invoked with a composer and
 * an Integer, forwards them with the composer to LobbyComposables.renderConnectButton, ignoring
 * the Integer's value. The stored flags go through M.d_2.b0 with the low bit set, and invoke
 * always returns F1.z_2.a.
 */
package app.remote.ui;

public final class ScannerPanel implements S1.e_2 {
    public final S1.a_2 content;
    public final S1.a_2 onCancel;
    public final int flags;
    public final boolean navigator;
    public final String settings;
    public final boolean state;

    public ScannerPanel(
            boolean state,
            boolean navigator,
            String settings,
            S1.a_2 content,
            S1.a_2 onCancel,
            int flags) {
        this.state = state;
        this.navigator = navigator;
        this.settings = settings;
        this.content = content;
        this.onCancel = onCancel;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        M.m_2 composer = (M.m_2) p0;
        ((Integer) p1).intValue();
        int flags = M.d_2.b0(this.flags | 1);
        LobbyComposablesKt.ConnectActions(this.state, this.navigator, this.settings, this.content, this.onCancel, composer, flags);
        return F1.z_2.a;
    }
}
