/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for material3's TextKt (Text, the String overload). */
package I;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextDecoration;
import kotlin.jvm.functions.Function1;

/**
 * Both overloads do nothing and never call onTextLayout, whereas material3's Text lays out and
 * draws the string and reports each layout.
 */
public final class S1_2 {
    public static void b(String text, Modifier modifier, long color, long fontSize, FontStyle fontStyle, FontWeight fontWeight,
            L0.m_2 fontFamily, long letterSpacing, TextDecoration textDecoration, R0.i_2 textAlign, long lineHeight,
            int overflow, boolean softWrap, int maxLines, int minLines, Function1 onTextLayout, TextStyle style,
            Composer composer, int changed, int changed1, int defaults) {}
    public static void b(String text, Modifier modifier, androidx.compose.ui.graphics.Color color, long fontSize, FontStyle fontStyle, FontWeight fontWeight,
            L0.m_2 fontFamily, long letterSpacing, TextDecoration textDecoration, R0.i_2 textAlign, long lineHeight,
            int overflow, boolean softWrap, int maxLines, int minLines, Function1 onTextLayout, TextStyle style,
            Composer composer, int changed, int changed1, int defaults) {}
}
