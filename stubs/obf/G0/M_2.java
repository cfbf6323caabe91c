/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; static functions of the Kotlin standard library that R8 merged into one class. */
package G0;

import kotlin.coroutines.CoroutineContext;

public final class M_2 {
    public static void p(java.io.Closeable closeable, Throwable cause) {}
    public static J1.i_2 K(CoroutineContext.Element element, CoroutineContext context) { return null; }
    public static J1.i_2 H(CoroutineContext.Element element, CoroutineContext.Key<?> key) { return null; }
    public static J1.g_2 A(CoroutineContext.Element element, CoroutineContext.Key<?> key) { return null; }
}
