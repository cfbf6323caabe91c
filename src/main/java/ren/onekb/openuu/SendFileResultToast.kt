/*
 * Shows a toast for a file transfer: rc 0 names the file, and any other value reports the code.
 */
package ren.onekb.openuu

internal class SendFileResultToast(
    private val model: OpenUUViewModel,
    private val rc: Int,
    private val safeName: String,
) {
    fun run() {
        if (rc == 0) model.showToast("已传输文件到 Mac: $safeName")
        else model.showToast("文件传输失败 (code=$rc)")
    }
}
