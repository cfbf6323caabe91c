/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.lifecycle.AndroidViewModel. */
package androidx.lifecycle;

public class a_2 extends AndroidViewModel {
    public a_2(android.app.Application application) { super(application); }
}
