/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; awaitEachGesture of foundation's gestures (ForEachGestureKt), called with detectTransformGestures' block. */
package i;

public final class c_2 {
    public static Object i(androidx.compose.ui.input.pointer.PointerInputScope scope, q.b1_2 block, J1.d_2<?> completion) { return null; }
}
