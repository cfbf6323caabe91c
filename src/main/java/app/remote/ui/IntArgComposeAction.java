/*
 * Holds a text, an int size and flags. On invoke it passes them to PinComposablesKt.captionText,
 * with the first argument cast to M.m_2.
 */
package app.remote.ui;

public final class IntArgComposeAction implements S1.e_2 {
    public final int changedFlags;
    public final int size;
    public final String text;

    public IntArgComposeAction(String text, int size, int changedFlags) {
        this.text = text;
        this.size = size;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).intValue();
        // Forces the low bit on before M.d_2.b0, so 8 becomes 9.
        int flags = M.d_2.b0(this.changedFlags | 1);
        PinComposablesKt.captionText(this.text, this.size, composer2, flags);
        return F1.z_2.a;
    }
}
