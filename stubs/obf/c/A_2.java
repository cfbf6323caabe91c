/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.activity.OnBackPressedDispatcher. */
package c;

public abstract class A_2 {
    public abstract void e();
}
