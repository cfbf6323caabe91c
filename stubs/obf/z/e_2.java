/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's RoundedCornerShapeKt (the int overload takes the decompiled Kotlin's Int literals as Dp). */
package z;

import androidx.compose.foundation.shape.RoundedCornerShape;

public final class e_2 {
    public static RoundedCornerShape a;
    public static RoundedCornerShape a(float size) { return null; }
    public static RoundedCornerShape a(int size) { return null; }
}
