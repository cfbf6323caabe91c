/* Compile-only declaration (stubs/remap/README.md), never compiled into the app: foundation-layout's FillElement is
 * private to its file, and the decompiled Kotlin types the fill modifiers (d_2.a, d_2.c) with it; the mapping
 * names it Modifier. */
package androidx.compose.foundation.layout;

public interface FillElement extends androidx.compose.ui.Modifier {
}
