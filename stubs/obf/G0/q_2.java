/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; top-level functions of several libraries that R8 merged into one class. */
package G0;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;

public final class q_2 {
    public static Object i0(Object[] inputs, androidx.compose.runtime.saveable.Saver saver, Function0 init, Composer composer, int changed, int defaults) { return null; }
    public static void a(boolean enabled, Function0 onBack, Composer composer, int changed, int defaults) {}
    public static float q(float value, float min, float max) { return 0; }
    public static int r(int value, int min, int max) { return 0; }
    public static float n(float value, float min) { return 0; }
    public static int u(Comparable a, Comparable b) { return 0; }
    public static java.util.List d0(Object element) { return null; }
    // Compose UI (mapping-ui.txt)
    public static long S(int value) { return 0; }
    public static long R(double value) { return 0; }
    public static long h0(float value, long type) { return 0; }
    public static long d(float x, float y) { return 0; }
    public static long e(float width, float height) { return 0; }
    public static Y.q_2 l(androidx.compose.ui.Modifier modifier, androidx.compose.ui.graphics.Shape shape) { return null; }
}
