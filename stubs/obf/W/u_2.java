/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.snapshots.SnapshotStateList. */
package W;

public class u_2<T> extends java.util.ArrayList<T> {
}
