/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's Arrangement, its members made static (the int overload takes the decompiled Kotlin's Int literals as Dp). */
package t;

import androidx.compose.foundation.layout.Arrangement;

public final class j_2 {
    public static Arrangement.Vertical c;
    public static Arrangement.HorizontalOrVertical e;
    public static Arrangement.HorizontalOrVertical g(float space) { return null; }
    public static Arrangement.HorizontalOrVertical g(int space) { return null; }
}
