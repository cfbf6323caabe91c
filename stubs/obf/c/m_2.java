/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.activity.EdgeToEdge. */
package c;

public final class m_2 {
    public static int a;
    public static int b;
    public static void a(androidx.activity.ComponentActivity activity, E_2 statusBarStyle, E_2 navigationBarStyle) {}
}
