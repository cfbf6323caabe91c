/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; an R8-merged lambda class; id 1 is the body onDrawBehind wraps around its block (draw the block, then the content). */
package W;

public final class c_2 implements kotlin.jvm.functions.Function1 {
    public c_2(int id, kotlin.jvm.functions.Function1 block) {}
    public Object invoke(Object scope) { return null; }
}
