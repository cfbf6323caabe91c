/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.drawscope.DrawTransform. */
package A;

public interface j0_2 extends androidx.compose.ui.graphics.drawscope.DrawTransform {
    void C(float degrees, long pivot);
}
