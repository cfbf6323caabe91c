/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.platform.coreshims.ViewCompatShims (its API 29 helper). */
package B0;

public final class g_2 {
    public static android.view.contentcapture.ContentCaptureSession a(android.view.View view) { return null; }
}
