/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: V.g_2.a and V.g_2.b, the savedStates
 * and registryHolders maps of runtime-saveable's SaveableStateHolderImpl, a package-private class whose fields
 * are private.
 */
package remap.bridge;

import java.lang.reflect.Field;
import java.util.Map;

public final class Saveable {
    private Saveable() {}

    public static Map savedStates(Object holder) { return map(holder, "savedStates"); }

    public static Map registryHolders(Object holder) { return map(holder, "registryHolders"); }

    private static Map map(Object holder, String name) {
        try {
            Field f = holder.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (Map) f.get(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
