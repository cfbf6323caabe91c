/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; material3's ModalBottomSheet and rememberModalBottomSheetState (without confirmValueChange), merged by R8. */
package I;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.ModalBottomSheetProperties;
import androidx.compose.material3.SheetState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * The sheet overloads do nothing, never composing content or calling onDismissRequest, unlike
 * material3's ModalBottomSheet.
 */
public final class T0_2 {
    /**
     * Returns null, where rememberModalBottomSheetState returns a remembered SheetState.
     */
    public static SheetState f(boolean skipPartiallyExpanded, Composer composer, int changed, int defaults) { return null; }
    public static void a(Function0 onDismissRequest, Modifier modifier, SheetState sheetState, float sheetMaxWidth, Shape shape,
            long containerColor, long contentColor, float tonalElevation, long scrimColor, Function2 dragHandle,
            WindowInsets contentWindowInsets, ModalBottomSheetProperties properties, Function3 content, Composer composer,
            int changed, int changed1, int defaults) {}
    public static void a(Function0 onDismissRequest, Modifier modifier, SheetState sheetState, float sheetMaxWidth, Shape shape,
            androidx.compose.ui.graphics.Color containerColor, androidx.compose.ui.graphics.Color contentColor, float tonalElevation, long scrimColor, Function2 dragHandle,
            WindowInsets contentWindowInsets, ModalBottomSheetProperties properties, Function3 content, Composer composer,
            int changed, int changed1, int defaults) {}
}
