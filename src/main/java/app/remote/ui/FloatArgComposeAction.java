/*
 * Keeps a name, initials, a float size and flags. On invoke it forwards them to
 * PinComposablesKt.drawFallbackAvatar, with the first argument cast to M.m_2.
 */
package app.remote.ui;

public final class FloatArgComposeAction implements S1.e_2 {
    public final int changedFlags;
    public final String initials;
    public final String name;
    public final float size;

    public FloatArgComposeAction(String name, String initials, float size, int changedFlags) {
        this.name = name;
        this.initials = initials;
        this.size = size;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).intValue();
        // Forces the low bit on before M.d_2.b0, so stored flags of 4 are passed on as the
        // conversion of 5.
        int flags = M.d_2.b0(this.changedFlags | 1);
        PinComposablesKt.appAvatar(this.name, this.initials, this.size, composer2, flags);
        return F1.z_2.a;
    }
}
