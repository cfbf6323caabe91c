/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for top-level functions of the Compose runtime that R8 merged into one class. */
package M;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SnapshotMutationPolicy;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.StateFlow;

public final class d_2 {
    public static void X(Composer composer, Function2 setter, Object value) {}
    public static int b0(int changed) { return 0; }
    public static <T> Y0_2<T> x(StateFlow<? extends T> flow, Composer composer) { return null; }
    public static m0_2 P(Object value, SnapshotMutationPolicy policy) { return null; }
    public static c0_2 N(float value) { return null; }
}
