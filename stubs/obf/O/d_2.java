/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.collection.MutableVector. */
package O;

public final class d_2<T> {
    public T[] d;
    public int f;
    public d_2(T[] content) {}
    public boolean b(T element) { return false; }
    public boolean l() { return false; }
    public boolean k() { return false; }
    public T n(int index) { return null; }
    public void p(java.util.Comparator<T> comparator) {}
}
