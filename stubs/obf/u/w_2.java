/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's LazyListState (used by Kotlin only: kotlinc takes the final superclass). */
package u;

public abstract class w_2 extends androidx.compose.foundation.lazy.LazyListState {
}
