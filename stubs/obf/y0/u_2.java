/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.platform.AndroidComposeView. */
package y0;

public abstract class u_2 extends android.view.ViewGroup {
    public u_2() { super(null); }
    public abstract e0.d_2 x();
}
