/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; material-icons getters (Icons.Rounded) that R8 merged into one class; l is the cache of the inlined Rounded.NotificationsNone; a and b are the app's workbench backdrop and bottom tab bar, merged in. */
package U1;

import androidx.compose.ui.graphics.vector.ImageVector;

public final class a_2 {
    public static l0.f_2 l;
    public static void a(androidx.compose.ui.Modifier modifier, boolean isDark, androidx.compose.runtime.Composer composer, int changed) {}
    public static void b(java.util.List items, app.ui.effects.PrineRenColors colors, androidx.compose.runtime.Composer composer, int changed) {}
    public static ImageVector A() { return null; }
    public static ImageVector C() { return null; }
    public static ImageVector E() { return null; }
    public static ImageVector F() { return null; }
    public static ImageVector v() { return null; }
    public static ImageVector y() { return null; }
}
