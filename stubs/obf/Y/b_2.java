/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.Alignment.Companion, its alignments as static fields. */
package Y;

import androidx.compose.ui.Alignment;

public final class b_2 {
    public static Alignment d, e, f, g, h, i, j, k, l;
    public static Alignment.Vertical m, n, o;
    public static Alignment.Horizontal p, q, r;
}
