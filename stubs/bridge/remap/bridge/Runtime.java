/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: what R8 made of a few Compose
 * runtime calls, where one obfuscated name stands for more than one real call.
 */
package remap.bridge;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class Runtime {
    private Runtime() {}

    /** M.q_2.p: ComposerImpl's private end(isNode), which closes a node or a replace group. */
    public static void end(Composer composer, boolean isNode) {
        if (isNode) composer.endNode(); else composer.endReplaceGroup();
    }

    /** A.c0_2.q: the body of Updater.set for the compound key hash, once it has changed. */
    public static void setCompositeKeyHash(int hash, Composer composer, int value, Function2 setter) {
        composer.updateRememberedValue(hash);
        composer.apply(value, setter);
    }

    /** A.c0_2.g: closes the replace group before, opens the next and reads its remembered value. */
    public static Object nextReplaceGroup(Composer composer, boolean isNode, int key) {
        end(composer, isNode);
        composer.startReplaceGroup(key);
        return composer.rememberedValue();
    }

    /** A.c0_2.b: one step of a data class's hashCode over a long field. */
    public static int hashStep(int result, int factor, long value) {
        return (result + Long.hashCode(value)) * factor;
    }
}
