/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.platform.coreshims.ContentCaptureSessionCompat. */
package B0;

public final class e_2 {
    public e_2(android.view.contentcapture.ContentCaptureSession session, android.view.View host) {}
}
