/*
 * Copies a string to the system clipboard as plain text labelled "Tally", then shows the toast
 * message fixed at construction.
 */
package app.remote.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import ren.onekb.openuu.OpenUUViewModel

internal class CopyTextAction(
    private val context: Context,
    private val viewModel: OpenUUViewModel,
    private val toastMessage: String,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // If the service is not a ClipboardManager, the as? cast yields null and the copy is
        // skipped, but the toast is still shown.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("Tally", value))
        viewModel.showToast(toastMessage)
    }
}
