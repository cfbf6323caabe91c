/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; an R8-merged lambda class; id 1 is the comparator of kotlin's compareBy(selectors). */
package E;

public final class m0_2 implements java.util.Comparator<Object> {
    public m0_2(int id, Object selectors) {}
    public int compare(Object a, Object b) { return 0; }
}
