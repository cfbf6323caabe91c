/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.snapshots.SnapshotStateMap. */
package W;

public class x_2<K, V> extends java.util.HashMap<K, V> {
}
