/*
 * Decodes a Base64 image once per distinct input and keeps it across recompositions. Null, blank,
 * malformed or unreadable input gives null.
 */
package imaging

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

@Composable
fun rememberImageBitmap(base64: String?): ImageBitmap? = remember(base64) {
    if (base64.isNullOrBlank()) return@remember null
    runCatching {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }.getOrNull()
}
