/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for material3's ButtonDefaults; a(...) is buttonColors without the disabled colours. */
package I;

public final class t_2 {
    public static t_2 a;
    public static androidx.compose.material3.ButtonColors a(long containerColor, long contentColor, androidx.compose.runtime.Composer composer) { return null; }
    public static androidx.compose.material3.ButtonColors a(androidx.compose.ui.graphics.Color containerColor, androidx.compose.ui.graphics.Color contentColor, androidx.compose.runtime.Composer composer) { return null; }
}
