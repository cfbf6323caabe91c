/*
 * Passes a native status string on to the view model's status handler.
 */
package ren.onekb.openuu

internal class NativeListenerOnStatus(
    private val model: OpenUUViewModel,
    private val status: String,
) {
    fun run() {
        model.handleStatusMessage(status)
    }
}
