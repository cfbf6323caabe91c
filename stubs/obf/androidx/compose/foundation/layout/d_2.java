/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's SizeKt (the int overload takes the decompiled Kotlin's Int literals as Dp). */
package androidx.compose.foundation.layout;

import androidx.compose.ui.Modifier;

public final class d_2 {
    public static FillElement a;
    public static FillElement c;
    public static Y.q_2 j(Modifier modifier, float size) { return null; }
    public static Y.q_2 j(Modifier modifier, int size) { return null; }
    public static Y.q_2 f(Modifier modifier, float min, float max) { return null; }
    public static Y.q_2 o(Modifier modifier, float max) { return null; }
}
