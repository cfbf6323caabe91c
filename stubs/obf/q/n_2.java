/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's gestures.FlingBehavior. */
package q;

public interface n_2 extends androidx.compose.foundation.gestures.FlingBehavior {
}
