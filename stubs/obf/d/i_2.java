/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.activity.compose.ManagedActivityResultLauncher. */
package d;

public abstract class i_2<I, O> extends androidx.activity.result.ActivityResultLauncher<I> {
    public abstract void v0(I input);
}
