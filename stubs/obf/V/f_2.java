/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for SaveableStateHolderImpl.RegistryHolder: a = key, b = shouldSave, c = registry. */
package V;

public final class f_2 {
    public Object a;
    public boolean b;
    public SaveableStateRegistry_2 c;
}
