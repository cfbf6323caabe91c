/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field i stands for structuralEqualityPolicy(). */
package M;

public final class X_2 {
    public static androidx.compose.runtime.SnapshotMutationPolicy i;
}
