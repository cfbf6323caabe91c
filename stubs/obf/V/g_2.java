/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for runtime-saveable's SaveableStateHolderImpl (package-private): a = savedStates, b = registryHolders, read through remap.bridge.Saveable. */
package V;

public final class g_2 {
    public java.util.Map a;
    public java.util.Map b;
}
