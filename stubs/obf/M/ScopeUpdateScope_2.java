/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.ScopeUpdateScope (the result of M.q_2.t(), a name the sources never spell). */
package M;

public abstract class ScopeUpdateScope_2 {
    public kotlin.jvm.functions.Function2<?, ?, ?> d;
}
