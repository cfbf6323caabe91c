/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; invented for androidx.collection.MutableScatterSet, which the code reaches without naming it. */
package d0;

public final class MutableScatterSet_2 {
    public long[] a;
    public Object[] b;
    public boolean a(Object element) { return false; }
    public void b() {}
    public boolean c(Object element) { return false; }
    public boolean g() { return false; }
}
