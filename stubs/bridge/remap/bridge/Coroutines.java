/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: e2.e_2.f, the handler of
 * kotlinx-coroutines-android's HandlerContext (a private field), and l2.b_2.e, the owner of a
 * MutexImpl waiter (a package-private class), both read by kinds 3 and 4 of app.remote.ui.ScannerContent.
 */
package remap.bridge;

import android.os.Handler;
import java.lang.reflect.Field;

public final class Coroutines {
    private Coroutines() {}

    public static Handler handler(Object context) { return (Handler) read(context, "handler"); }

    public static Object owner(Object waiter) { return read(waiter, "owner"); }

    private static Object read(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
