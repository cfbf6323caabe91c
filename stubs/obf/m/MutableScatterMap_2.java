/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; an invented name (the code reads it only as m.n_2.d) for androidx.collection's MutableScatterMap. */
package m;

public abstract class MutableScatterMap_2 {
    public abstract Object g(Object key);
}
