/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's PaddingKt (the int overloads take the decompiled Kotlin's Int literals as Dp). */
package androidx.compose.foundation.layout;

import androidx.compose.ui.Modifier;

public final class a_2 {
    public static Y.q_2 l(Modifier modifier, float all) { return null; }
    public static Y.q_2 l(Modifier modifier, int all) { return null; }
    public static Y.q_2 m(Modifier modifier, float horizontal, float vertical) { return null; }
    public static Y.q_2 m(Modifier modifier, int horizontal, int vertical) { return null; }
    public static Y.q_2 n(Modifier modifier, float horizontal, float vertical, int defaults) { return null; }
    public static Y.q_2 o(Modifier modifier, float start, float top, float end, float bottom) { return null; }
    public static Y.q_2 p(Modifier modifier, float start, float top, float end, float bottom, int defaults) { return null; }
}
