/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's ScrollState; c is its internalInteractionSource. */
package o;

public abstract class t0_2 implements androidx.compose.foundation.gestures.ScrollableState {
    public androidx.compose.foundation.interaction.MutableInteractionSource c;
}
