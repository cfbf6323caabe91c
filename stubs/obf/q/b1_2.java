/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; the gesture block of foundation's detectTransformGestures (a private library class), carried by remap.bridge.TransformGestures to i.c_2.i. */
package q;

public final class b1_2 {
    public b1_2(boolean panZoomLock, kotlin.jvm.functions.Function4 onGesture, J1.d_2<?> completion) {}
}
