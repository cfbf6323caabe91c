/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's ColumnScopeInstance. */
package t;

public abstract class y_2 implements androidx.compose.foundation.layout.ColumnScope {
    public static y_2 a;
}
