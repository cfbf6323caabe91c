/*
 * Copies a text to the phone's clipboard and reports it through a status state.
 */
package clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import ren.onekb.openuu.L10n

object ClipboardActions {
    fun copyText(context: Context, status: MutableState<String>, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("diagnostics", text))
        status.value = L10n.t("diag.copied")
    }
}
