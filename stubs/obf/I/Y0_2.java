/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for material3's OutlinedTextFieldDefaults; c(...) is colors with the parameters that were constant dropped. */
package I;

public final class Y0_2 {
    public static androidx.compose.material3.TextFieldColors c(long focusedTextColor, long unfocusedTextColor, long focusedContainerColor,
            long unfocusedContainerColor, long p4, long focusedBorderColor, long unfocusedBorderColor, long p7, long p8,
            androidx.compose.runtime.Composer composer, int defaults) { return null; }
    public static androidx.compose.material3.TextFieldColors c(androidx.compose.ui.graphics.Color focusedTextColor, androidx.compose.ui.graphics.Color unfocusedTextColor, androidx.compose.ui.graphics.Color focusedContainerColor,
            androidx.compose.ui.graphics.Color unfocusedContainerColor, long p4, androidx.compose.ui.graphics.Color focusedBorderColor, androidx.compose.ui.graphics.Color unfocusedBorderColor, long p7, long p8,
            androidx.compose.runtime.Composer composer, int defaults) { return null; }
}
