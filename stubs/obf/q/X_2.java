/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's gestures.Orientation. */
package q;

public final class X_2 {
    public static X_2 Vertical;
    public static X_2 Horizontal;
}
