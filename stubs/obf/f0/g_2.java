/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.AndroidImageBitmap (read by kotlinc only, which does not ask a Java class for the members of its interfaces). */
package f0;

public final class g_2 implements D_2 {
    public g_2(android.graphics.Bitmap bitmap) {}
}
