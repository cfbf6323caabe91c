/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; material-icons getters (Icons.Rounded) that R8 merged into one class. */
package a;

import androidx.compose.ui.graphics.vector.ImageVector;

public final class a_2 {
    public static ImageVector n() { return null; }
    public static ImageVector o() { return null; }
    public static ImageVector p() { return null; }
    public static ImageVector q() { return null; }
    public static ImageVector r() { return null; }
    public static ImageVector u() { return null; }
}
