/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's MutableInteractionSource (made by MutableInteractionSource()). */
package s;

public class k_2 implements androidx.compose.foundation.interaction.MutableInteractionSource {
    public k_2() {}
}
