/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.layout.Placeable.PlacementScope; the statics are its $default placement calls. */
package v0;

import androidx.compose.ui.layout.Placeable;

public abstract class M_2 extends Placeable.PlacementScope {
    public static void d(Placeable.PlacementScope scope, Placeable placeable, int x, int y) {}
    public static void f(Placeable.PlacementScope scope, Placeable placeable, int x, int y) {}
    public static void g(Placeable.PlacementScope scope, Placeable placeable, int x, int y) {}
}
