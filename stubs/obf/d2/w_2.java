/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; top-level functions of kotlinx.coroutines that R8 merged into one class. */
package d2;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class w_2 {
    public static kotlinx.coroutines.Job q(CoroutineScope scope, CoroutineContext context, CoroutineStart start, kotlin.jvm.functions.Function2 block, int defaults) { return null; }
    public static i2.c_2 a(CoroutineContext context) { return null; }
}
