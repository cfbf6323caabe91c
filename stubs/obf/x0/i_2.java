/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.node.ComposeUiNode.Companion: the node constructor and setters of an inlined Layout. */
package x0;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class i_2 {
    public static Function0 b;
    public static Function2 c, d, e, f;
}
