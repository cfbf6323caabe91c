/*
 * Clears the model's discovery listener only while it is still this stopped one, so a newer
 * listener is kept.
 */
package ren.onekb.openuu

internal class NsdDiscoveryStoppedHandler(
    private val model: OpenUUViewModel,
    private val listener: Any,
) {
    fun run() {
        if (model.nsdDiscoveryListener === listener) {
            model.nsdDiscoveryListener = null
        }
    }
}
