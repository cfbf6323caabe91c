/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for material3's IconKt (Icon, the ImageVector overload). */
package I;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

public final class d0_2 {
    public static void a(ImageVector imageVector, String contentDescription, Modifier modifier, long tint, Composer composer, int changed, int defaults) {}
    public static void a(l0.f_2 imageVector, String contentDescription, Modifier modifier, long tint, Composer composer, int changed, int defaults) {}
    public static void a(ImageVector imageVector, String contentDescription, Modifier modifier, androidx.compose.ui.graphics.Color tint, Composer composer, int changed, int defaults) {}
    public static void a(l0.f_2 imageVector, String contentDescription, Modifier modifier, androidx.compose.ui.graphics.Color tint, Composer composer, int changed, int defaults) {}
}
