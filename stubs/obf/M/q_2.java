/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.ComposerImpl, the composer the runtime hands in. */
package M;

import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMap;
import kotlin.jvm.functions.Function0;

public abstract class q_2 implements m_2 {
    public boolean O;
    public int P;
    public abstract m_2 Y(int key);
    public abstract void W(int key);
    public abstract void p(boolean isNode);
    public abstract Object L();
    public abstract void g0(Object value);
    public abstract boolean f(Object value);
    public abstract boolean h(Object value);
    public abstract boolean g(boolean value);
    public abstract boolean d(int value);
    public abstract boolean c(float value);
    public abstract boolean B();
    public abstract void Q();
    public abstract CompositionLocalMap m();
    public abstract void a0();
    public abstract <T> void l(Function0<? extends T> factory);
    public abstract void j0();
    public abstract <T> T k(CompositionLocal<T> key);
    public abstract ScopeUpdateScope_2 t();
}
