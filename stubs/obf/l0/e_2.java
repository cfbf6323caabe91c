/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.ImageVector.Builder; the constructor and addPath are its $default forms, less the constants R8 dropped. */
package l0;

public final class e_2 {
    public e_2(String name, float defaultWidth, float defaultHeight, float viewportWidth, float viewportHeight, long tintColor, int tintBlendMode, boolean autoMirror, int defaults) {}
    public static e_2 a(e_2 builder, java.util.List pathData, f0.M_2 fill) { return null; }
    public f_2 b() { return null; }
}
