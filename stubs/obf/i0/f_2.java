/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; top-level functions of foundation (BorderStroke, Image), animation (AnimatedContent) and ui (throwIllegalStateException) that R8 merged into one class. */
package i0;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.layout.ContentScale;
import kotlin.jvm.functions.Function1;

public final class f_2 {
    public static BorderStroke E(float width, long color) { return null; }
    public static BorderStroke E(float width, androidx.compose.ui.graphics.Color color) { return null; }
    public static void I(ImageBitmap bitmap, String contentDescription, Modifier modifier, ContentScale contentScale, float alpha,
            Composer composer, int changed, int defaults) {}
    public static void C(Object targetState, Modifier modifier, Function1 transitionSpec, Alignment contentAlignment, String label,
            Function1 contentKey, U.a_2 content, Composer composer, int changed, int defaults) {}
    public static void f0(String message) {}
}
