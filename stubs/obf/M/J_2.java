/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.DisposableEffectScope. */
package M;

public final class J_2 {
    public I_2 onDispose(kotlin.jvm.functions.Function0<kotlin.Unit> onDisposeEffect) { return null; }
}
