/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; top-level functions of foundation's BackgroundKt and ClickableKt that R8 merged into one class. */
package androidx.compose.foundation;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.semantics.Role;
import kotlin.jvm.functions.Function0;

public final class a_2 {
    public static Y.q_2 a(Modifier modifier, long color, Shape shape) { return null; }
    public static Y.q_2 a(Modifier modifier, androidx.compose.ui.graphics.Color color, Shape shape) { return null; }
    public static Y.q_2 e(Modifier modifier, boolean enabled, String onClickLabel, Role role, Function0 onClick, int defaults) { return null; }
}
