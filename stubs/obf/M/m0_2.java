/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.ParcelableSnapshotMutableState, what mutableStateOf makes. */
package M;

public abstract class m0_2<T> implements f0_2<T> {
}
