/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's BoxScopeInstance. */
package androidx.compose.foundation.layout;

public abstract class b_2 implements BoxScope {
    public static b_2 a;
    public abstract Y.q_2 a(androidx.compose.ui.Modifier modifier, androidx.compose.ui.Alignment alignment);
}
