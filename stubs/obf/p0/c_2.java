/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; static functions of several libraries (and app code) that R8 merged into one class. */
package p0;

public final class c_2 {
    public static void v(Object result) {}
    public static void b(kotlin.jvm.functions.Function0<kotlin.Unit> onBack, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onResult, androidx.compose.runtime.Composer composer, int changed) {} // b: mapping-qr.txt
    public static Object i(Throwable exception) { return null; }
    public static boolean c(androidx.compose.runtime.State<?> state) { return false; }
    public static Boolean d(androidx.compose.runtime.State<?> state) { return null; }
    public static androidx.compose.ui.graphics.vector.ImageVector n() { return null; } // n, q, t: mapping-material.txt
    public static androidx.compose.ui.graphics.vector.ImageVector q() { return null; }
    public static androidx.compose.ui.graphics.vector.ImageVector t() { return null; }
}
