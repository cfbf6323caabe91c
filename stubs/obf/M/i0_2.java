/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.MutableFloatState, as the snapshot float state it is cast to. */
package M;

public interface i0_2 extends c0_2 {
    float g();
    void h(float value);
}
