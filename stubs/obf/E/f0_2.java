/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's text.selection.SelectionManager. */
package E;

public abstract class f0_2 {
    public abstract void b();
    public abstract void i();
    public abstract void k();
}
