/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.activity.ComponentActivity. */
package c;

public class k_2 extends androidx.activity.ComponentActivity {
    public kotlin.Lazy<androidx.lifecycle.ViewModelProvider.Factory> u;
    public androidx.lifecycle.viewmodel.CreationExtras e() { return null; }
    public androidx.lifecycle.ViewModelStore f() { return null; }
}
