/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.MotionDurationScale, a coroutine context element whose methods R8 renamed (the defaults only let javac accept the implementing class). */
package Y;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface r extends CoroutineContext.Element {
    float r();
    J1.i_2 w(J1.i_2 context);
    Object q(Object initial, S1.e_2 operation);
    J1.i_2 j(J1.h_2 key);
    J1.g_2 u(J1.h_2 key);
    default CoroutineContext.Key<?> getKey() { return null; }
    default <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) { return null; }
    default <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) { return null; }
    default CoroutineContext minusKey(CoroutineContext.Key<?> key) { return null; }
    default CoroutineContext plus(CoroutineContext context) { return null; }
}
