/*
 * Decodes a QR code from an image uri on the IO dispatcher, then reports its text or shows a
 * toast.
 */
package app.remote.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ren.onekb.openuu.L10n

class ScanQrFromUriCoroutine(private val onResult: (String) -> Unit,
                       private val context: Context,
                       private val uri: Uri,) {

    public suspend fun scan() {
        val payload = withContext(Dispatchers.IO, QrImageDecoder(context, uri, null) as suspend CoroutineScope.() -> String?)
        // Null and whitespace-only results both count as no code; otherwise "  abc\n" reaches
        // onResult as "abc".
        if (payload.isNullOrBlank()) {
            Toast.makeText(context, L10n.t("pair.scan_no_qr"), Toast.LENGTH_SHORT).show()
        } else {
            onResult(payload.trim())
        }
    }


}
