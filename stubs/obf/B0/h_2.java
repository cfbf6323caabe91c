/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.platform.coreshims.ViewCompatShims (its API 30 helper). */
package B0;

public final class h_2 {
    public static void a(android.view.View view, int mode) {}
}
