/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; an R8 outline class, no library API: its members are bridged to remap.bridge.Outlines (stubs/bridge). */
package A;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class c0_2 {
    public static int b(int acc, int factor, long value) { return 0; }
    public static void q(int hash, Composer composer, int value, Function2 setter) {}
    public static Object g(Composer composer, boolean isNode, int key) { return null; }
    public static void s(h0.DrawContext_2 context, long size) {} // mapping-ui.txt
}
