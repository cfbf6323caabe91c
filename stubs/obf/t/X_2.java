/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's RowScopeInstance. */
package t;

public abstract class X_2 implements androidx.compose.foundation.layout.RowScope {
    public static X_2 a;
    public abstract Y.q_2 b(float weight, boolean fill);
}
